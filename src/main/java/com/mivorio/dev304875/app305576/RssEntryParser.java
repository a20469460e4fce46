/*
 * Collects the fields of one feed entry as element name and text pairs arrive through setValue,
 * resolving relative links against an xml:base built from entry and feed bases. reset clears the
 * per-entry fields between entries while the feed base and channel image persist. findThumbnail
 * fills a missing thumbnail from the first image in HTML.
 */
package com.mivorio.dev304875.app305576;

import android.content.ContentResolver;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public final class RssEntryParser {
  String title;
  String link;
  String mediaLink;
  String thumbnail;
  String description;
  String content;
  String pubDate;
  String updatedDate;
  String encoded;
  String defaultDate;
  long entryId;
  boolean includeContent;
  boolean fetchImages;
  boolean isValid;
  boolean hasDate;
  String channelImage;
  private String baseUrl;
  private String feedBaseUrl;
  ContentResolver resolver;

  RssEntryParser(ContentResolver resolver, long entryId, boolean includeContent, boolean fetchImages) {
    this.includeContent = includeContent;
    this.resolver = resolver;
    this.entryId = entryId;
    this.fetchImages = fetchImages;
    // defaultDate must be set before reset, which copies it into pubDate.
    this.defaultDate = DateHelper.currentDate();
    this.reset();
    this.feedBaseUrl = "";
    this.channelImage = "";
  }

  /**
   * Clears only per-entry fields; feedBaseUrl and channelImage survive so later entries still
   * resolve against the feed base.
   */
  public final void reset() {
    this.title = "";
    this.link = "";
    this.mediaLink = "";
    this.thumbnail = "";
    this.description = "";
    this.content = "";
    this.pubDate = this.defaultDate;
    this.updatedDate = "";
    this.encoded = "";
    this.baseUrl = "";
    this.isValid = true;
    this.hasDate = false;
  }

  // Element names are compared by reference; callers pass the string constants.
  public final void setValue(String elementName, String value) {
    if (elementName == "title") {
      this.title = value;
    } else if (elementName == "link") {
      if (value.startsWith("/")) {
        value = value.substring(1);
      }

      if (value != null) {
        // Relative links are resolved against the xml:base.
        if (!this.baseUrl.equals("") && value.indexOf("://") == -1) {
          this.link = this.baseUrl + "/" + value;
        } else {
          this.link = value;
        }
      }

      // NUL characters are stripped and whitespace trimmed from the resolved link.
      this.link = this.link.replaceAll("\0", "");
      this.link = this.link.trim();
    } else if (elementName == "media_link") {
      if (value.startsWith("/")) {
        value = value.substring(1);
      }

      if (value != null) {
        if (!this.baseUrl.equals("") && value.indexOf("://") == -1) {
          this.mediaLink = this.baseUrl + "/" + value;
        } else {
          this.mediaLink = value;
        }
      }

      this.mediaLink = this.mediaLink.replaceAll("\0", "");

    } else if (elementName == "description") {
      if (!this.description.equals("")) {
        // Repeated description elements are joined with a single space.
        this.description = this.description + " ";
      }

      this.description = this.description + value;
    } else if (elementName == "content") {
      if (!this.content.equals("")) {
        this.content = this.content + " ";
      }

      this.content = this.content + value;
    } else if (elementName == "pubdate") {
      this.hasDate = true;
      // Until a date arrives, pubDate keeps the creation-time default from reset.
      this.pubDate = DateHelper.normalizeDate(value);
    } else if (elementName == "updated") {
      this.hasDate = true;
      this.updatedDate = DateHelper.normalizeDate(value);
    } else if (elementName == "thumb") {
      this.thumbnail = value;
    } else if (elementName == "encoded") {
      this.encoded = value;
    } else if (elementName == "xmlbase") {
      if (value.startsWith("/")) {
        value = value.substring(1);
      }

      // Trimming both slashes keeps joins to exactly one "/" between parts.
      if (value.endsWith("/")) {
        value = value.substring(0, value.length() - 1);
      }

      // An absolute base replaces the current one; a relative one starts from the feed base if
      // none is set yet, otherwise it is appended.
      if (value.indexOf("://") != -1) {
        this.baseUrl = value;
      } else if (this.baseUrl.equals("")) {
        if (!this.feedBaseUrl.equals("")) {
          this.baseUrl = this.feedBaseUrl + "/" + value;
        } else {
          this.baseUrl = value;
        }
      } else {
        this.baseUrl = this.baseUrl + "/" + value;
      }

    } else if (elementName == "feed_xmlbase") {
      // Drop a trailing file name (not a host name) so only the directory remains.
      int lastSlash = value.lastIndexOf("/");
      if (lastSlash > value.indexOf("//") + 1 && value.indexOf(".", lastSlash) != -1) {
        value = value.substring(0, lastSlash);
      }

      this.feedBaseUrl = value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
    } else if (elementName == "channel_image") {
      this.channelImage = value;
    }
  }

  /**
   * Returns true only when no thumbnail was set and one was found in the HTML; an existing
   * thumbnail gives false.
   */
  final boolean findThumbnail(String html) {
    boolean found = true;
    if(this.thumbnail != null && !this.thumbnail.equals("")) {
      found = false;
    } else {
      Object document = Jsoup.parse(html);
      if(document == null) {
        document = Jsoup.parseBodyFragment(html);
      }

      if(document != null) {
        Element image = ((Element)document).select("img").first();
        if(image != null) {
          // A missing src yields an empty string, which the check below treats as not found.
          this.thumbnail = image.attr("src");
        }
      }

      if(this.thumbnail == null || this.thumbnail.equals("")) {
        found = false;
      }
    }

    return found;
  }
}
