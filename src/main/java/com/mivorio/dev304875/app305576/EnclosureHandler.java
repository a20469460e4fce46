/*
 * Reads an RSS enclosure's type, url and length attributes, which FeedRules registers in that
 * order. When the stored type names an image, the url is saved as the entry's thumb.
 */
package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.BaseParseRule;
import com.xmlrules.parser.rules.RuleType;

final class EnclosureHandler extends BaseParseRule
{
    private String enclosureUrl;
    private String linkType;
    final FeedRules owner;
    
    EnclosureHandler(FeedRules feedrules, RuleType ruleType, String locationPath, String... attributeNames)
    {
        super(ruleType, locationPath, attributeNames);
        linkType = "";
        enclosureUrl = "";
        owner = feedrules;
    }

    @Override
    public final void onAttribute(int index, String value, Object userObject)
    {
        RssEntryParser entry = (RssEntryParser)userObject;
        switch(index)
        {
        case 0:
        {
            linkType = value;
            break;
        }
        case 1:
        {
            enclosureUrl = value;
            // The url becomes thumb only when the stored type contains "image". Length and any
            // other index are ignored.
            if(linkType != null && linkType.indexOf("image") != -1)
                entry.setValue("thumb", enclosureUrl);
            break;
        }
        default:
        {
            break;
        }
        }
    }
}
