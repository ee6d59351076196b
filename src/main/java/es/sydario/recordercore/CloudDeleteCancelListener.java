/*
 * Inherits OkListener's empty handler, so cancelling deletes nothing, local or in the cloud.
 */
package es.sydario.recordercore;

/**
 * Leaves everything as it is: the dialog closes on its own.
 */
class CloudDeleteCancelListener extends OkListener {
    CloudDeleteCancelListener(RecordingDetailsActivity activity) {
        super(activity);
    }
}
