/*
 * Holds one int array per enum, indexed by constant ordinal, mapping the listed constants to case
 * numbers 1, 2, 3… in listing order. For example, Stopped maps to 2 whatever its own ordinal is.
 * Any slot for a constant not listed stays 0. Each assignment sits in its own try, so a
 * NoSuchFieldError from a constant absent at run time skips only that entry and leaves it 0.
 */
package com.mivorio.dev304875.app305576;

// Ordinal lookup tables for switches over enums.
final class RadioEnumSwitchMaps {

    /**
     * The array is sized by values().length, so every ordinal of the enum has a slot.
     */
    static final int[] $SwitchMap$com$mivorio$dev304875$app305576$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev304875$app305576$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev304875$app305576$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev304875$app305576$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305576$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305576$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // This array is created inside the static block, so it exists before its entries are
        // filled.
        $SwitchMap$com$mivorio$dev304875$app305576$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev304875$app305576$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305576$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305576$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305576$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$mivorio$dev304875$app305576$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev304875$app305576$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305576$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305576$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
