/*
 * Stores an element's text under the key given at construction, stripping only leading whitespace.
 * Trailing whitespace is kept, so "\n  Title " becomes "Title ".
 */
package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.BaseParseRule;
import com.xmlrules.parser.rules.RuleType;

final class TextHandler extends BaseParseRule
{
    final String key;

    TextHandler(RuleType ruleType, String locationPath, String attributeNames[], String key)
    {
        super(ruleType, locationPath, attributeNames);
        this.key = key;
    }

    @Override
    public final void onText(String text, Object userObject)
    {
        ((RssEntryParser)userObject).setValue(key, text.replaceAll("^\\s+", ""));
    }
}
