package com.a.a.a;

/**
 * Kind of a parse rule: TAG rules hear an element's start and end, CHARACTER rules its text and
 * ATTRIBUTE rules the values of the attributes they list.
 */
public enum c
{
    TAG,
    CHARACTER,
    ATTRIBUTE
}
