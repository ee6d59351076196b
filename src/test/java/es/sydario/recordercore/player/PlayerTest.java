/*
 * Tests the two player screens, PlayerActivity and PlayerActivityLowLevel, and how the details
 * screen opens them. Every file reports a 10 s length through the shadow media player, and idle
 * moves the main looper's clock so playback, progress and completion advance. The tests check the
 * play and pause icon with keep-screen-on, the progress bar and position text, the stopped state
 * at the end and the info page. They also cover the loudness warning and dialog with the stored
 * gain, auto-hiding that dialog after the screen is left, and the speaker fallback when a headset
 * is unplugged.
 */
package es.sydario.recordercore.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.appstar.audio.player.Player;

import java.lang.reflect.Field;
import java.time.Duration;

import es.sydario.recorder.R;
import es.sydario.recordercore.Launcher;
import es.sydario.recordercore.RecordingDetailsActivity;
import es.sydario.recordercore.RecordingInfo;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The file is never read; the media info provider set in setUp supplies its length.
     */
    private static final String PATH = "/sdcard/CallRecordings/call.3gp";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Set before every test because the provider is static and Launcher.addRecording replaces
        // it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    private <T extends PlayerActivity> T start(Class<T> type) {
        // name and duration are what the info page shows next to the file name.
        Intent intent = new Intent(app, type).putExtra("filepath", PATH)
                .putExtra("name", "Ann").putExtra("duration", 10000);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs everything that falls due,
        // including the shadow media player's progress and completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int icon(PlayerActivity a) {
        // Gives the resource id the drawable was made from, so the icon can be compared with
        // R.drawable ids.
        return shadowOf(a.playButton.getDrawable()).getCreatedFromResId();
    }

    private static boolean screenOn(PlayerActivity a) {
        return a.findViewById(R.id.viewPlayer).getKeepScreenOn();
    }

    private static DialogFragment dialog(PlayerActivity a, String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void press(Dialog dialog, int keyCode) {
        // Sends a whole press, down then up, to the dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playButtonOnDetailsOpensThePlayerWhichPlays() {
        // The 10000 ms matches the length the provider reports.
        RecordingInfo recording = Launcher.addRecording("600111222", PATH, "", 0, 1, 10000, 0, null);
        RecordingDetailsActivity activity = Robolectric.buildActivity(RecordingDetailsActivity.class,
                RecordingDetailsActivity.createIntent(app, recording)).setup().get();
        activity.findViewById(R.id.btnPlay).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PATH, started.getStringExtra("filepath"));
        // The player screen starts playing during setup, without a tap.
        assertTrue(Robolectric.buildActivity(PlayerActivity.class, started).setup().get().player.isPlaying());
    }

    @Test
    public void playButtonPausesAndResumes() {
        PlayerActivity a = start(PlayerActivity.class);
        assertEquals(R.drawable.ic_pause, icon(a));
        // Plays for 1 s before pausing.
        idle(1000);

        a.playButton.performClick();
        assertFalse(a.player.isPlaying());
        assertEquals(R.drawable.ic_play, icon(a));
        assertFalse(screenOn(a));
        idle(3000);
        // Taken after 3 s in pause; on resume the position must not go back below it.
        int paused = a.player.getCurrentPosition();

        a.playButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.player.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(a));
        assertTrue(screenOn(a));
        assertTrue(a.player.getCurrentPosition() >= paused);
    }

    @Test
    public void progressFollowsPlayback() {
        PlayerActivity a = start(PlayerActivity.class);
        // The bar's maximum is the length in milliseconds.
        assertEquals(10000, a.progressBar.getMax());
        idle(2500);
        // After 2.5 s the bar must show at least 2000, which allows progress updates to lag the
        // player. The text shows whole seconds as m:ss, so 2500 ms reads 0:02.
        assertTrue(a.progressBar.getProgress() >= 2000);
        assertEquals("0:02", a.positionText.getText().toString());
    }

    @Test
    public void endOfPlaybackShowsStoppedState() {
        PlayerActivity a = start(PlayerActivity.class);
        // Goes 1 s past the 10 s end. Completion must have released the player and left the field
        // null, filled the bar to 10000 and set the text to 0:10.
        idle(11000);
        assertNull(a.player);
        assertEquals(R.drawable.ic_play, icon(a));
        assertFalse(screenOn(a));
        assertEquals(10000, a.progressBar.getProgress());
        assertEquals("0:10", a.positionText.getText().toString());
    }

    @Test
    public void infoPageShowsNameFileAndDuration() {
        PlayerActivity a = start(PlayerActivity.class);
        ViewPager pager = a.findViewById(R.id.pager);
        // Jumps to the second page without animation.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertEquals("2/2", ((TextView) a.findViewById(R.id.page_indicator)).getText().toString());
        // The info page joins the name, the file name without its folder and the length, one per
        // line.
        assertEquals("Ann\ncall.3gp\n0:10", ((TextView) pager.getChildAt(1)).getText().toString());
    }

    @Test
    public void volumeKeyWarnsThenLoudnessDialogRaisesAndStoresGain() throws Exception {
        // Starts from a stored gain of 5 dB, so one volume-up press should store 6.
        prefs.edit().putInt("low-level-recording-gain-decibels", 5).commit();
        PlayerActivityLowLevel a = start(PlayerActivityLowLevel.class);
        // The first volume key is consumed but shows only the warning; the loudness dialog waits
        // for the positive button.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        ShadowLooper.idleMainLooper();
        assertNull(dialog(a, "loudness"));
        ((AlertDialog) dialog(a, "loudness-warning").getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        DialogFragment loudness = dialog(a, "loudness");
        // One volume-up press inside the loudness dialog raises the gain by 1 dB.
        press(loudness.getDialog(), KeyEvent.KEYCODE_VOLUME_UP);
        loudness.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(6, prefs.getInt("low-level-recording-gain-decibels", 0));
        // The enhancer field is private in Player, so it is read through reflection.
        Field field = Player.class.getDeclaredField("enhancer");
        field.setAccessible(true);
        LoudnessEnhancer enhancer = (LoudnessEnhancer) field.get(a.player);
        // 6 dB times 100 gives the 600 millibels that Player.setLoudness passes to
        // LoudnessEnhancer.
        assertEquals(600f, enhancer.getTargetGain(), 0f);
    }

    @Test
    public void loudnessDialogHidesAfterTheScreenIsLeft() {
        // With the warning key set, the volume key is expected to open the loudness dialog with no
        // warning first.
        prefs.edit().putInt(PlayerActivityLowLevel.warningKey, 1).commit();
        ActivityController<PlayerActivityLowLevel> c = Robolectric.buildActivity(PlayerActivityLowLevel.class,
                new Intent(app, PlayerActivityLowLevel.class).putExtra("filepath", PATH)).setup();
        c.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        ShadowLooper.idleMainLooper();
        PlayerLoudnessDialog loudness = (PlayerLoudnessDialog) dialog(c.get(), "loudness");
        // Saves state and stops the screen first, the point after which the support fragment
        // manager refuses ordinary commits. The auto-hide must still remove the dialog then.
        c.pause().saveInstanceState(new Bundle()).stop();
        // Runs the task at once instead of waiting for its delay.
        new AutoHideTask(loudness).run();
        ShadowLooper.idleMainLooper();
        assertNull(dialog(c.get(), "loudness"));
    }

    @Test
    public void cancelOnWarningShowsNoLoudnessDialog() {
        PlayerActivityLowLevel a = start(PlayerActivityLowLevel.class);
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) dialog(a, "loudness-warning").getDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(dialog(a, "loudness-warning"));
        // Cancelling the warning must close it and open no loudness dialog.
        assertNull(dialog(a, "loudness"));
    }

    @Test
    public void headsetUnplugFallsBackToSpeaker() {
        PlayerActivityLowLevel a = start(PlayerActivityLowLevel.class);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Turns the speaker off first, so the check below can only pass if the screen turns it on.
        audio.setSpeakerphoneOn(false);
        // A state of 0 in the headset plug broadcast means a headset was unplugged.
        a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertTrue(audio.isSpeakerphoneOn());
    }
}
