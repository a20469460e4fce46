/*
 * Reads an MRSS content element's url and then its type, which FeedRules registers in that order
 * when includeMediaContent is true. An image-typed url is stored as media_link and, if nothing has
 * filled the thumbnail yet, as thumb too.
 */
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
    public final void onAttribute(int index, String value, Object userObject)
    {
        RssEntryParser entry = (RssEntryParser)userObject;
        switch(index)
        {
        case 0:
            contentUrl = value;
            break;
        case 1:
            contentType = value;
            if(contentType != null && contentType.indexOf("image") != -1)
            {
                // thumb is set only while entry.thumbnail is exactly the empty string. A null or
                // already filled thumbnail is left alone, whereas media_link is overwritten on
                // every image match.
                if("".equals(entry.thumbnail))
                    entry.setValue("thumb", contentUrl);
                entry.setValue("media_link", contentUrl);
            }
            break;
        default:
            break;
        }
    }
}
