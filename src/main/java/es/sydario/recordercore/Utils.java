/*
 * Static helpers with no state of their own except the default recording folder, which
 * getLocalPath uses to resolve relative paths.
 */
package es.sydario.recordercore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;

import es.sydario.recorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Formatting, theming and file helpers shared by the screens.
 */
public class Utils {
    /**
     * Built once when the class loads, from the external storage directory at that moment.
     */
    public static final String defaultRecordingPath =
            Environment.getExternalStorageDirectory().getPath() + "/CallRecordings";

    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    /** Keeps the keyboard hidden until a text field is touched. */
    public static void applyWindowStyle(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static void broadcast(Context context, Intent intent) {
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static String format(int ms) {
        // Integer division drops the milliseconds: 65000 ms is 65 s, shown as 1:05, and 3725000 ms
        // is 3725 s, shown as 1:02:05 with minutes and seconds padded.
        int seconds = ms / 1000;

        if (seconds >= 3600)
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);

        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /** A path relative to the default recording folder becomes absolute. */
    public static String getLocalPath(String path) {
        // For example "call.wav" becomes defaultRecordingPath + "/call.wav", while "/sdcard/x.wav"
        // is returned unchanged.
        return new File(path).isAbsolute() ? path : defaultRecordingPath + "/" + path;
    }

    public static void shareFiles(Activity activity, String title, String phoneNumber, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<Uri>();

        for (String path : paths)
            uris.add(Uri.fromFile(new File(path)));

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The phone number travels as the message text and the title as its subject.
        intent.putExtra(Intent.EXTRA_TEXT, phoneNumber);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // A chooser titled with the share string is shown every time.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
