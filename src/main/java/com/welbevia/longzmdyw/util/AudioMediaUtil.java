/*
 * Holds two lazily created, process-wide MediaPlayer instances behind static methods, one for
 * general playback and one for local playback. The getters use double-checked locking on the class
 * with volatile fields, so concurrent first calls create only one player each. The start methods
 * reset the player, set a new source and call prepareAsync. Nothing here calls start after
 * preparing, so playback begins only when other code starts the player, for example from a
 * prepared listener. The stop methods release the player and clear its field, so the next start
 * creates a fresh one.
 */
package com.welbevia.longzmdyw.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioMediaUtil {
    private static volatile MediaPlayer mediaPlayer;
    private static volatile MediaPlayer mediaLocalPlayer;

    public static MediaPlayer getInstance() {
        if (mediaPlayer == null) {
            synchronized (AudioMediaUtil.class) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
            }
        }
        return mediaPlayer;
    }

    public static MediaPlayer getLocalInstance() {
        if (mediaLocalPlayer == null) {
            synchronized (AudioMediaUtil.class) {
                if (mediaLocalPlayer == null) {
                    mediaLocalPlayer = new MediaPlayer();
                }
            }
        }
        return mediaLocalPlayer;
    }

    /**
     * Recreates the player after stopMediaPlayer has cleared the field; otherwise it returns the
     * existing one.
     */
    public static void initMediaPlayer() {
        mediaPlayer = getInstance();
    }

    public static void initLocalMediaPlayer() {
        mediaLocalPlayer = getLocalInstance();
    }

    public static void startMediaPlayer(String url) {
        try {
            initMediaPlayer();
            // reset returns the player to the idle state that setDataSource requires, so a player
            // that has already been used can take a new source.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static void startMediaPlayer(AssetFileDescriptor assetFileDescriptor) {
        try {
            initMediaPlayer();
            mediaPlayer.reset();
            // Passing the offset and length plays only that entry of a packed asset file, not the
            // whole containing file.
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static void startLocalMediaPlayer(String url) {
        try {
            initLocalMediaPlayer();
            mediaLocalPlayer.reset();
            mediaLocalPlayer.setDataSource(url);
            mediaLocalPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void pauseMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    public static void pauseLocalMediaPlayer() {
        if (mediaLocalPlayer != null && mediaLocalPlayer.isPlaying())
            mediaLocalPlayer.pause();
    }


    public static void continueMediaPlayer() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying())
            mediaPlayer.start();
    }


    public static void continueLocalMediaPlayer() {
        if (mediaLocalPlayer != null && !mediaLocalPlayer.isPlaying())
            mediaLocalPlayer.start();
    }

    /**
     * Unlike resetMediaPlayer, this also resets the player to idle after stopping it. It does so
     * only while the player is playing, so a paused player is left as it is.
     */
    public static void resetNoNetMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /**
     * Stops only a playing player and leaves it in the stopped state. A later start call resets it
     * before setting a new source.
     */
    public static void resetMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    public static void resetLocalMediaPlayer() {
        if (mediaLocalPlayer != null && mediaLocalPlayer.isPlaying())
            mediaLocalPlayer.stop();
    }

    /**
     * Releases the player's resources and clears the field, so getInstance builds a new player on
     * the next call.
     */
    public static void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static void stopLocalMediaPlayer() {
        if (mediaLocalPlayer != null) {
            mediaLocalPlayer.stop();
            mediaLocalPlayer.release();
            mediaLocalPlayer = null;
        }
    }
}
