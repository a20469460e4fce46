package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.BaseParseRule;
import com.xmlrules.parser.rules.RuleType;

final class FeedBaseHandler extends BaseParseRule
{
    final AtomRules owner;

    FeedBaseHandler(AtomRules atomRules, RuleType ruleType, String locationPath, String... attributeNames)
    {
        super(ruleType, locationPath, attributeNames);
        owner = atomRules;
    }

    /**
     * Feed-level counterpart of the entry base: case 0 with a non-null value is stored as
     * "feed_xmlbase".
     */
    @Override
    public final void onAttribute(int i, String s, Object obj)
    {
        RssEntryParser rssentryparser = (RssEntryParser)obj;
        switch(i)
        {
        case 0:
            if(s != null)
                rssentryparser.setValue("feed_xmlbase", s);
            break;
        default:
            break;
        }
    }
}
