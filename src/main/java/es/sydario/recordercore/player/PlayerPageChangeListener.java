/*
 * Keeps the activity in step with the two-page pager: each scroll step updates page state, and
 * each selection rebuilds the options menu and, on controls page 0, selects the seek bar.
 */
package es.sydario.recordercore.player;

import android.support.v4.view.ViewPager;

class PlayerPageChangeListener implements ViewPager.OnPageChangeListener {

    PlayerPageChangeListener(PlayerActivity activity) {
        this.activity = activity;
    }

    final PlayerActivity activity;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        activity.updatePageState();
    }

    @Override
    public void onPageSelected(int position) {
        activity.invalidateOptionsMenu();

        if (position == 0) {
            activity.selectSeekBar();
        }
    }

    @Override
    public void onPageScrollStateChanged(int status) {

    }
}
