/*
 * Three edge values: none, left or right.
 */
package com.mivorio.dev304875.app305576;

enum ZoomEdge
{
    NONE, LEFT, RIGHT
}
