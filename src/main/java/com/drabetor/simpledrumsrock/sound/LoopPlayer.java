/*
 * Loops one raw resource by keeping a current and a next player in static fields and replacing
 * both on each completion.
 */
package com.drabetor.simpledrumsrock.sound;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Gapless looping of one resource by chaining two MediaPlayers. State is static, so a new
 * LoopPlayer releases and replaces the previous pair.
 */
public class LoopPlayer {

    private static final String TAG = LoopPlayer.class.getSimpleName();
    /**
     * These fields are shared by every LoopPlayer. The constructor and the completion listener
     * swap them, and the static methods act on them.
     */
    private static MediaPlayer currentPlayer = null;
    private static MediaPlayer nextPlayer = null;
    private Context context = null;
    private int resId = 0;
    private int loopCount = 1;

    private LoopPlayer(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        if (currentPlayer != null) {
            release();
        }
        currentPlayer = MediaPlayer.create(this.context, this.resId);
        currentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                currentPlayer.start();
            }
        });
        // The second player is chained with setNextMediaPlayer, so playback passes to it the
        // moment the current one ends.
        queueNext();
    }

    public static LoopPlayer create(Context context, int resId) {
        return new LoopPlayer(context, resId);
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Example: when A ends, B is already playing. A is released, B becomes current, and
            // queueNext creates C, chains it after B and moves the listener onto B.
            mediaPlayer.release();
            currentPlayer = nextPlayer;
            queueNext();
            String.format("Loop #%d", ++loopCount);
        }
    };

    public static boolean isPlaying() {
        // Precondition: create must have been called first, because before that currentPlayer is
        // null.
        return currentPlayer.isPlaying();
    }

    public static void stop() {
        currentPlayer.stop();
    }

    public static void release() {
        currentPlayer.release();
        nextPlayer.release();
    }

    private void queueNext() {
        nextPlayer = MediaPlayer.create(context, resId);
        currentPlayer.setNextMediaPlayer(nextPlayer);
        currentPlayer.setOnCompletionListener(completionListener);
    }
}
