/*
 * Implemented by the activity hosting LoudnessWarningDialog, which calls it from onPause.
 */
package es.sydario.recordercore.player;

public interface LoudnessWarningCallback {
    void onLoudnessWarningResult(boolean accepted, boolean dontAskForever);
}
