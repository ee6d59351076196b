/*
 * A progress dialog owned by the activity that the back key cannot close, so it stays until code
 * dismisses it.
 */
package es.sydario.recordercore;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The dialog shown while a recording is downloaded from the cloud.
 */
class DownloadProgressDialog extends ProgressDialog {
    DownloadProgressDialog(Context context, RecordingDetailsActivity activity, String message) {
        super(context);
        setOwnerActivity(activity);
        setMessage(message);
        setCancelable(false);
    }
}
