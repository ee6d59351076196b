/*
 * Extends the base player by overriding createPlayer and resetPlayer, so every new player gets the
 * stored gain applied right after it starts. Key presses, the two dialogs and AudioRouteReceiver
 * all end in onGainChanged or updateGain, which read the gain from preferences each time instead
 * of keeping it in a field. warningAccepted lasts for this screen only, unless the warning is
 * accepted with dontAskForever.
 */
package es.sydario.recordercore.player;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;
import android.view.KeyEvent;

import com.appstar.audio.player.Player;

import es.sydario.recordercore.DebugLog;
import es.sydario.recordercore.SettingsWriter;

import java.io.IOException;

/**
 * The player with loudness gain for quiet recordings. The volume keys while playing open the
 * loudness dialog, after the loudness warning until that is accepted; the gain is kept in
 * low-level-recording-gain-decibels and applied again when the audio route or volume changes.
 */
public class PlayerActivityLowLevel extends PlayerActivity
        implements LoudnessChangeListener, LoudnessWarningCallback {
    static final String gainKey = "low-level-recording-gain-decibels";
    static final String warningKey = "low-level-loudness-warning-accepted";
    /**
     * Package-visible so code in this package can record a plug; isWiredConnected counts either
     * this flag or AudioManager's own report.
     */
    boolean headsetPlugged = false;
    private boolean warningAccepted = false;
    private AudioManager audioManager;
    private AudioRouteReceiver routeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are filled before super.onCreate, because that call already runs the
        // overridden resetPlayer.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Only a stored 1 counts; a missing key or any other value means the warning is shown
        // again on this start.
        warningAccepted = PreferenceManager.getDefaultSharedPreferences(this).getInt(warningKey, 0) == 1;
        super.onCreate(savedInstanceState);
        // Bluetooth and wired route changes all go to one receiver, registered here and
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        routeReceiver = new AudioRouteReceiver(this);
        registerReceiver(routeReceiver, filter);
    }

    @Override
    Player createPlayer(String path) throws IOException {
        return new Player(path, true);
    }

    @Override
    void resetPlayer() {
        // super.resetPlayer may fail and leave player null; onGainChanged checks for that.
        super.resetPlayer();
        updateGain(false);
    }

    private int storedGain() {
        // An unset gain reads as 0.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(gainKey, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are taken over only while playing; otherwise they fall through to the normal
        // key handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && player != null && player.isPlaying()) {
            if (warningAccepted)
                showLoudnessDialog();
            else {
                LoudnessWarningDialog warning = LoudnessWarningDialog.newInstance(true);
                warning.setPlayer(player);
                warning.show(getSupportFragmentManager(), "loudness-warning");
            }

            // Returning true consumes the key, so the system volume does not change.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showLoudnessDialog() {
        // The dialog starts from the stored gain, not from the player's current setting.
        PlayerLoudnessDialog dialog = PlayerLoudnessDialog.newInstance(storedGain(), true);
        dialog.setPlayer(player);
        dialog.show(getSupportFragmentManager(), "loudness");
    }

    @Override
    public void onGainChanged(int gain) {
        // Players that report no adjustable loudness are left alone.
        if (player != null && player.isLoudnessAdjustable())
            player.setLoudness(gain);
    }

    /** dontAskForever keeps an accepted warning for later starts too. */
    @Override
    public void onLoudnessWarningResult(boolean accepted, boolean dontAskForever) {
        // A declined warning changes nothing, so the next volume key shows it again.
        if (!accepted)
            return;

        warningAccepted = true;

        // Without dontAskForever the acceptance lasts only for this screen.
        if (dontAskForever)
            SettingsWriter.writeInt(this, warningKey, 1);

        showLoudnessDialog();
    }

    /** Applies the stored gain to the player; volumeChanged tells a volume change from a route change. */
    void updateGain(boolean volumeChanged) {
        DebugLog.debug("PlayerActivityLowLevel", "updateGain, volume changed: " + volumeChanged);
        // Route and volume changes both re-apply the same stored gain; the flag only reaches the
        // log.
        onGainChanged(storedGain());
    }

    boolean isBluetoothConnected() {
        return audioManager.isBluetoothA2dpOn();
    }

    boolean isWiredConnected() {
        return headsetPlugged || audioManager.isWiredHeadsetOn();
    }

    void switchToSpeaker() {
        // Turning on the speakerphone changes the route, so the gain is applied again.
        audioManager.setSpeakerphoneOn(true);
        updateGain(false);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(routeReceiver);
        super.onDestroy();
    }
}
