/*
 * Runs off the UI thread after a save is confirmed. It sets the row's status to saved, uploads the
 * file when the activity's flag asks for it, and reads the row back into the activity. Finally it
 * closes the dialog and rebuilds the option rows on the UI thread.
 */
package es.sydario.recordercore;

import java.io.IOException;

/**
 * Runs on a worker thread: marks the recording saved, uploads it when asked, then closes the
 * processing dialog and rebuilds the options on the UI thread.
 */
class ProcessingTask implements Runnable {
    final RecordingDetailsActivity activity;

    ProcessingTask(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RecordingDatabase database = new RecordingDatabase(activity);
        RecordingInfo recording = activity.recording;

        try {
            database.openWritable();
            database.setStatus(recording.getId(), 1);

            if (activity.uploadToCloud) {
                // The file name at the cloud root: "/sdcard/rec/call_1.amr" becomes "/call_1.amr".
                String cloudPath = "/" + recording.getFileName();
                activity.cloudClient.upload(recording.getPath(), cloudPath);
                database.setCloudPath(recording.getId(), cloudPath);
            }

            // Read back so the activity's copy shows the new status and cloud location.
            activity.recording = database.getRecording(recording.getId());
        }
        catch (IOException e) {
            activity.showError(e.getMessage());
        }
        finally {
            // Reset even on failure, so a later save uploads only when asked again.
            activity.uploadToCloud = false;
            database.close();
            activity.progressTracker.dismissDialog();
        }

        activity.runOnUiThread(activity::buildOptionsList);
    }
}
