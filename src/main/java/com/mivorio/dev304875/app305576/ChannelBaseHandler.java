/*
 * Copies the attribute at index 0 of the matched element into the entry under the key xmlbase. A
 * null value is skipped, and every other index is ignored.
 */
package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.BaseParseRule;
import com.xmlrules.parser.rules.RuleType;

final class ChannelBaseHandler extends BaseParseRule
{
    final AtomRules owner;

    ChannelBaseHandler(AtomRules atomRules, RuleType ruleType, String locationPath, String... attributeNames)
    {
        super(ruleType, locationPath, attributeNames);
        owner = atomRules;
    }

    @Override
    public final void onAttribute(int index, String value, Object userObject)
    {
        // userObject must be an RssEntryParser, or the cast throws ClassCastException.
        RssEntryParser entry = (RssEntryParser)userObject;
        switch(index)
        {
        case 0:
            if(value != null)
                entry.setValue("xmlbase", value);
            break;
        default:
            break;
        }
    }
}
