/*
 * Runs off the UI thread to copy the recording's cloud copy to its local path. A failure shows an
 * error; either way the dialog closes and the option rows are rebuilt.
 */
package es.sydario.recordercore;

import es.sydario.recorder.R;

import java.io.IOException;

/**
 * Keeps a cloud recording offline: runs on a worker thread, downloads the cloud copy to the
 * recording's own path, then rebuilds the options on the UI thread.
 */
class DownloadTask implements Runnable {
    final RecordingDetailsActivity activity;

    DownloadTask(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.cloudClient.download(activity.recording.getCloudPath(), activity.recordingPath);
        }
        catch (IOException e) {
            activity.showError(activity.getString(activity.resolveCloudString(R.string.failed_to_download_from_dropbox)));
        }
        finally {
            activity.progressTracker.dismissDialog();
        }

        // Runs after a failed download too, so the rows are rebuilt in both cases.
        activity.runOnUiThread(activity::buildOptionsList);
    }
}
