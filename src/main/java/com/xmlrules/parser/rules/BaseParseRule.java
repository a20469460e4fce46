/*
 * Stores a rule's type, location path and attribute names for the parser and gives empty
 * callbacks, so a subclass overrides only the one its type uses.
 */
package com.xmlrules.parser.rules;

/**
 * Base rule: subclasses override the callback of their type; the others do nothing.
 */
public abstract class BaseParseRule implements ParseRule
{
    private final RuleType type;
    private final String locationPath;
    private final String[] attributeNames;

    public BaseParseRule(RuleType type, String locationPath, String... attributeNames)
    {
        this.type = type;
        this.locationPath = locationPath;
        // A null array becomes an empty one, so the parser's loop over attribute names never meets
        // null.
        this.attributeNames = attributeNames != null ? attributeNames : new String[0];
    }

    public RuleType getType()
    {
        return type;
    }

    public String getLocationPath()
    {
        return locationPath;
    }

    public String[] getAttributeNames()
    {
        return attributeNames;
    }

    public void onTag(boolean isStartTag, Object userObject)
    {
    }

    public void onText(String text, Object userObject)
    {
    }

    public void onAttribute(int index, String value, Object userObject)
    {
    }
}
