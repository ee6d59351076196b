/*
 * Builds a padded TextView in code from the host's intent extras, one line each for the name, the
 * file name and the duration.
 */
package es.sydario.recordercore.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.sydario.recordercore.Utils;

import java.io.File;

/**
 * Page 1: the recording's name, its file and its duration.
 */
public class PlayerInfoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        TextView info = new TextView(getActivity());
        info.setPadding(32, 32, 32, 32);
        // Only the last path part is shown, so /x/call.wav shows call.wav; the duration defaults
        // to 0 ms, shown as 0:00, and 65000 shows 1:05.
        info.setText(intent.getStringExtra("name") + "\n"
                + new File(intent.getStringExtra("filepath")).getName() + "\n"
                + Utils.format(intent.getIntExtra("duration", 0)));
        return info;
    }
}
