/*
 * Two modes: no expansion, or automatic expansion.
 */
package com.mivorio.dev304875.app305576;

public enum ExpandMode {
    NONE, AUTOMATIC
}
