/*
 * The host must be a PlayerActivity; the fragment keeps no state and reaches the player and the
 * position through it.
 */
package es.sydario.recordercore.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import es.sydario.recorder.R;

/**
 * Page 0: the play button, the progress bar (dragging it seeks) and the position.
 */
public class PlayerControlsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_controls, container, false);
        ((SeekBar) view.findViewById(R.id.seekBarProgress)).setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Posted to the view's queue so the task runs after the new views are attached to the
        // activity.
        view.post(new ControlsRefreshTask((PlayerActivity) getActivity()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        PlayerActivity activity = (PlayerActivity) getActivity();

        // Progress set by code arrives with fromUser false and is ignored, so only drags seek;
        // with no player, after playback ends, a drag moves the bar only.
        if (fromUser && activity.player != null) {
            // currentPosition moves at once so the position shown does not jump back before the
            // next poll.
            PlayerActivity.currentPosition = progress;
            activity.player.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
