/*
 * Handles the type, rel and href attributes of an Atom link inside an item. It keeps type and rel
 * from earlier calls so that, when href arrives, href can be stored either as the entry's link or
 * as its media link and thumb.
 */
package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.BaseParseRule;
import com.xmlrules.parser.rules.RuleType;

final class AtomLinkHandler extends BaseParseRule
{
    private String href;
    private String rel;
    private String type;
    final FeedRules owner;
    
    AtomLinkHandler(FeedRules feedrules, RuleType ruleType, String locationPath, String... attributeNames)
    {
        super(ruleType, locationPath, attributeNames);
        type = "";
        rel = "";
        href = "";
        owner = feedrules;
    }

    @Override
    public final void onAttribute(int index, String value, Object userObject)
    {
        RssEntryParser entry = (RssEntryParser)userObject;
        switch(index)
        {
        case 0:
            type = value;
            break;
        case 1:
            rel = value;
            break;
        case 2:
        {
            href = value;
            // FeedRules registers this handler with the attribute names type, rel, href, which
            // match indexes 0 to 2. This check therefore relies on type and rel having been stored
            // before href arrives. The two branches exclude each other, because a type containing
            // "image" is never null or "text/html". For example, type image/jpeg with rel
            // enclosure sets media_link and thumb, while type text/html with rel alternate sets
            // only link.
            if(type != null && type.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
            {
                entry.setValue("media_link", href);
                entry.setValue("thumb", href);
            }
            if(type == null || type.equals("text/html"))
            {
                if(rel == null || rel.equals("self") || rel.equals("alternate"))
                    entry.setValue("link", value);
            }
            break;
        }
        default:
            break;
        }
    }
}
