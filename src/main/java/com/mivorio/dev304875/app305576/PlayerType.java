/*
 * Names the four player kinds; a stored preference maps onto one of them by name.
 */
package com.mivorio.dev304875.app305576;

public enum PlayerType {
    NONE, SOUNDBOARD, PODCAST, STREAM
}
