/*
 * Bound to the main looper, so messages sent from any thread run on the UI thread where the views
 * live.
 */
package es.sydario.recordercore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import es.sydario.recorder.R;

/**
 * Countdown messages on the UI thread: what 0 shows arg1 seconds left, what 1 leaves the screen
 * as Up does in countdown mode.
 */
class UiHandler extends Handler {
    final RecordingDetailsActivity activity;

    UiHandler(RecordingDetailsActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after finishing has begun are dropped, so a late tick cannot touch
        // views or start the main screen twice.
        if (activity.isFinishing())
            return;

        // Any what other than 0 counts as the leave message.
        if (msg.what == 0)
            ((TextView) activity.findViewById(R.id.count_down)).setText(String.valueOf(msg.arg1));
        else
            activity.goToMain();
    }
}
