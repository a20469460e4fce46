package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.BaseParseRule;
import com.xmlrules.parser.rules.RuleType;

final class MediaContentUrlHandler extends BaseParseRule
{
    private String contentType;
    private String contentUrl;
    final FeedRules owner;
    
    MediaContentUrlHandler(FeedRules feedrules, RuleType ruleType, String locationPath, String... attributeNames)
    {
        super(ruleType, locationPath, attributeNames);
        contentUrl = "";
        contentType = "";
        owner = feedrules;
    }

    @Override
    public final void onAttribute(int i, String s, Object obj)
    {
        RssEntryParser rssentryparser = (RssEntryParser)obj;
        switch(i)
        {
        case 0:
            contentUrl = s;
            break;
        case 1:
            contentType = s;
            if(contentType != null && contentType.indexOf("image") != -1)
            {
                // thumb is filled only while it is exactly the empty string, so a null thumbnail
                // is not replaced. media_link is always overwritten for image types.
                if("".equals(rssentryparser.thumbnail))
                    rssentryparser.setValue("thumb", contentUrl);
                rssentryparser.setValue("media_link", contentUrl);
            }
            break;
        default:
            break;
        }
    }
}
