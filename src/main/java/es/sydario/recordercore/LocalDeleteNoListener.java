/*
 * Inherits OkListener's empty handler, so declining leaves the local recording untouched.
 */
package es.sydario.recordercore;

/**
 * Leaves everything as it is: the dialog closes on its own.
 */
class LocalDeleteNoListener extends OkListener {
    LocalDeleteNoListener(RecordingDetailsActivity activity) {
        super(activity);
    }
}
