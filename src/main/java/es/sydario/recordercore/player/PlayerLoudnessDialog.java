/*
 * Lets the user set playback loudness from 0 to 40 with a seek bar or the volume keys, and saves
 * the value when paused. onCreate reads the starting loudness and the auto-hide flag from the
 * arguments, and onCreateView builds the bar. The key and seek bar listeners change loudness, and
 * LoudnessSeekBarListener forwards it to the player. With auto-hide on, each change restarts a
 * 3000 ms timer whose AutoHideTask removes the dialog. onPause writes the loudness to settings and
 * hands it to the activity, which must implement LoudnessChangeListener.
 */
package es.sydario.recordercore.player;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;

import com.appstar.audio.player.Player;

import es.sydario.recorder.R;
import es.sydario.recordercore.SettingsWriter;

import java.util.Timer;

public class PlayerLoudnessDialog extends DialogFragment implements View.OnKeyListener {

    /**
     * Upper bound for loudness and the seek bar's maximum.
     */
    private final int maxLoudness = 40;
    private final int autoHideDelay = 3000;
    Player player = null;
    private View rootView = null;
    private final int seekBarId = R.id.seekBarLoudness;
    int loudness = 0;
    private boolean autoHide = true;
    SeekBar seekBar = null;
    private Timer hideTimer = null;
    private VolumeObserver volumeObserver = null;

    public static PlayerLoudnessDialog newInstance(int loudness,
                                             boolean autoHide) {
        PlayerLoudnessDialog f = new PlayerLoudnessDialog();

        Bundle args = new Bundle();
        args.putInt("loudness", loudness);
        args.putBoolean("dialog-auto-hide", autoHide);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(volumeObserver!=null)
            getActivity().getContentResolver().unregisterContentObserver(volumeObserver);
        SettingsWriter.writeInt(getActivity(), "low-level-recording-gain-decibels", loudness);
        LoudnessChangeListener listener = (LoudnessChangeListener) getActivity();
        listener.onGainChanged(loudness);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hideTimer != null)
            hideTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        volumeObserver	= new VolumeObserver(getActivity(), new Handler());
        if(volumeObserver!=null)
            getActivity(). getContentResolver(). registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        getDialog().setOnKeyListener(new LoudnessKeyListener(this));
    }

    /**
     * At 40 nothing changes and the timer is not restarted, so the dialog still hides 3 s after
     * the previous change.
     */
    final synchronized void increaseLoudness() {
        if (loudness < maxLoudness) {
            restartHideTimer();
            loudness++;
        }
    }

    /**
     * Pressing down at 0 removes the dialog; unlike AutoHideTask, a plain commit requires that the
     * activity has not yet saved its state.
     */
    final synchronized void decreaseLoudness() {
        if (loudness > 0) {
            loudness--;
            restartHideTimer();
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().remove(this).commit();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves events unconsumed; volume keys on the dialog are handled by
        // LoudnessKeyListener instead.
        return false;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Relies on onCreate having already read autoHide, which the fragment lifecycle runs
        // first.
        restartHideTimer();
        return dialog;
    }

    /**
     * Each Timer owns its own thread, and cancelling the old one drops its pending hide so that
     * only the latest change counts; changes at 0 s and 2 s give a hide at 5 s.
     */
    private void restartHideTimer() {
        if (autoHide) {
            if (hideTimer != null)
                hideTimer.cancel();
            hideTimer = new Timer();
            hideTimer.schedule(new AutoHideTask(this), autoHideDelay);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loudness = getArguments().getInt("loudness");
        autoHide = getArguments().getBoolean("dialog-auto-hide");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.loudness_player_seekbar, container);

        seekBar = (SeekBar) rootView.findViewById(seekBarId);
        seekBar.setMax(maxLoudness);
        bindSeekBar(loudness);

        return rootView;
    }

    /**
     * The progress is set before the listener is attached, so the first call does not push a value
     * to the player. The listener takes the player as it is now, so setPlayer must come before
     * onCreateView for bar moves to reach the player.
     */
    public void bindSeekBar(int progress) {

        SeekBar seekBar = (SeekBar) rootView.findViewById(seekBarId);

        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new LoudnessSeekBarListener(this, player));
    }
}
