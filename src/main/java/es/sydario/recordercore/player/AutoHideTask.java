package es.sydario.recordercore.player;

import android.support.v4.app.FragmentManager;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. getFragmentManager returns null once the dialog is detached, and
 * removal is then skipped. The screen may have saved its state by then, so the removal allows
 * state loss.
 */
class AutoHideTask extends TimerTask {
    AutoHideTask(PlayerLoudnessDialog owner) {
        this.owner = owner;
    }

    final PlayerLoudnessDialog owner;

    @Override
    public void run() {
        FragmentManager fragmentManager = owner.getFragmentManager();
        if(fragmentManager!=null)
            fragmentManager.beginTransaction().remove(owner).commitAllowingStateLoss();
    }
}
