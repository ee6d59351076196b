/*
 * Drives each option row and button of the recording details screen and checks its effect. It
 * covers the saved status in the database, the comments editor round trip, delete with its
 * confirmation, and the intents for share, call back, call history and contacts. It also covers
 * the ignore and autosave list toggles and the two ways of playing. Each test seeds a recording
 * with Launcher.addRecording over a 10-byte file from ScreenTest.file, opens the screen and taps
 * rows by their visible text. It then reads the launched intent from the activity's shadow.
 * ScreenTest resets the pro flags changed here after each test.
 */
package es.sydario.recordercore;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import es.sydario.recorder.R;
import es.sydario.recordercore.player.PlayerActivity;
import es.sydario.recordercore.player.PlayerActivityLowLevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionRowsTest extends ScreenTest {
    /**
     * Status 0 makes an unsaved recording, which offers a Save row; 1 makes a saved one. Every
     * recording here uses number +3460, an incoming call and 1000 ms.
     */
    static RecordingDetailsActivity screen(int status) throws Exception {
        return open(intent(Launcher.addRecording("+3460", file("r.wav", 10), "", 0, status, 1000, 0, null)));
    }

    static Intent started(RecordingDetailsActivity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next launch. It gives null when nothing more was started, which the pro-only Share check
        // relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void saveMarksTheRecordingSaved() throws Exception {
        RecordingDetailsActivity activity = screen(0);
        tap(activity, "Save");
        // The save finishes on a worker thread, so the test polls until the Save row is gone
        // before reading the database.
        waitFor(() -> !rows(activity).contains("Save"));
        activity.database.open();
        assertEquals(1, activity.database.getRecording(activity.recordingId).getStatus());
        activity.database.close();
        // The last dialog shown while saving must be closed once the save is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editCommentShowsTheNewSubject() throws Exception {
        // Keeps the controller, not just the activity, so the screen can be paused and resumed
        // after the editor saves.
        ActivityController<RecordingDetailsActivity> details = Robolectric.buildActivity(RecordingDetailsActivity.class,
                intent(Launcher.addRecording("+3460", file("r.wav", 10), "", 0, 1, 1000, 0, null))).setup();
        RecordingDetailsActivity activity = details.get();
        tap(activity, "Edit comment");
        Intent comments = started(activity);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());

        // Built from the very intent the details screen started, so the editor gets the extras the
        // screen gave it.
        CommentsActivity editor = Robolectric.buildActivity(CommentsActivity.class, comments).setup().get();
        ((EditText) editor.findViewById(R.id.comment_text)).setText("Call back on Monday");
        editor.findViewById(R.id.comment_save).performClick();
        assertTrue(editor.isFinishing());
        // The new subject is expected on screen only after the details screen goes through pause
        // and resume.
        details.pause().resume();
        assertEquals("Call back on Monday", ((TextView) activity.findViewById(R.id.call_subject)).getText().toString());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        RecordingDetailsActivity activity = screen(1);
        tap(activity, "Delete");
        // Cancelling must leave both the file and the screen; the second tap confirms, which
        // removes the file and the row and finishes the screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.recording.hasLocalFile());
        assertFalse(activity.isFinishing());

        tap(activity, "Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(activity.recordingPath).exists());
        activity.database.open();
        assertNull(activity.database.getRecording(activity.recordingId));
        activity.database.close();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareCallHistoryAndContactRows() throws Exception {
        RecordingDetailsActivity activity = screen(1);
        tap(activity, "Share");
        // Share goes through a chooser, so the real send intent is the one nested in EXTRA_INTENT.
        // It carries the number as text and the recording as the first stream.
        Intent send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("+3460", send.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.recordingPath, files.get(0).getPath());

        tap(activity, "Call back");
        assertEquals(Uri.parse("tel:+3460"), started(activity).getData());
        tap(activity, "Call history");
        assertEquals(CallLog.Calls.CONTENT_URI, started(activity).getData());
        tap(activity, "Add contact card");
        Intent add = started(activity);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertEquals("+3460", add.getStringExtra("phone"));

        // From here the contacts provider finds contact id 7 with lookup key key1. A new screen
        // for the same number therefore offers Contact card instead of Add contact card, and opens
        // a URI ending in that key.
        contact();
        RecordingDetailsActivity known = screen(1);
        tap(known, "Contact card");
        assertTrue(started(known).getData().toString().endsWith("/key1"));

        // With the count_down extra the Share row is labelled as pro only, and tapping it starts
        // nothing.
        RecordingDetailsActivity counting = open(intent(known.recording).putExtra("count_down", true));
        tap(counting, "Share (only in pro)");
        assertNull(started(counting));
    }

    @Test
    public void listRowsToggle() throws Exception {
        contact();
        RecordingDetailsActivity activity = screen(1);
        tap(activity, "Add to ignore list");
        // Both lists are checked by contact id, here 7 from ScreenTest.contact.
        assertTrue(ContactIgnoreList.getInstance(activity).contains(7));
        tap(activity, "Remove from ignore list");
        assertFalse(ContactIgnoreList.getInstance(activity).contains(7));

        tap(activity, "Add to autosave list (only in pro)");
        // Without pro, tapping the autosave row only shows its own label as a toast and leaves the
        // list unchanged.
        assertEquals("Add to autosave list (only in pro)", ShadowToast.getTextOfLatestToast());
        assertFalse(AutoSaveList.getInstance(activity).contains(7));
        // Setting the static flag alone does not relabel the rows; sendSettingsRefresh makes the
        // screen pick it up. resetPurchase clears the flag after the test.
        SettingsWriter.proVersion = true;
        activity.sendSettingsRefresh();
        tap(activity, "Add to autosave list");
        assertTrue(AutoSaveList.getInstance(activity).contains(7));
        assertTrue(rows(activity).contains("Remove from autosave list"));
    }

    @Test
    public void playButtonsAndContactPhoto() throws Exception {
        RecordingDetailsActivity activity = screen(1);
        activity.findViewById(R.id.btnPlay).performClick();
        Intent play = started(activity);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(activity.recordingPath, play.getStringExtra("filepath"));
        // With player-custom as the player setting, Play opens PlayerActivityLowLevel instead of
        // PlayerActivity.
        setting("audio-player-impl", "player-custom");
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(PlayerActivityLowLevel.class.getName(), started(activity).getComponent().getClassName());

        activity.findViewById(R.id.playerView).performClick();
        Intent view = started(activity);
        // Tapping the player view hands the file to an outside viewer as audio/wav.
        assertEquals("audio/wav", view.getType());
        activity.findViewById(R.id.imageView1).performClick();
        // The number has no contact in this test, so the photo offers to insert one.
        assertEquals(Intent.ACTION_INSERT, started(activity).getAction());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
        // activity resolves. Handing the file to an outside viewer then fails, and the screen must
        // show the Failed to play toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.playerView).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to play"));
    }
}
