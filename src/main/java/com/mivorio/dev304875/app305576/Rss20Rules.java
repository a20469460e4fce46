/*
 * Rules for RSS 2.0 feeds. Items live under /rss/channel/item, and getFieldPaths maps each entry
 * field key to its element path.
 */
package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Rss20Rules extends FeedRules
{
  private boolean mediaEnabled;
  
  public Rss20Rules(boolean enableMedia)
  {
    // Decides whether addExtraRules registers MediaContentHandler.
    mediaEnabled = enableMedia;
  }

  @Override
  public final void addExtraRules(ArrayList rules)
  {
    // The channel-level image url goes under channel_image, which EntrySaver uses as the last
    // thumbnail fallback.
    FeedBuilder.addTextRule(rules, "channel_image", "/rss/channel/image/url");
    if(mediaEnabled)
      rules.add(new MediaContentHandler(this, RuleType.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", "url", "type"));
  }

  @Override
  public final Map getFieldPaths()
  {
    HashMap map = new HashMap();
    map.put("title", "/rss/channel/item/title");
    map.put("link", "/rss/channel/item/link");
    map.put("description", "/rss/channel/item/description");
    map.put("pubdate", "/rss/channel/item/pubDate");
    map.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
    // ITEM maps to the item element itself, separate from the field keys above it.
    map.put("ITEM", "/rss/channel/item");
    return map;
  }

  @Override
  public final String getItemPath()
  {
    return "/rss/channel/item";
  }
}
