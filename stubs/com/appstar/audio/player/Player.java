package com.appstar.audio.player;

import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;

import java.io.IOException;

/**
 * Stand-in for the maker's audio library, which can't be had here: plays a file through
 * android.media.MediaPlayer and, when asked, raises its loudness through LoudnessEnhancer.
 */
public class Player {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private LoudnessEnhancer enhancer = null;

    public Player(String path, boolean loudnessAdjustable) throws IOException {
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();

        if (loudnessAdjustable) {
            enhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
            enhancer.setEnabled(true);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void seekTo(int ms) {
        mediaPlayer.seekTo(ms);
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener);
    }

    public boolean isLoudnessAdjustable() {
        return enhancer != null;
    }

    /** The gain in decibels above the file's own loudness. */
    public void setLoudness(int decibels) {
        enhancer.setTargetGain(decibels * 100);
    }

    public void release() {
        if (enhancer != null)
            enhancer.release();

        mediaPlayer.release();
    }
}
