/*
 * Runs the recording details screen once under Robolectric for a recording described by system
 * properties, so its look and rows can be checked by hand. addRecording writes a row to the
 * recordings table and makes every shadow media player report the given length. start measures the
 * audio file if it can, opens the screen for the new row, draws its window into a PNG and prints
 * the title and each option row. OptionRowsTest and PlayerTest reuse addRecording to seed their
 * own recordings.
 */
package es.sydario.recordercore;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Starts the details screen under Robolectric with one recording given as -D properties:
 * number, file, subject, call_type (0 in, 1 out), status (0 unsaved, 1 saved), duration (ms, read
 * from WAV files). Writes -Dshot (screen.png) and prints
 * the title and the option rows. Run: mvn -q test -Dtest=Launcher -Dnumber=... -Dfile=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /** Puts a recording into the app's database as the recorder does, and tells the media player its length. */
    public static RecordingInfo addRecording(String number, String path, String subject, int callType,
                                      int status, int durationMs, int cloudLocation, String cloudPath) {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("phone_number", number);
        values.put("path", path);
        values.put("subject", subject);
        values.put("call_type", callType);
        values.put("status", status);
        values.put("duration", durationMs);
        values.put("time", System.currentTimeMillis());
        values.put("cloud_location", cloudLocation);
        values.put("cloud_path", cloudPath);
        RecordingDatabase database = new RecordingDatabase(context);
        database.openWritable();
        // insert returns the new row id as a long; it is narrowed to the int that getRecording
        // takes.
        int id = (int) database.db.insert("recordings", null, values);
        // Read back while the database is still open, since it is closed on the next line.
        RecordingInfo recording = database.getRecording(id);
        database.close();
        // The provider ignores its data source, so every file opened by a media player after this
        // reports durationMs with no preparation delay. The provider is static, so this replaces
        // any one set earlier, such as PlayerTest's.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return recording;
    }

    @Test
    public void start() throws Exception {
        File file = new File(System.getProperty("file", "")).getAbsoluteFile();
        int length = 0;

        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            // Frames times 1000 over frames per second gives milliseconds: 441000 frames at 44100
            // per second gives 10000 ms. The 1000L keeps the product in long arithmetic, so long
            // files do not overflow an int.
            length = (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        }
        catch (Exception notReadable) {
            // Only WAV, AIFF and AU files are measured here; -Dduration gives the others.
        }

        // Integer.getInteger falls back to its default when the property is missing or not a
        // number. So -Dduration overrides the measured length, and with neither the duration is 0.
        // The defaults are an incoming call (0) and a saved recording (1).
        RecordingInfo recording = addRecording(System.getProperty("number", ""), file.getPath(),
                System.getProperty("subject", ""), Integer.getInteger("call_type", 0),
                Integer.getInteger("status", 1), Integer.getInteger("duration", length), 0, null);
        RecordingDetailsActivity activity = Robolectric.buildActivity(RecordingDetailsActivity.class,
                RecordingDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), recording)).setup().get();
        // Runs the work posted during setup, such as filling the rows, before the window is drawn.
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));

        try (FileOutputStream out = new FileOutputStream(System.getProperty("shot", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Title: " + activity.getTitle());
        // Assumes the first fragment is the RecordingListFragment that holds the option rows; any
        // other fragment there makes the cast fail.
        ListAdapter options = ((RecordingListFragment) activity.getSupportFragmentManager().getFragments().get(0)).getListAdapter();

        for (int i = 0; i < options.getCount(); i++)
            System.out.println("Option: " + options.getItem(i));
    }
}
