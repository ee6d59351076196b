/*
 * An array adapter for option rows: it binds each label's text through the built-in text view and
 * sets the icon from the parallel icon list at the same index. Every label needs an icon at its
 * own position.
 */
package es.sydario.recordercore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import es.sydario.recorder.R;

import java.util.ArrayList;

/**
 * Option rows: label i with icon i.
 */
class OptionsAdapter extends ArrayAdapter<String> {
    private ArrayList<Integer> iconIds;

    OptionsAdapter(Context context, int resource, ArrayList<String> labels, ArrayList<Integer> iconIds) {
        super(context, resource, R.id.option_text, labels);
        this.iconIds = iconIds;
    }

    void setItems(ArrayList<String> labels, ArrayList<Integer> iconIds) {
        // The icons are swapped before the labels, so rows redrawn after the change pair the new
        // labels with the new icons.
        this.iconIds = iconIds;
        clear();
        addAll(labels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((ImageView) row.findViewById(R.id.option_icon)).setImageResource(iconIds.get(position));
        return row;
    }
}
