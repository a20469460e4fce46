package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.BaseParseRule;
import com.xmlrules.parser.rules.RuleType;

/**
 * linkType is never reset, so the check in case 1 uses the type stored last, even one kept from an
 * earlier element.
 */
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
    public final void onAttribute(int i, String s, Object obj)
    {
        RssEntryParser rssentryparser = (RssEntryParser)obj;
        String s1 = (new StringBuilder()).append("handleParsedAttribute: ").append(i).toString();
        switch(i)
        {
        case 0:
        {
            linkType = s;
            String s2 = (new StringBuilder()).append("link type: ").append(linkType).toString();
            break;
        }
        case 1:
        {
            enclosureUrl = s;
            String s2 = (new StringBuilder()).append("image enclosure url: ").append(enclosureUrl).toString();
            String s3 = (new StringBuilder()).append("image enclosure type: ").append(linkType).toString();
            // The url becomes thumb only when the stored type contains "image". Length and any
            // other index only build text.
            if(linkType != null && linkType.indexOf("image") != -1)
                rssentryparser.setValue("thumb", enclosureUrl);
            break;
        }
        default:
        {
            String s2 = (new StringBuilder()).append("link value: ").append(s).toString();
            break;
        }
        }
    }
}
