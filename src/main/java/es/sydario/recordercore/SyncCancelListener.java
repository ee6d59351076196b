/*
 * Adds no behaviour to OkListener; clicking it does whatever OkListener does.
 */
package es.sydario.recordercore;

/**
 * Leaves everything as it is: the dialog closes on its own.
 */
class SyncCancelListener extends OkListener {
    SyncCancelListener(RecordingDetailsActivity activity) {
        super(activity);
    }
}
