/*
 * Shows one recording's stored subject in a text field and writes the edited text back when the
 * save button is tapped, then closes. The recording id comes from the intent's "id" extra, and
 * each database use is opened and closed on the spot.
 */
package es.sydario.recordercore;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import es.sydario.recorder.R;

/**
 * Edits the subject of the recording whose id the intent holds.
 */
public class CommentsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments);
        Utils.applyWindowStyle(this);
        // Without the extra the id is -1; getSubject returns "" whenever no row matches.
        final int id = getIntent().getIntExtra("id", -1);
        final RecordingDatabase database = new RecordingDatabase(this);
        final EditText text = (EditText) findViewById(R.id.comment_text);

        try {
            database.open();
            text.setText(database.getSubject(id));
        }
        finally {
            database.close();
        }

        // The same database object is reopened, this time writable, and closed again before the
        // activity finishes.
        findViewById(R.id.comment_save).setOnClickListener(view -> {
            try {
                database.openWritable();
                database.setSubject(id, text.getText().toString());
            }
            finally {
                database.close();
            }

            finish();
        });
    }
}
