/*
 * Maps a tap on an option row to an action by comparing the row's label with string resources,
 * checked in a fixed order. Some actions call the activity directly; others switch the contact in
 * or out of an ignore list or the autosave list and then ask the activity to refresh its settings.
 * A label that matches none of the earlier checks falls through to the autosave toggle, which
 * needs pro features.
 */
package es.sydario.recordercore;

import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import es.sydario.recorder.R;

/**
 * Runs the action of the tapped option row, found by the row's label as buildOptionsList wrote
 * it.
 */
class OptionClickListener implements AdapterView.OnItemClickListener {
    final RecordingDetailsActivity activity;
    final ListView listView;

    OptionClickListener(RecordingDetailsActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    /**
     * Prefix match, so a label may carry extra text after the resource string; where one string
     * starts with another, the earlier check wins.
     */
    private boolean is(String label, int stringId) {
        return label.startsWith(activity.getString(stringId));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds plain label strings, so this is the exact text the row shows.
        String label = (String) listView.getItemAtPosition(position);
        RecordingDetailsActivity a = activity;

        // With a linked cloud account the user is first asked about uploading; otherwise saving
        // starts straight away.
        if (is(label, R.string.save)) {
            if (a.cloudClient != null && a.cloudClient.isLinked())
                a.showCloudSaveDialog();
            else
                a.showProcessingDialog();
        }
        else if (is(label, a.resolveCloudString(R.string.rec_detail_dropbox_upload))) {
            // ProcessingTask uploads because of this flag, then resets it.
            a.uploadToCloud = true;
            a.showProcessingDialog();
        }
        else if (is(label, R.string.rec_detail_offline))
            a.downloadRecording();
        else if (is(label, R.string.rec_detail_edit_comment))
            a.openComments(a.recordingId);
        else if (is(label, R.string.delete))
            a.showDeleteDialog();
        else if (is(label, R.string.share)) {
            // Without the pro version, sharing is refused while the countdown is set, and the
            // toast only shows the row's label.
            if (!SettingsWriter.proVersion && a.countDown)
                Toast.makeText(a, label, Toast.LENGTH_SHORT).show();
            else
                a.shareRecording(a.recordingId);
        }
        else if (is(label, R.string.rec_detail_call))
            a.callNumber();
        else if (is(label, R.string.callsHistory))
            a.startActivity(new Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI));
        else if (is(label, R.string.rec_detail_contact_card))
            a.openContact();
        else if (is(label, R.string.rec_detail_add_contact_card))
            a.saveToContacts();
        else if (is(label, R.string.rec_detail_ignore_list) || is(label, R.string.rec_detail_remove_from_ignore_list)) {
            // Both lists are toggles: mode 0 keeps the ignored contacts, other modes the rest.
            ContactIgnoreList list = "0".equals(a.defaultPrefs.getString("default_mode", "0"))
                    ? ContactIgnoreList.getInstance(a) : ContactIgnoreListAlt.getInstance(a);

            // A listed contact is removed here directly, while adding goes through the activity
            // with the contact's display name.
            if (list.contains(a.contactId))
                list.remove(a.contactId);
            else
                a.addToContactList(a.recording.getName(a));

            a.sendSettingsRefresh();
        }
        else if (!SettingsWriter.hasProFeatures(a))
            Toast.makeText(a, label, Toast.LENGTH_SHORT).show();
        else {
            // Reached only by labels that matched nothing above, and only with pro features.
            AutoSaveList list = AutoSaveList.getInstance(a);

            if (list.contains(a.contactId))
                list.remove(a.contactId);
            else
                list.add(a, a.recording.getName(a), a.contactId);

            a.sendSettingsRefresh();
        }
    }
}
