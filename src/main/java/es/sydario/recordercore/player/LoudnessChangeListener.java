/*
 * Implemented by the activity hosting PlayerLoudnessDialog, which passes it the loudness in
 * onPause.
 */
package es.sydario.recordercore.player;

public interface LoudnessChangeListener {
    void onGainChanged(int gain);
}
