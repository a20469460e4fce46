package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.BaseParseRule;
import com.xmlrules.parser.rules.RuleType;

final class MediaContentHandler extends BaseParseRule
{
  final Rss20Rules owner;
  private String mediaLink;
  private String mediaType;

  MediaContentHandler(Rss20Rules rss20rules, RuleType ruleType, String locationPath, String... attributeNames)
  {
    super(ruleType, locationPath, attributeNames);
    owner = rss20rules;
    mediaLink = "";
    mediaType = "";
  }

  /**
   * The url is only kept in case 0. It reaches media_link when case 1 brings a type containing
   * "image", overwriting any earlier media_link.
   */
  @Override
  public final void onAttribute(int i, String s, Object obj)
  {
    RssEntryParser rssentryparser = (RssEntryParser)obj;
    switch (i)
    {
      case 0:
      {
        mediaLink = s;
        break;
      }
      case 1:
      {
        mediaType = s;
        if(mediaType != null && mediaType.indexOf("image") != -1)
          rssentryparser.setValue("media_link", mediaLink);
        break;
      }
      default:
        break;
    }
  }
}
