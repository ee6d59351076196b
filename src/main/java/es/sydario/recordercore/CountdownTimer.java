/*
 * Forwards a platform countdown to the activity's handler: on every tick, message 0 with the whole
 * seconds left in arg1, then message 1 when the time runs out.
 */
package es.sydario.recordercore;

import android.os.CountDownTimer;

/**
 * Sends the seconds left, then the end, to the activity's UiHandler.
 */
class CountdownTimer extends CountDownTimer {
    final RecordingDetailsActivity activity;

    CountdownTimer(RecordingDetailsActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up: 4001 ms left gives 5, and exactly 4000 gives 4.
        activity.handler.obtainMessage(0, (int) ((millisUntilFinished + 999) / 1000), 0).sendToTarget();
    }

    @Override
    public void onFinish() {
        activity.handler.sendEmptyMessage(1);
    }
}
