package com.xmlrules.parser.rules;

/**
 * A rule bound to one location path such as "/rss/channel/item" or "/[nsURI]feed/[nsURI]entry".
 * XmlRuleParser calls the callback that matches the rule's type.
 */
public interface ParseRule
{
    RuleType getType();

    String getLocationPath();

    /** Attribute names for ATTRIBUTE rules, "local" or "[nsURI]local". */
    String[] getAttributeNames();

    /** TAG: true at the start tag, false at the end tag. */
    void onTag(boolean isStartTag, Object userObject);

    /** CHARACTER: the element's text, once, at its end tag. */
    void onText(String text, Object userObject);

    /** ATTRIBUTE: the value of getAttributeNames()[index], or null when it is absent. */
    void onAttribute(int index, String value, Object userObject);
}
