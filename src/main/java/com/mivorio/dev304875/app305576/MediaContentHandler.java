/*
 * Reads an MRSS content element's url and then its type. When the type contains "image", the url
 * kept from the first call becomes the entry's media_link.
 */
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

  @Override
  public final void onAttribute(int index, String value, Object userObject)
  {
    RssEntryParser entry = (RssEntryParser)userObject;
    switch (index)
    {
      case 0:
      {
        mediaLink = value;
        break;
      }
      case 1:
      {
        mediaType = value;
        // Rss20Rules registers url before type, so mediaLink is already set when index 1 arrives.
        // For example, url x with type image/png stores media_link x, while type video/mp4 stores
        // nothing.
        if(mediaType != null && mediaType.indexOf("image") != -1)
          entry.setValue("media_link", mediaLink);
        break;
      }
      default:
        break;
    }
  }
}
