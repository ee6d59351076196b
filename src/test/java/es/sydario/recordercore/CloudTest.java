/*
 * Robolectric tests of the details screen's cloud rows, with Dropbox as cloud-service and a
 * directory under the cache dir as cloud-folder; the tests look at files in that directory and in
 * the recording folder to see what each action moved. Every recording comes from row, which always
 * places a cloud copy and can remove the local file.
 */
package es.sydario.recordercore;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import es.sydario.recorder.R;
import es.sydario.recordercore.player.PlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CloudTest extends ScreenTest {
    File cloud;

    @Before
    public void linkCloud() {
        // Recordings go to the files dir and the cloud folder to the cache dir, so local and cloud
        // files never share a path.
        cloud = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cloud");
        cloud.mkdirs();
        setting("cloud-service", "dropbox");
        setting("cloud-account", "me");
        setting("cloud-folder", cloud.getPath());
        setting("recording_path", RuntimeEnvironment.getApplication().getFilesDir().getPath());
    }

    /**
     * local keeps or removes the local file; status and cloudLocation go to addRecording
     * unchanged, and the cloud path is always /call.wav.
     */
    RecordingInfo row(boolean local, int status, int cloudLocation) throws Exception {
        String path = file("call.wav", 100);
        // REPLACE_EXISTING lets a second row in one test copy over the file left by the first.
        Files.copy(new File(path).toPath(), new File(cloud, "call.wav").toPath(), StandardCopyOption.REPLACE_EXISTING);

        if (!local)
            new File(path).delete();

        return Launcher.addRecording("123", path, "", 0, status, 1000, cloudLocation, "/call.wav");
    }

    @Test
    public void uploadRow() throws Exception {
        RecordingDetailsActivity activity = open(intent(row(true, 1, 0)));
        // The cloud copy is removed so only a real upload can make it exist again.
        new File(cloud, "call.wav").delete();
        tap(activity, "Upload to Dropbox");
        waitFor(() -> !rows(activity).contains("Upload to Dropbox"));
        assertTrue(new File(cloud, "call.wav").exists());
        assertTrue(activity.recording.isInCloud());
        // With a local file and the recording in the cloud, Keep offline is not offered.
        assertFalse(rows(activity).contains("Keep offline"));
    }

    @Test
    public void saveToTheCloudToo() throws Exception {
        // Status 0 makes Save the offered row.
        RecordingDetailsActivity activity = open(intent(row(true, 0, 0)));
        new File(cloud, "call.wav").delete();
        tap(activity, "Save");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox always = (CheckBox) dialog.findViewById(R.id.cb_automatic_save_to_cloud);
        // The always box starts disabled; the test checks save-to-cloud-too first and then sets
        // it.
        assertFalse(always.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.cb_save_to_cloud_too)).setChecked(true);
        always.setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> new File(cloud, "call.wav").exists() && !rows(activity).contains("Save"));
        // The checked always box is stored as 1.
        assertEquals(1, activity.defaultPrefs.getInt("save-to-cloud-always", 0));
    }

    @Test
    public void keepOfflineDownloads() throws Exception {
        // row(false, 1, 1) is a recording whose file exists only in the cloud.
        RecordingDetailsActivity activity = open(intent(row(false, 1, 1)));
        tap(activity, "Keep offline");
        waitFor(() -> !rows(activity).contains("Keep offline"));
        // Keep offline downloads into recordingPath itself.
        assertTrue(new File(activity.recordingPath).exists());
    }

    @Test
    public void playOfCloudOnlyRecordingDownloadsFirst() throws Exception {
        RecordingDetailsActivity activity = open(intent(row(false, 1, 1)));
        activity.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // Play downloads into a .tmp folder under recording_path and plays that copy, leaving
        // recordingPath absent.
        String temp = activity.defaultPrefs.getString("recording_path", "") + "/.tmp/call.wav";
        assertEquals(temp, play.getStringExtra("filepath"));
        assertTrue(new File(temp).exists());
        assertFalse(new File(activity.recordingPath).exists());
    }

    @Test
    public void failedDownloadShowsTheError() throws Exception {
        // gdrive is chosen so the error text names Google Drive, and removing the cloud copy makes
        // the download fail.
        setting("cloud-service", "gdrive");
        RecordingDetailsActivity activity = open(intent(row(false, 1, 1)));
        new File(cloud, "call.wav").delete();
        activity.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> activity.errorDialog.isShowing());
        assertEquals("Failed to download from Google Drive", shadowOf(activity.errorDialog).getMessage().toString());
        // No player starts when the download fails.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteKeepsTheCloudCopyWhenLocalOnly() throws Exception {
        RecordingDetailsActivity activity = open(intent(row(true, 1, 1)));
        tap(activity, "Delete");
        ((CheckBox) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0)).setChecked(true);
        // With the box in the dialog's custom view checked, the delete is local only: the cloud
        // copy stays and the row stays without a local file.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(cloud, "call.wav").exists());
        assertFalse(new File(activity.recordingPath).exists());
        activity.database.open();
        assertFalse(activity.database.getRecording(activity.recordingId).hasLocalFile());
        activity.database.close();

        // row copies call.wav to the cloud again, so the second case starts with a cloud copy.
        RecordingDetailsActivity second = open(intent(row(true, 1, 1)));
        tap(second, "Delete");
        // Left unchecked, the delete removes the cloud copy and the row too.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(cloud, "call.wav").exists());
        second.database.open();
        assertNull(second.database.getRecording(second.recordingId));
        second.database.close();
    }
}
