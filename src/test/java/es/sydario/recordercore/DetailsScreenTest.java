/*
 * Robolectric tests of RecordingDetailsActivity that add recordings through Launcher.addRecording
 * and check the title, detail texts, icons and option rows the screen builds, and how it leaves
 * through load-last, Up, the countdown and sync broadcasts. The fourth addRecording argument picks
 * the call icon and the fifth the status that decides the first row; mainActivityClass is set
 * where a test expects the main screen to start.
 */
package es.sydario.recordercore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import es.sydario.recorder.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsScreenTest extends ScreenTest {
    /**
     * Reads a TextView's text as a String so it can be compared with assertEquals.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRecordingOfTheIntent() throws Exception {
        contact();
        RecordingInfo recording = Launcher.addRecording("+34600111222", file("call.wav", 2048), "Order 42", 1, 1, 65000, 0, null);
        RecordingDetailsActivity activity = open(intent(recording));

        // With a matching contact the title pairs its name with the number.
        assertEquals("Ann (+34600111222)", activity.getTitle().toString());
        // 65000 ms is 65 s, shown as 1:05.
        assertEquals("1:05", text(activity, R.id.recording_duration_txt));
        // A 2048-byte file shows its extension and its size, 2048 / 1024 = 2KB.
        assertEquals("wav 2KB", text(activity, R.id.call_size_txt));
        assertEquals("Order 42", text(activity, R.id.call_subject));
        // A fourth argument of 1 shows the out_call icon; 0, in the next test, shows in_call.
        assertEquals(R.drawable.out_call, shadowOf(((ImageView) activity.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_contact_med, shadowOf(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
        assertTrue(text(activity, R.id.call_time_txt).length() > 0);
        // Without pro features the ad container holds a banner whose text is Ad.
        assertEquals("Ad", ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.adContainer2)).getChildAt(0)).getText());
    }

    @Test
    public void emptyFileNoSubjectAndBadNumber() throws Exception {
        RecordingInfo recording = Launcher.addRecording("600-111", file("call.amr", 0), "", 0, 1, 1000, 0, null);
        RecordingDetailsActivity activity = open(intent(recording));

        // This number gives the title unknown, while plain numbers such as 123 show as themselves.
        assertEquals("unknown", activity.getTitle().toString());
        // A zero-byte file shows only its extension.
        assertEquals("amr", text(activity, R.id.call_size_txt));
        assertEquals(View.GONE, activity.findViewById(R.id.call_subject).getVisibility());
        assertEquals(R.drawable.in_call, shadowOf(((ImageView) activity.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
        // Status 1 drops Save, and this number gets none of the call or contact rows.
        assertEquals(Arrays.asList("Edit comment", "Delete", "Share"), rows(activity));
    }

    @Test
    public void loadLastShowsTheNewestOrLeavesForMain() throws Exception {
        Intent loadLast = new Intent(RuntimeEnvironment.getApplication(), RecordingDetailsActivity.class).putExtra("load-last", true);
        SettingsWriter.mainActivityClass = CommentsActivity.class;
        // With no recordings at all, load-last finishes and starts mainActivityClass.
        RecordingDetailsActivity empty = open(loadLast);
        assertTrue(empty.isFinishing());
        assertEquals(CommentsActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        Launcher.addRecording("111", file("a.wav", 10), "", 0, 1, 1000, 0, null);
        // The pause gives the second recording a later time, so it is the newest.
        Thread.sleep(5);
        Launcher.addRecording("222", file("b.wav", 10), "newest", 0, 0, 1000, 0, null);
        RecordingDetailsActivity activity = open(loadLast);
        assertEquals("222", activity.getTitle().toString());
        // load-last shows the newest, whose status 0 puts Save first.
        assertEquals("Save", rows(activity).get(0));

        // Back also leaves to mainActivityClass when it is set.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(CommentsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionRowsFollowTheRecordingState() throws Exception {
        String path = file("c.wav", 10);
        contact();
        Intent intent = intent(Launcher.addRecording("+3460", path, "", 0, 0, 1000, 0, null));
        // Status 0 with a contact and no pro gives the full row list, with the autosave row marked
        // as pro only.
        assertEquals(Arrays.asList("Save", "Edit comment", "Delete", "Share", "Call back", "Call history", "Contact card",
                "Add to ignore list", "Add to autosave list (only in pro)"), rows(open(intent)));

        // default_mode 1, plus pro with Ann on the autosave list, turns the last two rows into
        // their Remove forms.
        setting("default_mode", "1");
        SettingsWriter.proVersion = true;
        AutoSaveList.getInstance(RuntimeEnvironment.getApplication()).add(RuntimeEnvironment.getApplication(), "Ann", 7);
        assertEquals(Arrays.asList("Save", "Edit comment", "Delete", "Share", "Call back", "Call history", "Contact card",
                "Remove from ignore list", "Remove from autosave list"), rows(open(intent)));

        SettingsWriter.proVersion = false;
        setting("cloud-service", "gdrive");
        setting("cloud-account", "me");
        // After the resolver reset, the cloud-only screen below offers Add contact card rather
        // than Contact card.
        ShadowContentResolver.reset();
        RecordingInfo saved = Launcher.addRecording("+3460", path, "", 0, 1, 1000, 0, null);
        // A saved local recording with a linked Google Drive account offers the upload first.
        assertEquals("Upload to Google Drive", rows(open(intent(saved))).get(0));

        // The .gone path has no file and cloudLocation 1 puts the recording in the cloud, so Keep
        // offline leads the rows.
        RecordingInfo cloudOnly = Launcher.addRecording("+3460", path + ".gone", "", 0, 1, 1000, 1, "/c.wav");
        Intent countdown = intent(cloudOnly).putExtra("count_down", true).putExtra("called_from", "history");
        // Without pro, Share is marked pro only; the countdown and called_from extras come with
        // this shorter list.
        assertEquals(Arrays.asList("Keep offline", "Edit comment", "Delete", "Share (only in pro)", "Call back", "Add contact card"),
                rows(open(countdown)));
    }

    @Test
    public void upFinishesAndCountdownLeaves() throws Exception {
        RecordingInfo recording = Launcher.addRecording("123", file("d.wav", 10), "", 0, 1, 1000, 0, null);
        RecordingDetailsActivity activity = open(intent(recording));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        // The toolbar's Up control is its ImageButton child, so clicking every such child presses
        // Up.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();

        assertTrue(activity.isFinishing());
        // Up only finishes here; no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        SettingsWriter.mainActivityClass = CommentsActivity.class;
        RecordingDetailsActivity counting = open(intent(recording).putExtra("count_down", true));
        // 3.5 s into the countdown it reads 7 and the screen is still open.
        shadowOf(counting.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("7", text(counting, R.id.count_down));
        assertFalse(counting.isFinishing());
        // By 10.5 s the countdown has run out and the screen has started mainActivityClass.
        shadowOf(counting.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(counting.isFinishing());
        assertEquals(CommentsActivity.class.getName(), shadowOf(counting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncRefreshesAndConfirmDeletes() throws Exception {
        RecordingInfo recording = Launcher.addRecording("123", file("e.wav", 10), "", 0, 1, 1000, 0, null);
        RecordingDetailsActivity activity = open(intent(recording));
        // The status is changed behind the screen's back, so only the sync broadcast can bring it
        // onto the screen.
        activity.database.openWritable();
        activity.database.setStatus(recording.getId(), 0);
        activity.database.close();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.appstar.broadcast.sync.finished"));
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // rows are checked.
        ShadowLooper.idleMainLooper();
        // Status 0 now puts Save first.
        assertEquals("Save", rows(activity).get(0));

        // A null cloudPath means only the local recording is at stake.
        activity.showSyncConfirm(R.string.delete_this_recording, null, recording.getId());
        press(AlertDialog.BUTTON_NEGATIVE);
        // The negative button leaves the file in place.
        assertTrue(new File(recording.getPath()).exists());

        activity.showSyncConfirm(R.string.delete_this_recording, null, recording.getId());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(recording.getPath()).exists());
        activity.database.open();
        assertNull(activity.database.getRecording(recording.getId()));
        activity.database.close();
        // Deleting the recording on screen closes the screen.
        assertTrue(activity.isFinishing());
    }
}
