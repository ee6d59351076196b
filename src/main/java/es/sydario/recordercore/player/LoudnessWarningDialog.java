/*
 * Shows a loudness warning with OK and Cancel buttons and reports the outcome to the hosting
 * activity each time the dialog pauses. OK sets accepted through WarningConfirmListener, while
 * Cancel and key dismissals leave it false. While resumed, the dialog watches system settings
 * through a VolumeObserver and routes key presses to WarningKeyListener. The hosting activity must
 * implement LoudnessWarningCallback, and VolumeObserver casts it to PlayerActivityLowLevel.
 */
package es.sydario.recordercore.player;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.appstar.audio.player.Player;

import es.sydario.recorder.R;

public class LoudnessWarningDialog extends DialogFragment {
    boolean accepted = false;
    private boolean autoHide = true;
    Player player = null;
    private VolumeObserver observer = null;

    public static LoudnessWarningDialog newInstance(boolean autoHide) {
        LoudnessWarningDialog f = new LoudnessWarningDialog();

        Bundle args = new Bundle();
        args.putBoolean("dialog-auto-hide", autoHide);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new observer is created on each resume and unregistered in onPause, so registrations
        // stay paired; the Handler delivers change callbacks on the thread running onResume.
        observer = new VolumeObserver(getActivity(), new Handler());
        if (observer != null)
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
        getDialog().setOnKeyListener(new WarningKeyListener(this));
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoHide = getArguments().getBoolean("dialog-auto-hide");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (observer != null)
            getActivity().getContentResolver().unregisterContentObserver(observer);
        ((LoudnessWarningCallback) getActivity()).onLoudnessWarningResult(accepted, autoHide);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.player_loudness_warrning)
                .setPositiveButton(R.string.ok, new WarningConfirmListener(this))
                .setNegativeButton(R.string.cancel, new WarningCancelListener(this));
        return builder.create();
    }

}
