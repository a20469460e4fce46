/*
 * Base for feed formats. A subclass supplies the item path and the field paths, and this class
 * builds the parse rules that hang under that item path. addRules appends thumbnail, enclosure,
 * MRSS content and Atom link rules to the caller's list. addGroupRules adds rules for the MRSS
 * group element inside each item, whose path comes from getGroupPath.
 */
package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedRules
{
  public abstract Map getFieldPaths();

  /**
   * Empty by default. Rss20Rules overrides it to add its channel image and media content rules.
   */
  public void addExtraRules(ArrayList rules)
  {
  }

  public void addRules(ArrayList rules, boolean includeGroup, boolean includeMediaContent)
  {
    // The first two thumbnail rules differ only in the namespace, written with and without a
    // trailing slash, so that both spellings match. Both handlers store url as thumb.
    rules.add(new ImageUrlHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/" + "[http://search.yahoo.com/mrss/]" + "thumbnail", new String[] { "url" }));
    rules.add(new MrssThumbHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/" + "[http://search.yahoo.com/mrss]" + "thumbnail", new String[] { "url" }));
    rules.add(new MrssContentThumbHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/" + "[http://search.yahoo.com/mrss/]" + "content" + "/" + "[http://search.yahoo.com/mrss/]" + "thumbnail", new String[] { "url" }));
    // The attribute order here fixes each handler's indexes. For example, EnclosureHandler sees
    // type as 0 and url as 1.
    rules.add(new EnclosureHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/enclosure", new String[] { "type", "url", "length" }));
    if(includeMediaContent)
      rules.add(new MediaContentUrlHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/" + "[http://search.yahoo.com/mrss/]" + "content", new String[] { "url", "type" }));
    rules.add(new AtomLinkHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/" + "[http://www.w3.org/2005/Atom]" + "link", new String[] { "type", "rel", "href" }));
    // Two text rules both write thumb, one for the text of image/url and one for the text of image
    // itself.
    FeedBuilder.addTextRule(rules, "thumb", getItemPath() + "/image/url");
    FeedBuilder.addTextRule(rules, "thumb", getItemPath() + "/image");
    if(includeGroup)
      rules.add(new GroupThumbnailUrlHandler(this, RuleType.ATTRIBUTE, getGroupPath() + "/" + "[http://search.yahoo.com/mrss/]" + "thumbnail", new String[] { "url" }));
  }

  public abstract String getItemPath();

  public void addGroupRules(ArrayList rules)
  {
    rules.add(new GroupThumbnailHandler(this, RuleType.ATTRIBUTE, getGroupPath() + "/" + "[http://search.yahoo.com/mrss/]" + "thumbnail", new String[]{ "url" }));
    // url and the YouTube-namespace format attribute are listed in that order, which matches
    // YoutubeFormatHandler's indexes 0 and 1.
    rules.add(new YoutubeFormatHandler(this, RuleType.ATTRIBUTE, getGroupPath() + "/" + "[http://search.yahoo.com/mrss/]" + "content", new String[]{ "url", "[http://gdata.youtube.com/schemas/2007]format" }));
    FeedBuilder.addTextRule(rules, "updated", getGroupPath() + "/" + "[http://gdata.youtube.com/schemas/2007]" + "uploaded");
    FeedBuilder.addTextRule(rules, "description", getGroupPath() + "/" + "[http://search.yahoo.com/mrss/]" + "description");
  }

  public String getGroupPath()
  {
    return getItemPath() + "/" + "[http://search.yahoo.com/mrss/]" + "group";
  }
}
