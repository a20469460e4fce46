/*
 * Treats the first two attributes as rel and type and keeps them, then uses both to decide where
 * the third attribute's value goes. The link is set for a text/html or missing type with a rel of
 * self, alternate or missing. An image type with rel enclosure sets media_link and thumb instead.
 */
package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.BaseParseRule;
import com.xmlrules.parser.rules.RuleType;

final class LinkHandler extends BaseParseRule
{
    private String lastText;
    final AtomRules owner;
    private String rel;
    private String type;

    LinkHandler(AtomRules atomRules, RuleType ruleType, String locationPath, String... attributeNames)
    {
        super(ruleType, locationPath, attributeNames);
        owner = atomRules;
        lastText = "";
        rel = "";
        type = "";
    }

    @Override
    public final void onAttribute(int index, String value, Object userObject)
    {
        RssEntryParser entry = (RssEntryParser)userObject;
        switch(index)
        {
        case 0:
            rel = value;
            break;
        case 1:
            type = value;
            break;
        case 2:
            lastText = value;
            // This check needs rel and type to have arrived first. For example, rel alternate with
            // a null type makes the value the entry's link. Because a null or text/html type never
            // contains "image", at most one of the two branches runs.
            if((type == null || type.equals("text/html")) && (rel == null || rel.equals("self") || rel.equals("alternate")))
                entry.setValue("link", value);
            if(type != null && type.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
            {
                entry.setValue("media_link", value);
                entry.setValue("thumb", value);
            }
            break;
        default:
            break;
        }
    }
}
