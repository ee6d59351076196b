package es.sydario.recordercore;

/**
 * Stand-in for the cloud sign-in service, which can't be had here: a linked client is accepted
 * at once and the callback goes on; an unlinked one is not answered.
 */
public class AuthHelper {
    private final RecordingDetailsActivity activity;

    public AuthHelper(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    void authorize(CloudAuthCallback callback) {
        if (activity.cloudClient != null && activity.cloudClient.isLinked())
            callback.onAuthorized();
    }
}
