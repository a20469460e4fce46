package com.xmlrules.parser;

/**
 * Thrown by XmlRuleParser when the document cannot be read or is not well-formed XML.
 */
public class XmlParseException extends Exception
{
    public XmlParseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
