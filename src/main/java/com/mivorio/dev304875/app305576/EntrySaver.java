/*
 * Finishes one parsed item when its end tag closes and writes it as a row through the entry's
 * ContentResolver. It first fills gaps: encoded text stands in for description and content, and
 * the updated date stands in for pubDate. Next it picks a thumbnail through a chain of fallbacks
 * and builds a plain-text summary. When content is included, it downloads the thumbnail, decoding
 * it once for bounds and again with a sample size. Once the row is inserted, the decoded bitmap is
 * written to the new row's uri.
 */
package com.mivorio.dev304875.app305576;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.xmlrules.parser.rules.BaseParseRule;
import com.xmlrules.parser.rules.RuleType;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

final class EntrySaver extends BaseParseRule
{
    final FeedBuilder owner;

    EntrySaver(FeedBuilder feedbuilder, RuleType ruleType, String locationPath, String... attributeNames)
    {
        super(ruleType, locationPath, attributeNames);
        owner = feedbuilder;
    }

    @Override
    public final void onTag(boolean isStartTag, Object userObject)
    {
        RssEntryParser entry = (RssEntryParser)userObject;
        // At the start tag the entry is only reset and nothing is written. An entry not marked
        // valid is dropped.
        if(isStartTag)
        {
            entry.reset();
            return;
        }
        if(!entry.isValid)
            return;
        ContentValues values = new ContentValues();
        // Encoded text replaces description and content only where each is null or empty and
        // encoded itself has text.
        if((entry.description == null || entry.description.equals("")) && entry.encoded != null && !entry.encoded.equals(""))
            entry.description = entry.encoded;
        if((entry.content == null || entry.content.equals("")) && entry.encoded != null && !entry.encoded.equals(""))
            entry.content = entry.encoded;
        // pubDate still equal to defaultDate means no date was parsed, so updatedDate is used if
        // it has text. has_date records whether either date was found. pubDate must be non-null
        // here, or the call throws.
        if(entry.pubDate.equals(entry.defaultDate))
        {
            if(entry.updatedDate == null || entry.updatedDate.equals(""))
            {
                entry.hasDate = false;
            } else
            {
                entry.pubDate = entry.updatedDate;
                entry.hasDate = true;
            }
        } else
        {
            entry.hasDate = true;
        }
        // The thumbnail fallbacks are tried in order: the media link, then a thumbnail found in
        // description, content and encoded, then the channel image. The && short-circuits, so the
        // channel image is used only when all three findThumbnail calls return false.
        if(entry.includeContent && (entry.thumbnail == null || entry.thumbnail.equals("")))
            entry.thumbnail = entry.mediaLink;
        if(entry.includeContent && (entry.thumbnail == null || entry.thumbnail.equals("")) && !entry.findThumbnail(entry.description) && !entry.findThumbnail(entry.content) && !entry.findThumbnail(entry.encoded))
            entry.thumbnail = entry.channelImage;
        // With fetchImages set, a thumbnail url containing /192x/ has that segment replaced by
        // /736x/. The result becomes media_link, and a non-empty title gains a trailing "...".
        if(entry.fetchImages && entry.thumbnail != null && entry.thumbnail.contains("/192x/"))
        {
            String largeImageUrl = entry.thumbnail.replace("/192x/", "/736x/");
            if(largeImageUrl != null && !largeImageUrl.equals(""))
            {
                entry.mediaLink = largeImageUrl;
                if(entry.title != null && !entry.title.equals(""))
                    entry.title = (new StringBuilder()).append(entry.title).append("...").toString();
            }
        }
        values.put("title", entry.title);
        values.put("link", entry.link);
        values.put("media_link", entry.mediaLink);
        values.put("description", entry.description);
        values.put("content", entry.content);
        values.put("channel_id", Long.valueOf(entry.entryId));
        values.put("pubdate", entry.pubDate);
        values.put("updated", entry.updatedDate);
        values.put("thumb", entry.thumbnail);
        // The summary comes from description, or from content when description is empty. It is
        // reduced by Jsoup to the body's plain text and cut to at most 300 characters, so a
        // 450-character text keeps characters 0 to 299.
        String summaryText = entry.description;
        if(summaryText == null || summaryText.equals(""))
            summaryText = entry.content;
        Document document = Jsoup.parse(summaryText);
        if(document == null)
            document = Jsoup.parseBodyFragment(summaryText);
        if(document != null)
            summaryText = document.body().text();
        String summary;
        if(summaryText.length() > 300)
            summary = summaryText.substring(0, 300);
        else
            summary = summaryText;
        values.put("summary", summary);
        values.put("has_date", Boolean.valueOf(entry.hasDate));
        Bitmap bitmap = null;
        if(entry.includeContent && entry.thumbnail != null && !entry.thumbnail.equals(""))
        {
            try
            {
                InputStream boundsStream = (new URL(entry.thumbnail)).openStream();
                BufferedInputStream bufferedBoundsStream = new BufferedInputStream(boundsStream, 4096);
                // First pass only reads the image bounds to pick a sample size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(new ForwardSkipInputStream(bufferedBoundsStream), null, options);
                // A value of -1 in either dimension means the bounds could not be read. options
                // then becomes null, so the second decode uses default settings.
                if(options.outWidth != -1 && options.outHeight != -1)
                {
                    // The sample size is based on whichever side lies farther from 100. For an
                    // 800x600 image, |600-100| = 500 is less than |800-100| = 700, so width is
                    // used. Since 480000 > 40000, d = 800/100 = 8, and floor(log2 8) = 3 gives
                    // inSampleSize 8. Integer division truncates, so a 350-pixel side gives d = 3
                    // and a sample size of 2. A 200x200 image (area 40000) is not sampled.
                    boolean scaleByHeight = Math.abs(options.outHeight - 100) >= Math.abs(options.outWidth - 100);
                    if(options.outHeight * options.outWidth > 40000)
                    {
                        double d;
                        if(scaleByHeight)
                            d = (double)(options.outHeight / 100);
                        else
                            d = (double)(options.outWidth / 100);
                        options.inSampleSize = (int)Math.pow(2D, Math.floor(Math.log(d) / Math.log(2D)));
                    }
                    options.inJustDecodeBounds = false;
                } else
                {
                    options = null;
                }
                bufferedBoundsStream.close();
                if(boundsStream != null)
                    boundsStream.close();
                InputStream imageStream = (new URL(entry.thumbnail)).openStream();
                BufferedInputStream bufferedImageStream = new BufferedInputStream(imageStream, 4096);
                bitmap = BitmapFactory.decodeStream(new ForwardSkipInputStream(bufferedImageStream), null, options);
                // If the decode fails, or if any exception is thrown below, thumb is stored as the
                // empty string, while title and link are still saved.
                if(bitmap == null)
                    values.put("thumb", "");
                bufferedImageStream.close();
                if(imageStream != null)
                    imageStream.close();
            }
            catch(Exception exception)
            {
                values.put("thumb", "");
            }
        }
        // The bitmap is written only after insert returns the new row's uri. It is stored as JPEG
        // at quality 50, and any exception here leaves the inserted row without image data.
        Uri uri = entry.resolver.insert(FeedContract.CONTENT_URI, values);
        if(bitmap != null)
        {
            try
            {
                OutputStream imageOut = entry.resolver.openOutputStream(uri, "w");
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
                imageOut.flush();
                imageOut.close();
            }
            catch(Exception exception)
            {
            }
        }
    }

}
