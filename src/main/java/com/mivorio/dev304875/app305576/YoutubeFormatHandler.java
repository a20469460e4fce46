package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.BaseParseRule;
import com.xmlrules.parser.rules.RuleType;

final class YoutubeFormatHandler extends BaseParseRule
{
    private String format;
    private String lastText;
    final FeedRules owner;
    
    YoutubeFormatHandler(FeedRules feedrules, RuleType ruleType, String locationPath, String... attributeNames)
    {
        super(ruleType, locationPath, attributeNames);
        lastText = "";
        format = "";
        owner = feedrules;
    }

    /**
     * The url is kept in case 0 and becomes media_link only when case 1 brings format "5". Other
     * formats are ignored.
     */
    @Override
    public final void onAttribute(int i, String s, Object obj)
    {
        RssEntryParser rssentryparser = (RssEntryParser)obj;
        switch(i)
        {
        case 0:
            lastText = s;
            break;
        case 1:
            format = s;
            if(format != null && format.equals("5"))
                rssentryparser.setValue("media_link", lastText);
            break;
        default:
            break;
        }
    }
}
