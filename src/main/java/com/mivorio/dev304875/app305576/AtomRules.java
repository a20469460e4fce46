/*
 * Maps Atom element paths onto the field names and extra rules that FeedRules works from. Every
 * entry path is built from getItemPath, so changing it moves the titles, links and entry base
 * together. Each element is spelled as its namespace in brackets followed by its local name.
 */
package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules for Atom 1.0 feeds: entry fields, links, the entry and feed xml:base and the feed logo.
 */
final class AtomRules extends FeedRules
{
    /**
     * Namespace prefixes are put before each local name, so the entry path reads /[Atom
     * namespace]feed/[Atom namespace]entry.
     */
    private static final String ATOM = "[http://www.w3.org/2005/Atom]";
    private static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";

    @Override
    public final void addExtraRules(ArrayList rules)
    {
        // The handler gets this rule set and the three attribute names (rel, type and href) to
        // read from each entry's link element.
        rules.add(new LinkHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/" + ATOM + "link", "rel", "type", "href"));
        rules.add(new ChannelBaseHandler(this, RuleType.ATTRIBUTE, getItemPath(), XML_BASE));
        // The base is read at two levels, once on each entry and once on the root feed element.
        rules.add(new FeedBaseHandler(this, RuleType.ATTRIBUTE, "/" + ATOM + "feed", XML_BASE));
        FeedBuilder.addTextRule(rules, "channel_image", "/" + ATOM + "feed/" + ATOM + "logo");
    }

    @Override
    public final Map getFieldPaths()
    {
        HashMap map = new HashMap();
        map.put("title", getItemPath() + "/" + ATOM + "title");
        map.put("description", getItemPath() + "/" + ATOM + "summary");
        map.put("content", getItemPath() + "/" + ATOM + "content");
        map.put("pubdate", getItemPath() + "/" + ATOM + "published");
        map.put("updated", getItemPath() + "/" + ATOM + "updated");
        // ITEM points at the entry element itself rather than at a child field.
        map.put("ITEM", getItemPath());
        return map;
    }

    @Override
    public final String getItemPath()
    {
        return "/" + ATOM + "feed/" + ATOM + "entry";
    }
}
