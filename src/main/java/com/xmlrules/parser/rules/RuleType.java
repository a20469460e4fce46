package com.xmlrules.parser.rules;

/**
 * Kind of a parse rule: TAG rules hear an element's start and end, CHARACTER rules its text and
 * ATTRIBUTE rules the values of the attributes they list.
 */
public enum RuleType
{
    TAG,
    CHARACTER,
    ATTRIBUTE
}
