package com.mivorio.dev304875.app305576;

import android.content.Context;

/**
 * The player type chosen for the app, kept under PLAYER_TYPE in its preferences; STREAM when
 * none is stored.
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    static PlayerType getPlayerType(Context context) {
        String name = context.getSharedPreferences("com.mivorio.dev304875.app305576.PodcastPreferences", Context.MODE_PRIVATE)
                .getString("PLAYER_TYPE", PlayerType.STREAM.name());
        try {
            return PlayerType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return PlayerType.STREAM;
        }
    }
}
