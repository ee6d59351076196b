/*
 * Inflates the recording_details layout as this list fragment's view and, once the host exists,
 * calls its setupViews; the host must be a RecordingDetailsActivity or the cast throws.
 */
package es.sydario.recordercore;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.sydario.recorder.R;

/**
 * The details and the option rows. Once its views exist it has the activity set them up, before
 * the activity resumes.
 */
public class RecordingListFragment extends ListFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recording_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((RecordingDetailsActivity) getActivity()).setupViews();
    }

    public View findView(int id) {
        // getView is null before onCreateView returns and after the view is destroyed, so call
        // this only while the view exists.
        return getView().findViewById(id);
    }
}
