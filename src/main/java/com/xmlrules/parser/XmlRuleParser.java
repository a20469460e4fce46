/*
 * Rules are grouped by exact location path at construction. parse walks pull-parser events while
 * keeping a stack of element paths and a parallel stack of text buffers, so each event needs only
 * the top entries. Because lookup is an exact match on the full path, a rule fires only at that
 * one depth. stop() sets a volatile flag that the loop checks between events, so another thread
 * can end a parse; parse clears the flag on entry.
 */
package com.xmlrules.parser;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Streams a namespace-aware XML document and calls the rules whose location path equals the path
 * of the current element. A path segment is "local" for an element without namespace and
 * "[nsURI]local" otherwise. At a start tag TAG rules run first, then ATTRIBUTE rules (one call per
 * listed attribute, in order, null when absent). At the end tag CHARACTER rules get the element's
 * own text once, unless it is only whitespace, and then TAG rules run again.
 */
public class XmlRuleParser
{
    /**
     * Rules sharing a path keep their constructor order, which is the order their callbacks run
     * in.
     */
    private final Map<String, List<ParseRule>> rulesByPath = new HashMap<String, List<ParseRule>>();
    /**
     * volatile so that a stop() called from another thread is seen by the parsing loop.
     */
    private volatile boolean stopped = false;

    public XmlRuleParser(ParseRule... rules)
    {
        for (ParseRule rule : rules)
        {
            List<ParseRule> list = rulesByPath.get(rule.getLocationPath());
            if (list == null)
            {
                list = new ArrayList<ParseRule>();
                rulesByPath.put(rule.getLocationPath(), list);
            }
            list.add(rule);
        }
    }

    /** Makes a running parse return at its next event. */
    public void stop()
    {
        stopped = true;
    }

    public void parse(InputStream in, Object userObject) throws XmlParseException
    {
        // Clearing the flag here undoes a stop() made before this parse began and lets one parser
        // run several parses.
        stopped = false;
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // A null encoding lets the pull parser detect it from the document.
            parser.setInput(in, null);
            ArrayList<String> paths = new ArrayList<String>();
            ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
            // The stop flag is tested after each next(), so once stop() is seen no further event
            // reaches any rule.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !stopped; event = parser.next())
            {
                if (event == XmlPullParser.START_TAG)
                {
                    String ns = parser.getNamespace();
                    // Each path extends its parent's: <rss><channel> gives "/rss/channel", and a
                    // child item in namespace N gives "/rss/channel/[N]item".
                    String path = (paths.isEmpty() ? "" : paths.get(paths.size() - 1)) + "/"
                            + (ns == null || ns.length() == 0 ? "" : "[" + ns + "]") + parser.getName();
                    paths.add(path);
                    // A buffer is pushed for every element, matched or not, so both stacks stay
                    // aligned with the pops at END_TAG and a parent's text stays apart from its
                    // children's.
                    texts.add(new StringBuilder());
                    List<ParseRule> rules = rulesByPath.get(path);
                    if (rules == null) continue;
                    for (ParseRule rule : rules)
                        if (rule.getType() == RuleType.TAG) rule.onTag(true, userObject);
                    for (ParseRule rule : rules)
                    {
                        if (rule.getType() != RuleType.ATTRIBUTE) continue;
                        String[] names = rule.getAttributeNames();
                        for (int i = 0; i < names.length; i++)
                            rule.onAttribute(i, attributeValue(parser, names[i]), userObject);
                    }
                } else if (event == XmlPullParser.TEXT)
                {
                    // Text goes only to the innermost open element; text outside any element has
                    // no buffer and is dropped.
                    if (!texts.isEmpty()) texts.get(texts.size() - 1).append(parser.getText());
                } else if (event == XmlPullParser.END_TAG)
                {
                    // Both stacks are popped before the rule lookup, so they stay balanced even
                    // for paths without rules.
                    String path = paths.remove(paths.size() - 1);
                    String text = texts.remove(texts.size() - 1).toString();
                    List<ParseRule> rules = rulesByPath.get(path);
                    if (rules == null) continue;
                    // Whitespace-only text skips CHARACTER rules. Otherwise the untrimmed text is
                    // passed, surrounding whitespace included.
                    if (text.trim().length() > 0)
                    {
                        for (ParseRule rule : rules)
                            if (rule.getType() == RuleType.CHARACTER) rule.onText(text, userObject);
                    }
                    for (ParseRule rule : rules)
                        if (rule.getType() == RuleType.TAG) rule.onTag(false, userObject);
                }
            }
        } catch (XmlPullParserException e)
        {
            // Pull-parser and I/O errors both surface as XmlParseException, with the original
            // exception as cause.
            throw new XmlParseException(e.getMessage(), e);
        } catch (IOException e)
        {
            throw new XmlParseException(e.getMessage(), e);
        }
    }

    private static String attributeValue(XmlPullParser parser, String name)
    {
        String ns = "";
        // A "[ns]local" name is split, so "[urn:x]id" gives namespace "urn:x" and name "id". A
        // plain name matches only attributes with no namespace.
        if (name.startsWith("["))
        {
            ns = name.substring(1, name.indexOf(']'));
            name = name.substring(name.indexOf(']') + 1);
        }
        for (int i = 0; i < parser.getAttributeCount(); i++)
        {
            String attrNs = parser.getAttributeNamespace(i);
            if (name.equals(parser.getAttributeName(i)) && ns.equals(attrNs == null ? "" : attrNs))
                return parser.getAttributeValue(i);
        }
        return null;
    }
}
