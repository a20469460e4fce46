/*
 * Keeps the url attribute of an MRSS content element inside a group, then checks the YouTube
 * format attribute. When the format equals "5", the kept url becomes the entry's media_link.
 */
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

    @Override
    public final void onAttribute(int index, String value, Object userObject)
    {
        RssEntryParser entry = (RssEntryParser)userObject;
        switch(index)
        {
        case 0:
            lastText = value;
            break;
        case 1:
            format = value;
            if(format != null && format.equals("5"))
                entry.setValue("media_link", lastText);
            break;
        default:
            break;
        }
    }
}
