package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a FeedRules description into parse rules: one EntrySaver on the item element, one
 * TextHandler per field path, then the format's own extra, media and group rules.
 */
final class FeedBuilder
{
    /**
     * The map keys are passed on as they are, since RssEntryParser compares them by reference.
     */
    void addRules(ArrayList rules, FeedRules feed, boolean mediaSupport, boolean youTubeFeed, boolean includeMediaContent)
    {
        Iterator iterator = feed.getFieldPaths().entrySet().iterator();
        while(iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            if(key.equals("ITEM"))
                rules.add(new EntrySaver(this, RuleType.TAG, (String)entry.getValue()));
            else
                addTextRule(rules, key, (String)entry.getValue());
        }
        feed.addExtraRules(rules);
        if(mediaSupport)
            feed.addRules(rules, youTubeFeed, includeMediaContent);
        if(youTubeFeed)
            feed.addGroupRules(rules);
    }

    static void addTextRule(ArrayList rules, String key, String path)
    {
        rules.add(new TextHandler(RuleType.CHARACTER, path, new String[0], key));
    }
}
