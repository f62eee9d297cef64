/*
 * Wraps an ExoPlayer for one URL. init builds a player, binds it to the view and starts playback
 * from the stored position. reset saves the position and then releases, while release alone drops
 * the player without saving. The position survives across reset and init pairs, so playback can
 * resume as the view comes and goes.
 */
package com.welbevia.longzmdyw.player;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Plays one url in a PlayerView with ExoPlayer; reset() keeps the position for the next init().
 */
public class PlayerManager {
    private final String url;
    /**
     * Null when no player is live; reset and release test it, so both are harmless to call twice.
     */
    private ExoPlayer player;
    private PlayerView playerView;
    /**
     * In milliseconds; it is 0 until the first reset, so the first init starts at the beginning.
     */
    private long position;

    public PlayerManager(Context context, String url) {
        this.url = url;
    }

    public void init(Context context, PlayerView playerView) {
        this.playerView = playerView;
        player = new ExoPlayer.Builder(context).build();
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(url));
        // Seeking before prepare makes playback begin at the saved position rather than at 0.
        player.seekTo(position);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Saves the position and releases the player.
     */
    public void reset() {
        if (player != null) {
            position = player.getCurrentPosition();
        }
        release();
    }

    public void release() {
        if (player == null) {
            return;
        }
        if (playerView != null) {
            // Detaches the view first so it no longer holds the released player.
            playerView.setPlayer(null);
        }
        player.release();
        player = null;
    }
}
