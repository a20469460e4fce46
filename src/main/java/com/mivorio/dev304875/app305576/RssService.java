/*
 * Downloads one feed per intent on the IntentService worker thread and parses it into an
 * RssEntryParser, which is given the content resolver and the channel id from the intent. Each
 * request is bracketed by a FEED_STARTING broadcast and a FEED_PROCESSED broadcast, both carrying
 * the URL; the second is sent once the static activeRequests count drops back to zero. Regular
 * feeds are sniffed from their first 1024 bytes to choose RDF, RSS 2.0 or Atom rules, while Flickr
 * feeds always use RSS 2.0 rules with media on. The running parser is kept in the static
 * currentParser so onDestroy can stop it, and failures become toast messages posted through the
 * Handler made in onCreate.
 */
package com.mivorio.dev304875.app305576;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.xmlrules.parser.XmlParseException;
import com.xmlrules.parser.XmlRuleParser;
import com.xmlrules.parser.rules.ParseRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService
{
    /**
     * Set just before parsing and cleared at the end of onHandleIntent; because it is static, it
     * is shared by every instance of the service.
     */
    private static XmlRuleParser currentParser = null;
    /**
     * Raised before each download and lowered after it; FEED_PROCESSED is only sent when it
     * returns to zero.
     */
    private static int activeRequests = 0;
	private long channelId = -1;
	private String feedUrl = "";
    private Handler handler = null;		// Handler of the thread that created the service; error messages are posted to it
    private RssEntryParser feedWriter = null;

    /**
     * Does nothing while handler is still null, as it is before onCreate.
     */
    private void postError(String message)
    {
        if(handler != null) handler.post(new ShowToastRunnable(this, message));
    }

    public RssService()
    {
        // The string names the worker thread that IntentService creates.
        super("RssService");
    }

    private FeedBuilder feedBuilder = new FeedBuilder();

    @Override
    public void onCreate()
    {
        super.onCreate();

        // A Service's onCreate runs on the main thread, so this Handler posts error toasts there
        // rather than on the worker thread that handles intents. It is held strongly so that it
        // outlives a garbage collection.
        handler = new Handler();
    }

    @Override
    public void  onDestroy()
    {
        // Stopping the parser ends a feed that is still being read when the service is destroyed.
        if(currentParser != null)
        {
            currentParser.stop();
            currentParser = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
    	// Reset on every intent so a URL from an earlier intent is not reused. When the intent has
    	// no extras, nothing is fetched or broadcast.
    	this.feedUrl = "";
        if(extras != null)
        {
        	// Missing keys give 0 for channelId, null for feedUrl and false for the flags.
        	this.channelId = extras.getLong("CHANNEL_ID");
        	this.feedUrl = extras.getString("URL");
        	boolean mediaSupport = extras.getBoolean("MEDIA_SUPPORT");
            boolean flickrActivity = extras.getBoolean("FLICKR_ACTIVITY", false);
            boolean youTubeFeed = extras.getBoolean("YOU_TUBE_FEED", false);
            // For YouTube feeds the rules are built without media support. RssEntryParser below
            // still gets true for media, because its third argument is mediaSupport ||
            // youTubeFeed.
            if (youTubeFeed) mediaSupport = false;

            Intent starting = new Intent();
            starting.setAction("com.mivorio.dev304875.app305576.intent.action.FEED_STARTING");
            starting.addCategory(Intent.CATEGORY_DEFAULT);
            starting.putExtra("URL", feedUrl);
            starting.putExtra("STARTING", true);
            sendBroadcast(starting);

            activeRequests++;

            if(!flickrActivity)
            {
                feedWriter = new RssEntryParser(getContentResolver(), channelId, (mediaSupport || youTubeFeed), feedUrl != null && !feedUrl.equals("") && feedUrl.contains("www.pinterest.com"));

    	        // The system property and the USER_AGENT parameter below carry the same agent
    	        // string.
    	        System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev304875.app305576)");
       	        final HttpClient client = new DefaultHttpClient();
        	    final HttpParams params = client.getParams();
    	        try
    	        {
                    boolean bRDF = false;
                    boolean bAtom = false;
                    boolean bRSS = false;

                    HttpGet request = new HttpGet(feedUrl);
                    // Sets a 10-second socket read timeout. Redirects are turned off, so the body
                    // of a 3xx response is handed to the parser as it is.
                    params.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10000));
                    params.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (com.mivorio.dev304875.app305576)");
                    HttpClientParams.setRedirecting(params, false);

                    HttpResponse response = client.execute(request);
                    InputStream is = response.getEntity().getContent();
                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    // Only a Content-Encoding of gzip, in any letter case, is unpacked; other
                    // encodings reach the parser unchanged.
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
                    {
                        is = new GZIPInputStream(is);
                    }
                    FullySkippingInputStream temp = null;
                    PushbackInputStream pis = null;
                    try
                    {
                       	temp = new FullySkippingInputStream(is);
                        // The 1024-byte pushback buffer matches the peek size, so every byte read
                        // below can be pushed back.
                        pis = new PushbackInputStream(temp, 1024);
                        // Peek at the start of the document to tell the feed format
                        final byte[] firstBit = new byte[1024];
                        // read may return fewer than 1024 bytes, or -1. The unfilled part of
                        // firstBit stays zero and is still part of the string searched below.
                        int nRead = pis.read(firstBit);
                        final String strFirstBit   = new String(firstBit);
                        bRDF  = strFirstBit.contains("<rdf:RDF");
                        bAtom = strFirstBit.contains("<feed");
                        bRSS  = strFirstBit.contains("<rss");
                        // Pushing back exactly the bytes read lets the parser see the document
                        // from its first byte. For example, a body starting "<?xml
                        // version="1.0"?><rss version="2.0">" sets only bRSS, so only Rss20Rules
                        // are added.
                        if(nRead > 0) pis.unread(firstBit, 0, nRead);
                        // Unknown format: try both the RSS and the Atom rules
                        if(!bRDF && !bRSS && !bAtom)
                        {
                            bRSS = true;
                            bAtom = true;
                        }
                        // Rules are added in the order RDF, RSS, Atom, and an RDF document gets
                        // both the item and the channel rule sets.
                        final ArrayList<ParseRule> rules = new ArrayList<ParseRule>();
                        if(bRDF)
                        {
                            feedBuilder.addRules(rules, new RdfRules(), mediaSupport, youTubeFeed, true);
                            feedBuilder.addRules(rules, new RdfChannelRules(), mediaSupport, youTubeFeed, true);
                        }
                        if(bRSS)
                        {
                            feedBuilder.addRules(rules, new Rss20Rules(mediaSupport), mediaSupport, youTubeFeed, true);
                        }
                        if(bAtom)
                        {
                            feedBuilder.addRules(rules, new AtomRules(), mediaSupport, youTubeFeed, true);
                        }
                        // The parser is published through the static field before parse starts, so
                        // onDestroy can stop it while it runs.
                        final XmlRuleParser parser = new XmlRuleParser(rules.toArray(new ParseRule[rules.size()]));
                        currentParser = parser;
                    	parser.parse(pis, feedWriter);
                    } catch(XmlParseException sx)
                    {
                        postError(getString(R.string.error_parsing_xml));
                    } catch(Exception ex)
                    {
                        // Other failures while reading or parsing are reported as a parse error
                        postError(getString(R.string.error_parsing_xml));
                    } finally
                    {
                        // pis is still null only if wrapping the stream failed. An IOException
                        // thrown while closing here is caught by the outer handler and posted with
                        // its message.
                        if(pis != null) pis.close();
                        is.close();
                    }
                } catch(UnknownHostException ux)
                {
                    postError(getString(R.string.unable_to_resolve_host));
                } catch(IOException ex)
                {
                    // Posts the exception's own message, which may be null.
                    postError(ex.getMessage());
                } catch(IllegalArgumentException ex)
                {
                    postError(ex.getMessage());
                } catch(IllegalStateException ex)
                {
                    postError(getString(R.string.invalid_url_unable_to_process_data));
                }
                // Reached after success and after every caught failure, so the client's
                // connections are released for each intent.
                client.getConnectionManager().shutdown();
			} else	// Flickr feed
			{
	            // Flickr feeds always get media support and never the Pinterest handling.
	            feedWriter = new RssEntryParser(getContentResolver(), channelId, true, false);

		        // Unlike the branch above, no USER_AGENT parameter is set; only this system
		        // property is, with a shorter string.
		        System.setProperty("httpclient.useragent", "com.mivorio.dev304875.app305576");
   	            final HttpClient client = new DefaultHttpClient();
    	        final HttpParams params = client.getParams();

    	        try
    	        {
                    HttpGet request = new HttpGet(feedUrl);
                    params.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10000));
                    HttpClientParams.setRedirecting(params, false);

                    HttpResponse response = client.execute(request);
                    InputStream is = response.getEntity().getContent();
                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
                    {
                        is = new GZIPInputStream(is);
                    }
                    PushbackInputStream pis = null;
                    try
                    {
                        // No format sniffing happens here. The stream goes to the parser from its
                        // start, and only RSS 2.0 rules with media on are used, with false instead
                        // of true as the last addRules argument.
                        pis = new PushbackInputStream(is, 1024);
                        final ArrayList<ParseRule> rules = new ArrayList<ParseRule>();
                        feedBuilder.addRules(rules, new Rss20Rules(true), true, false, false);
                    	(currentParser = new XmlRuleParser(rules.toArray(new ParseRule[rules.size()]))).parse(pis, feedWriter);
                    } catch(XmlParseException sx)
                    {
                        postError(getString(R.string.error_parsing_xml));
                    } catch(Exception ex)
                    {
                        // Other failures while reading or parsing are reported as a parse error
                        postError(getString(R.string.error_parsing_xml));
                    } finally
                    {
                        if(pis != null) pis.close();
                        is.close();
                    }
                } catch(UnknownHostException ux)
                {
                    postError(getString(R.string.unable_to_resolve_host));
                } catch(IOException ex)
                {
                    postError(ex.getMessage());
                } catch(IllegalArgumentException ex)
                {
                    postError(ex.getMessage());
                } catch(IllegalStateException ex)
                {
                    postError(getString(R.string.invalid_url_unable_to_process_data));
                }
                client.getConnectionManager().shutdown();
			}
            // Also decremented after a failed download whose error was caught above, so the count
            // returns to zero.
            activeRequests--;
            if(activeRequests == 0)
            {
                Intent finished = new Intent();
                finished.setAction("com.mivorio.dev304875.app305576.intent.action.FEED_PROCESSED");
                finished.addCategory(Intent.CATEGORY_DEFAULT);
                finished.putExtra("URL", feedUrl);
                finished.putExtra("STARTING", false);
                sendBroadcast(finished);
            }
            // Clears the static reference so onDestroy does not try to stop a parser that has
            // finished.
            if(currentParser != null) currentParser = null;
        }
    }
}
