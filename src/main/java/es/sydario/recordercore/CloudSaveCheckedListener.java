/*
 * Ties the "always save to the cloud" box to the "save to the cloud too" box: the first is enabled
 * only while the second is checked, and it is cleared whenever the second is unchecked.
 */
package es.sydario.recordercore;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import es.sydario.recorder.R;

/**
 * "Always save to the cloud" can be chosen only while "save to the cloud too" is checked.
 */
class CloudSaveCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final RecordingDetailsActivity activity;
    final CheckBox automaticSave;

    CloudSaveCheckedListener(RecordingDetailsActivity activity, CheckBox automaticSave) {
        this.activity = activity;
        this.automaticSave = automaticSave;
        automaticSave.setText(activity.resolveCloudString(R.string.save_always_dropbox));
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        automaticSave.setEnabled(checked);

        // Clearing it keeps a disabled box from still reading as checked.
        if (!checked)
            automaticSave.setChecked(false);
    }
}
