/*
 * When enabled, load adds a grey "Ad" box to the container; resume and pause do nothing; destroy
 * empties it.
 */
package es.sydario.recordercore.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad service, which can't be had here: a plain grey box saying "Ad".
 */
public class AdBanner {
    private final ViewGroup container;
    private final boolean enabled;

    public AdBanner(ViewGroup container, boolean enabled) {
        this.container = container;
        this.enabled = enabled;
    }

    public void load() {
        if (!enabled || container == null)
            return;

        TextView box = new TextView(container.getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.LTGRAY);
        box.setTextColor(Color.BLACK);
        box.setPadding(0, 24, 0, 24);
        container.addView(box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        if (container != null)
            container.removeAllViews();
    }
}
