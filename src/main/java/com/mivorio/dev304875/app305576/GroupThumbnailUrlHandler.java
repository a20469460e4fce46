/*
 * Stores each attribute value it receives as the entry's thumb, whatever its index.
 * FeedRules.addRules registers it for the group thumbnail's url, but only when includeGroup is
 * true.
 */
package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.BaseParseRule;
import com.xmlrules.parser.rules.RuleType;

final class GroupThumbnailUrlHandler extends BaseParseRule
{
    final FeedRules owner;
    
    GroupThumbnailUrlHandler(FeedRules feedrules, RuleType ruleType, String locationPath, String... attributeNames)
    {
        super(ruleType, locationPath, attributeNames);
        owner = feedrules;
    }

    @Override
    public final void onAttribute(int index, String value, Object userObject)
    {
        ((RssEntryParser)userObject).setValue("thumb", value);
    }
}
