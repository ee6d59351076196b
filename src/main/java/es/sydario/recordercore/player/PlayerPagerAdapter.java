/*
 * Supplies the pager's two pages, with controls at position 0 and info at position 1.
 */
package es.sydario.recordercore.player;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class PlayerPagerAdapter extends FragmentPagerAdapter {
    public PlayerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return new PlayerControlsFragment();
        return new PlayerInfoFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
