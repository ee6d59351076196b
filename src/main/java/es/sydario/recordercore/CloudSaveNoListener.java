/*
 * Inherits OkListener's empty handler, so declining neither saves nor uploads anything.
 */
package es.sydario.recordercore;

/**
 * Leaves everything as it is: the dialog closes on its own.
 */
class CloudSaveNoListener extends OkListener {
    CloudSaveNoListener(RecordingDetailsActivity activity) {
        super(activity);
    }
}
