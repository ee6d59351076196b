/*
 * Reads the save dialog's two check boxes, records whether to upload for the processing that
 * follows, may store the "always" choice, then opens the processing dialog.
 */
package es.sydario.recordercore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import es.sydario.recorder.R;

/**
 * Saves the recording, uploading it too when "save to the cloud too" is checked; the "always"
 * choice is kept as the setting save-to-cloud-always.
 */
class CloudSaveYesListener implements DialogInterface.OnClickListener {
    final RecordingDetailsActivity activity;

    CloudSaveYesListener(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckBox saveToCloud = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.cb_save_to_cloud_too);
        CheckBox automaticSave = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.cb_automatic_save_to_cloud);
        // ProcessingTask reads this flag and resets it to false when it is done.
        activity.uploadToCloud = saveToCloud.isChecked();

        // With "save to the cloud too" unchecked, the stored "always" value stays as it was; with
        // it checked, a checked "always" box writes 1 and an unchecked one writes 0.
        if (saveToCloud.isChecked())
            SettingsWriter.writeInt(activity, "save-to-cloud-always", automaticSave.isChecked() ? 1 : 0);

        activity.showProcessingDialog();
    }
}
