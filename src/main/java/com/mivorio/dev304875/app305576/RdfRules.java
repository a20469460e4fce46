/*
 * Gives the location paths of an RSS 1.0 feed's item fields. Each is the item path plus one
 * "/[namespace]local" child, and the item element sits directly under the root rdf:RDF element.
 */
package com.mivorio.dev304875.app305576;

import java.util.HashMap;
import java.util.Map;

/**
 * Rules for RSS 1.0 (RDF) feeds, whose items are children of rdf:RDF.
 */
class RdfRules extends FeedRules
{
    static final String RDF = "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF";
    static final String RSS1 = "[http://purl.org/rss/1.0/]";

    @Override
    public final Map getFieldPaths()
    {
        HashMap map = new HashMap();
        map.put("title", getItemPath() + "/" + RSS1 + "title");
        map.put("link", getItemPath() + "/" + RSS1 + "link");
        map.put("description", getItemPath() + "/" + RSS1 + "description");
        // pubdate reads the Dublin Core date element, not an RSS 1.0 one.
        map.put("pubdate", getItemPath() + "/[http://purl.org/dc/elements/1.1/]date");
        map.put("encoded", getItemPath() + "/[http://purl.org/rss/1.0/modules/content/]encoded");
        map.put("ITEM", getItemPath());
        return map;
    }

    @Override
    public String getItemPath()
    {
        return RDF + "/" + RSS1 + "item";
    }
}
