/*
 * Shows one call recording and the actions that can be taken on it. The recording comes either
 * from RecordingDatabase as the latest one (the "load-last" extra) or from the intent extras that
 * createIntent writes. reloadRecording fills the shared fields (recording, recordingId,
 * recordingPath, contactKey, contactId, contactName). buildOptionsList then turns that state into
 * parallel label and icon-id lists for the options list. Playback opens a local file directly. A
 * recording held only in the cloud is first authorized and downloaded on a worker thread.
 * Deletion, sharing and leaving the screen all go through finishOrGoHome, which chooses between
 * finishing and opening the main activity.
 */
package es.sydario.recordercore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.exception.DropboxException;

import es.sydario.recorder.R;
import es.sydario.recordercore.ads.AdBanner;
import es.sydario.recordercore.ads.AdBannerFactory;
import es.sydario.recordercore.cloud.CloudClient;
import es.sydario.recordercore.cloud.CloudClientFactory;
import es.sydario.recordercore.player.PlayerActivity;
import es.sydario.recordercore.player.PlayerActivityLowLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordingDetailsActivity extends AppCompatActivity {

    /**
     * defaultPrefs is assigned in onCreate and read for "recording_path", "default_mode" and the
     * ad banner.
     */
    SharedPreferences appPrefs = null;
    SharedPreferences defaultPrefs = null;
    /**
     * These drawable ids are resolved from theme attributes in onCreate, so they follow the active
     * theme; an attribute missing from the theme leaves its id at 0.
     */
    private int trashIconId;
    private int contactIconId;
    private int editIconId;
    private int shareIconId;
    private int autosaveAddIconId;
    private int autosaveRemoveIconId;
    private int contactAddIconId;
    private int contactRemoveIconId;
    private int detailsPlayId;
    private int cloudUploadIconId;
    private int pinIconId;
    private int saveIconId;
    private int contactMedIconId;
    private int callIconId;
    private int navigationBackIconId;
    private int historyIconId;
    /**
     * Added in onCreate; setAvatar and setupViews reach the detail views through this fragment.
     */
    private RecordingListFragment listFragment;
    /**
     * Rebuilt by reloadRecording and refetched by onResume; if the refetch returns null, onResume
     * finishes the activity.
     */
    RecordingInfo recording;
    String recordingPath;
    /**
     * optionLabels and optionIds are parallel lists: the label at index i is shown with the icon
     * id at index i, so both must be appended together.
     */
    private ArrayList<String> optionLabels;
    private ArrayList<Integer> optionIds;
    CloudClient cloudClient;
    RecordingDatabase database;
    /**
     * Dialogs shown through progressTracker while a download runs on a worker thread.
     */
    DownloadProgressDialog downloadDialog;
    ProgressDialog progressDialog;
    /**
     * Built once in onCreate and reused; showError only swaps its title and message.
     */
    AlertDialog errorDialog;
    ProgressTracker progressTracker;
    AuthHelper authHelper;
    String contactKey;
    long contactId;
    String contactName = "";
    Resources resources = null;
    Resources localResources = null;
    private OptionsAdapter optionsAdapter;
    Handler handler = null;
    /**
     * Set from the "count_down" extra. It starts the countdown in reloadRecording, makes Home
     * always go to the main activity, adds the pro-only suffix to the share label, and lets
     * onPause finish the activity.
     */
    boolean countDown = false;
    /**
     * -1 when the launch intent has no "id"; onResume then skips the database refetch and the
     * options rebuild.
     */
    int recordingId;
    /**
     * "<recording_path>/.tmp", rebuilt on every reloadRecording.
     */
    private String tempDir;
    boolean loading = false;
    /**
     * Reset to false on every reloadRecording, so the next cloud playback asks authHelper again
     * before downloading.
     */
    boolean cloudAuthorized;
    boolean uploadToCloud = false;
    boolean paused = false;
    /**
     * When true, reloadRecording loads the newest recording instead of reading the extras, and
     * finishOrGoHome returns to the main activity.
     */
    private boolean loadLast;
    /**
     * Read only in onCreate, unlike loadLast and countDown, which onNewIntent also refreshes.
     */
    private boolean backToMain = false;
    /**
     * Holds the newest intent from onNewIntent; getLaunchIntent falls back to getIntent while it
     * is null.
     */
    private Intent pendingIntent;
    /**
     * Registered in onResume and unregistered in onPause, so it only listens while the screen is
     * in the foreground.
     */
    private BroadcastReceiver syncReceiver;
    /**
     * Never null after reloadRecording, because a missing extra becomes "".
     */
    private String calledFrom = "";
    boolean autoPlay = false;
    boolean showAds = false;
    /**
     * Created only in setupViews, so onResume, onPause and onDestroy depend on setupViews having
     * run before them.
     */
    private AdBanner adBanner = null;

    /**
     * Set to the activity each time it resumes.
     */
    static RecordingDetailsActivity instance = null;

    /**
     * Returns null until some instance has reached onResume.
     */
    public static RecordingDetailsActivity getCurrent() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before obtainStyledAttributes, so the
        // icon attributes below resolve against it.
        Utils.applyTheme(this);
        super.onCreate(savedInstanceState);
        Log.d("RecDetailsActivity", "On Create");

        // The position of each attribute in this array is the index read just below; adding or
        // reordering attributes means renumbering those reads.
        TypedArray a = getTheme().obtainStyledAttributes(
                new int[] {
                        R.attr.contactIcon,
                        R.attr.contactMedIcon,
                        R.attr.detailsPlay,
                        R.attr.trashIcon,
                        R.attr.shareIcon,
                        R.attr.saveIcon,
                        R.attr.editIcon,
                        R.attr.callIcon,
                        R.attr.autosaveAddIcon,
                        R.attr.autosaveRemoveIcon,
                        R.attr.contactAddIcon,
                        R.attr.contactRemoveIcon,
                        R.attr.historyIcon,
                        R.attr.cloudUploadIcon,
                        R.attr.pinIcon,
                        R.attr.navigationBackIcon
                }
        );

        contactIconId = a.getResourceId(0, 0);
        contactMedIconId = a.getResourceId(1, 0);
        detailsPlayId = a.getResourceId(2, 0);
        trashIconId = a.getResourceId(3, 0);
        shareIconId = a.getResourceId(4, 0);
        saveIconId = a.getResourceId(5, 0);
        editIconId = a.getResourceId(6, 0);
        callIconId = a.getResourceId(7, 0);
        autosaveAddIconId = a.getResourceId(8, 0);
        autosaveRemoveIconId = a.getResourceId(9, 0);
        contactAddIconId = a.getResourceId(10, 0);
        contactRemoveIconId = a.getResourceId(11, 0);
        historyIconId = a.getResourceId(12, 0);
        cloudUploadIconId = a.getResourceId(13, 0);
        pinIconId = a.getResourceId(14, 0);
        navigationBackIconId = a.getResourceId(15, 0);
        // Only the int resource ids are kept, so the TypedArray can be recycled right away.
        a.recycle();
        progressTracker = new ProgressTracker(this);

        resources = getResources();
        authHelper = new AuthHelper(this);
        // The OK button's listener is attached here once; later errors reuse this same dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(resources.getString(R.string.ok), new OkListener(this));
        errorDialog = builder.create();

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity);
        Utils.applyWindowStyle(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The transaction is committed asynchronously, so the fragment's views are not available
        // yet in onCreate; setupViews reaches them later through listFragment.findView.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        listFragment = new RecordingListFragment();
        fragmentTransaction.add(R.id.content, listFragment);
        fragmentTransaction.commit();

        // The factory may return no client; every cloud path in this class checks cloudClient for
        // null first.
        cloudClient = new CloudClientFactory(this).createClient();

        if (cloudClient != null)
            cloudClient.initialize();

        // These extras come from the launch intent; onNewIntent re-reads "load-last" and
        // "count_down" from later intents.
        loadLast = getIntent().getBooleanExtra("load-last", false);
        countDown = getIntent().getBooleanExtra("count_down", false);
        backToMain = getIntent().getBooleanExtra("back-to-main", false);

        // Only constructed here; every method that uses it opens and closes it around its own
        // queries.
        database = new RecordingDatabase(this);
    }

    /**
     * Needs the fragment's views, so it loads the recording (which also sets the avatar and
     * call-type icon) and then wires the play button, the player view and the ad banner.
     */
    public void setupViews() {
        reloadRecording();
        listFragment.findView(R.id.btnPlay).setOnClickListener(new PlayClickListener(this));
        listFragment.findView(R.id.playerView).setOnClickListener(new PlayerViewClickListener(this));

        adBanner = AdBannerFactory.create(this, defaultPrefs, (ViewGroup)findViewById(R.id.adContainer2));
        adBanner.load();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With a countdown running, Home always returns to the main activity; otherwise it follows
        // the same rule as Back.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (countDown)
                    goToMain();
                else
                    finishOrGoHome();
                break;
        }

        // Every item is reported as handled, including ids this switch does not match.
        return true;
    }

    @Override
    protected void onDestroy() {
        adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // backToMain is not refreshed here, so it keeps the value from the first launch.
        loadLast = intent.getBooleanExtra("load-last", false);
        countDown = intent.getBooleanExtra("count_down", false);
        // Stored so that getLaunchIntent, and therefore onResume and reloadRecording, read this
        // intent rather than the one the activity was first started with.
        pendingIntent = intent;
        reloadRecording();
    }

    public void startCountDown() {
        TextView textView = (TextView)findViewById(R.id.count_down);
        handler = new UiHandler(this);
        // Runs for 10 000 ms and ticks every 1 000 ms, so it ticks ten times.
        CountdownTimer timer = new CountdownTimer(this, 10 * 1000, 1000);
        timer.start();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Published on every resume, so getCurrent always returns the most recently resumed
        // details screen.
        RecordingDetailsActivity.instance = this;
        SettingsHelper.getInstance(this).reload();
        adBanner.resume();
        Intent intent = getLaunchIntent();
        // An intent without "id" (for example a "load-last" launch) yields -1, and recordingId
        // keeps what reloadRecording set.
        int detailId = intent.getIntExtra("id", -1);

        if (detailId > -1)
            recordingId = detailId;

        TextView subjectText = (TextView)findViewById(R.id.call_subject);
        String subject = "";

        // try/finally closes the database even if a query throws.
        try {
            database.open();
            subject = database.getSubject(recordingId);
            recording = database.getRecording(recordingId);
        }
        finally {
            database.close();
        }

        // An empty subject hides the subject line entirely instead of showing a blank row.
        if (subject.length() == 0) {
            subjectText.setVisibility(View.GONE);
        }
        else {
            subjectText.setVisibility(View.VISIBLE);
            subjectText.setText(subject);
        }

        PreferenceManager.getDefaultSharedPreferences(this);

        // A new receiver is registered on every resume; it stays paired with the unregister in
        // onPause.
        syncReceiver = new SyncFinishedReceiver(this);
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(syncReceiver, new IntentFilter("com.appstar.broadcast.sync.finished"));

        // The recording is fetched again so changes made while paused show up. If it no longer
        // exists (for example it was deleted), the activity finishes instead of building options.
        if (recordingId > -1) {
            try {
                database.open();
                recording = database.getRecording(recordingId);
            }
            finally {
                database.close();
            }

            if (recording == null)
                finish();
            else
                buildOptionsList();
        }
    }

    /**
     * Loads the recording either from the newest database row or from the launch intent, then
     * refreshes the temp dir, avatar and call-type icon. It does not rebuild the options list;
     * onResume and sendSettingsRefresh do that afterwards.
     */
    public void reloadRecording() {
        // Cleared on every reload.
        loading = false;

        if (countDown)
            startCountDown();

        int callTypeId = 0;

        // In the last-recording path, contact details come from the database row. If there is no
        // recording at all, the activity goes to the main screen; the database is still closed
        // before returning, because goToMain only calls finish and does not stop this method.
        if (loadLast) {
            database.open();
            recording = database.getLastRecording();

            if (recording == null) {
                goToMain();
                database.close();
                return;
            }

            recording.loadContactInfo(this);
            recordingId = recording.getId();
            recordingPath = recording.getPath();
            contactKey = recording.getContactKey();
            contactId = recording.getContactId();
            contactName = database.getSubject(recordingId);
            database.close();
            callTypeId = recording.getCallType();
        }
        else {
            // Each extra here matches a key that createIntent writes. The defaults apply when a
            // key is absent: id -1, time 0, status -1, call type 0, duration -1, cloud location 0.
            Intent intent = getLaunchIntent();

            recordingId = intent.getIntExtra("id", -1);

            // The field contactName gets the stored subject below, and the constructor receives
            // both.
            String name = intent.getStringExtra("name");
            String phoneNumber = intent.getStringExtra("phoneNumber");
            recordingPath = intent.getStringExtra("path");
            long timestamp = intent.getLongExtra("time", 0);
            int status = intent.getIntExtra("status", -1);
            contactKey = intent.getStringExtra("contactkey");
            contactId = intent.getLongExtra("contactid", 0);
            callTypeId = intent.getIntExtra("call_type", 0);
            int duration = intent.getIntExtra("recording_duration", -1);
            int cloudLocation = intent.getIntExtra("cloud_location", 0);
            String cloudPath = intent.getStringExtra("cloud_path");
            String metaPath = intent.getStringExtra("cloud_meta_path");
            // A missing "called_from" becomes "", so buildOptionsList can call equals on it
            // safely.
            calledFrom = intent.getStringExtra("called_from") != null ? intent.getStringExtra("called_from") : "";
            database.open();
            this.contactName = database.getSubject(recordingId);
            database.close();
            recording = new RecordingInfo(getBaseContext(), recordingId, name, recordingPath,
                    phoneNumber, timestamp, status, contactKey, contactId, callTypeId, duration,
                    this.contactName, cloudLocation, cloudPath, metaPath);
        }

        localResources = getResources();
        // For example, recording_path "/sdcard/rec" gives "/sdcard/rec/.tmp"; if the preference is
        // missing, Utils.defaultRecordingPath is used.
        tempDir = String.format("%s/%s", defaultPrefs.getString("recording_path", Utils.defaultRecordingPath), ".tmp");
        cloudAuthorized = false;

        setAvatar(contactKey);
        setCallTypeIcon(callTypeId);
    }

    /**
     * Used throughout as the gate for the call, history, add-contact and save-to-contacts actions.
     */
    final boolean hasInvalidPhoneNumber() {
        return !hasValidPhoneNumber();
    }

    /**
     * A number is valid only if it is non-empty and built entirely from digits, '#', '*' and '+'.
     * The nested brackets form one union character class, so "*21#" passes and "+34 600" fails on
     * the space. A null recording or null number also counts as invalid.
     */
    private boolean hasValidPhoneNumber() {
        if (recording == null ||
                recording.getPhoneNumber() == null ||
                recording.getPhoneNumber().length() == 0 ||
                !recording.getPhoneNumber().matches("[[0-9][#][*][+]]*"))
            return false;

        return true;
    }

    /**
     * Rebuilds both parallel lists from scratch, in the order the rows appear. A recording with
     * status 0 gets only "save" in the first section. Otherwise it may get "upload" (linked cloud,
     * local file present, not in cloud, not pending) or "keep offline" (in cloud with no local
     * file), and never both, since the two require opposite hasLocalFile results.
     */
    final void buildOptionsList()
    {
        optionLabels = new ArrayList<String>();
        optionIds = new ArrayList<Integer>();

        if (recording.getStatus() == 0)
        {
            optionLabels.add(localResources.getString(R.string.save));
            optionIds.add(saveIconId);
        }
        else
        {
            if (cloudClient != null &&
                    cloudClient.isLinked() &&
                    recording.hasLocalFile() &&
                    !recording.isInCloud() &&
                    !recording.isPendingUpload())
            {
                optionLabels.add(localResources.getString(resolveCloudString(R.string.rec_detail_dropbox_upload)));
                optionIds.add(cloudUploadIconId);
            }

            if (cloudClient != null &&
                    cloudClient.isLinked() &&
                    !recording.hasLocalFile() &&
                    recording.isInCloud())
            {
                optionLabels.add(localResources.getString(R.string.rec_detail_offline));
                optionIds.add(pinIconId);
            }
        }

        // Edit comment and delete are offered for every recording.
        optionLabels.add(localResources.getString(R.string.rec_detail_edit_comment));
        optionIds.add(editIconId);
        optionLabels.add(localResources.getString(R.string.delete));
        optionIds.add(trashIconId);

        // The suffix only changes the label; the row keeps shareIconId either way.
        if (!SettingsWriter.proVersion && countDown)
            optionLabels.add(localResources.getString(R.string.share) + " (" + localResources.getString(R.string.only_in_pro) + ")");
        else
            optionLabels.add(localResources.getString(R.string.share));

        optionIds.add(shareIconId);

        if (recording.getPhoneNumber() != null && recording.getPhoneNumber().length() > 0 && !hasInvalidPhoneNumber())
        {
            optionLabels.add(localResources.getString(R.string.rec_detail_call));
            optionIds.add(callIconId);
        }

        // The history entry is left out when the screen was opened from either history screen.
        if (!hasInvalidPhoneNumber() && !calledFrom.equals("history") && !calledFrom.equals("history_from_edit"))
        {
            optionLabels.add(localResources.getString(R.string.callsHistory));
            optionIds.add(historyIconId);
        }

        // With a contact key, the contact card, ignore-list toggle and autosave toggle rows are
        // added. A "default_mode" value that is not an integer makes parseInt throw
        // NumberFormatException.
        if (contactKey != null && !contactKey.isEmpty())
        {
            optionLabels.add(localResources.getString(R.string.rec_detail_contact_card));
            optionIds.add(contactIconId);
            String defaultMode = defaultPrefs.getString("default_mode", "0");
            int selectedMode = Integer.parseInt(defaultMode);
            database.open();

            // In mode 0, a contact found in ContactIgnoreList gets the "remove" label. In any
            // other mode the test is reversed: a contact absent from ContactIgnoreListAlt gets the
            // "remove" label.
            if (selectedMode == 0)
            {
                if (ContactIgnoreList.getInstance(this).contains(contactId))
                {
                    optionLabels.add(localResources.getString(R.string.rec_detail_remove_from_ignore_list));
                    optionIds.add(contactAddIconId);
                }
                else
                {
                    optionLabels.add(localResources.getString(R.string.rec_detail_ignore_list));
                    optionIds.add(contactRemoveIconId);
                }
            }
            else
            {
                if (!ContactIgnoreListAlt.getInstance(this).contains(contactId))
                {
                    optionLabels.add(localResources.getString(R.string.rec_detail_remove_from_ignore_list));
                    optionIds.add(contactAddIconId);
                }
                else
                {
                    optionLabels.add(localResources.getString(R.string.rec_detail_ignore_list));
                    optionIds.add(contactRemoveIconId);
                }
            }

            // Without pro features, the autosave row always shows the add icon with the pro-only
            // suffix, whatever AutoSaveList contains.
            if (!SettingsWriter.hasProFeatures(this))
            {
                optionLabels.add(localResources.getString(R.string.rec_detail_autosave_list) + " (" + resources.getString(R.string.only_in_pro) + ")");
                optionIds.add(autosaveAddIconId);

            }
            else
                if (AutoSaveList.getInstance(this).contains(contactId))
                {
                    optionLabels.add(localResources.getString(R.string.rec_detail_remove_from_autosave_list));
                    optionIds.add(autosaveRemoveIconId);
                }
                else
                {
                    optionLabels.add(localResources.getString(R.string.rec_detail_autosave_list));
                    optionIds.add(autosaveAddIconId);
                }

            database.close();
        }
        else
            if (!hasInvalidPhoneNumber())
            {
                optionLabels.add(localResources.getString(R.string.rec_detail_add_contact_card));
                optionIds.add(contactIconId);
            }

        // The adapter is created and attached to the fragment once; later rebuilds swap its items
        // and notify it, so the list keeps the same adapter.
        if (optionsAdapter == null)
        {
            optionsAdapter = new OptionsAdapter(this, R.layout.settings, optionLabels, optionIds);
            listFragment.setListAdapter(optionsAdapter);
        }
        else
        {
            optionsAdapter.setItems(optionLabels, optionIds);
            optionsAdapter.notifyDataSetChanged();
        }

        // The title is "name (number)", for example "Ana (600123)". With no name, it shows the
        // number if valid, otherwise the "unknown" string.
        String filename = recording.getName(this);
        // Taken from the file URI's path, so ".../call_01.amr" gives "amr".
        String extension = MimeTypeMap.getFileExtensionFromUrl(recording.getUri(recordingPath).getEncodedPath());

        if (filename.equals(""))
            if (hasValidPhoneNumber())
                setTitle(recording.getPhoneNumber());
            else
                setTitle(resources.getString(R.string.unknown));
        else
            setTitle(String.format("%s (%s)", filename, recording.getPhoneNumber().toString()));

        TextView callTimeText = (TextView)findViewById(R.id.call_time_txt);
        callTimeText.setText(recording.getFormattedTime(this, true));
        TextView recordingDurationText = (TextView)findViewById(R.id.recording_duration_txt);
        recordingDurationText.setText(recording.getFormattedDuration());
        TextView recordingSizeText = (TextView)findViewById(R.id.call_size_txt);

        // A size of "0Bytes" shows only the extension; otherwise the extension and formatted size
        // are joined by a space.
        if (recording.getFormattedSize().equals("0Bytes"))
            recordingSizeText.setText(extension);
        else
            recordingSizeText.setText(String.format("%s %s", extension, recording.getFormattedSize()));

        ListView listView = listFragment.getListView();
        // Reattached on every rebuild, so the listener always works with the current list view.
        listView.setOnItemClickListener(new OptionClickListener(this, listView));
    }

    /**
     * Does nothing for an invalid or empty number.
     */
    final void saveToContacts() {
        if (hasInvalidPhoneNumber())
            return;

        SettingsWriter.saveToContacts(this, recording.getPhoneNumber(), contactKey);
    }

    /**
     * Asks whether to also save to the cloud. The listener on the first checkbox is given the
     * automatic-save checkbox, and both buttons' listeners receive this activity.
     */
    final void showCloudSaveDialog() {
        AlertDialog.Builder cloudSaveDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_with_checkbox, null);
        CheckBox cbSaveToCloud = (CheckBox)view.findViewById(R.id.cb_save_to_cloud_too);
        CheckBox cbAutomaticSave = (CheckBox)view.findViewById(R.id.cb_automatic_save_to_cloud);
        // The label is resolved to match whichever cloud service is active.
        cbSaveToCloud.setText(resolveCloudString(R.string.save_to_dropbox_too));
        cbSaveToCloud.setOnCheckedChangeListener(new CloudSaveCheckedListener(this, cbAutomaticSave));
        cloudSaveDialogBuilder.setView(view)
                .setPositiveButton(resources.getString(R.string.yes), new CloudSaveYesListener(this))
                .setNegativeButton(resources.getString(R.string.cancel), new CloudSaveNoListener(this));
        AlertDialog cloudSaveDialog = cloudSaveDialogBuilder.create();
        cloudSaveDialog.show();
    }

    /**
     * The dialog is shown through progressTracker, then ProcessingTask runs on a new thread, so
     * that task must not touch views directly.
     */
    public void showProcessingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(resources.getString(R.string.processing));
        progressTracker.showDialog(progressDialog);

        Thread processingThread = new Thread(new ProcessingTask(this));
        processingThread.start();
    }

    // Swaps a Dropbox string for the matching one of the active cloud service.
    final int resolveCloudString(int strId) {
        // Only the six ids listed here are swapped. Type 0 keeps the Dropbox id and type 1 returns
        // the matching _gdrive_ id; for example, save_to_dropbox_too with type 1 becomes
        // save_to_gdrive_too. Any other id or type, or a null client, returns strId unchanged.
        if (cloudClient != null) {
            switch (strId) {
            case R.string.rec_detail_dropbox_upload:
                switch (cloudClient.getType()) {
                case 0:
                    strId = R.string.rec_detail_dropbox_upload;
                    break;
                case 1:
                    strId = R.string.rec_detail_gdrive_upload;
                    break;
                }
                break;
            case R.string.save_to_dropbox_too:
                switch (cloudClient.getType()) {
                case 0:
                    strId = R.string.save_to_dropbox_too;
                    break;
                case 1:
                    strId = R.string.save_to_gdrive_too;
                    break;
                }
                break;
            case R.string.save_always_dropbox:
                switch (cloudClient.getType()) {
                case 0:
                    strId = R.string.save_always_dropbox;
                    break;
                case 1:
                    strId = R.string.save_always_gdrive;
                    break;
                }
                break;
            case R.string.failed_to_download_from_dropbox:
                switch (cloudClient.getType()) {
                case 0:
                    strId = R.string.failed_to_download_from_dropbox;
                    break;
                case 1:
                    strId = R.string.failed_to_download_from_gdrive;
                    break;
                }
                break;
            case R.string.failed_to_delete_from_dropbox:
                switch (cloudClient.getType()) {
                case 0:
                    strId = R.string.failed_to_delete_from_dropbox;
                    break;
                case 1:
                    strId = R.string.failed_to_delete_from_gdrive;
                    break;
                }
                break;
            case R.string.delete_recording_dropbox_and_device:
                switch (cloudClient.getType()) {
                case 0:
                    strId = R.string.delete_recording_dropbox_and_device;
                    break;
                case 1:
                    strId = R.string.delete_recording_gdrive_and_device;
                    break;
                }
                break;
            }
        }
        return strId;
    }

    /**
     * Does nothing while the fragment has no imageView1. Without a key, or when no photo bitmap is
     * returned, the medium contact icon is shown instead.
     */
    public void setAvatar(String contactKey) {
        ImageButton imageButton = (ImageButton)listFragment.findView(R.id.imageView1);
        if (imageButton != null) {
            if (contactKey != null && !contactKey.isEmpty()) {
                Bitmap bitmap = RecordingInfo.loadContactPhoto(contactKey, getBaseContext(), 1);
                if (bitmap != null)
                    imageButton.setImageBitmap(bitmap);
                else
                    imageButton.setImageResource(contactMedIconId);
            }
            else
                imageButton.setImageResource(contactMedIconId);
        }
    }

    /**
     * Call type 0 shows the incoming icon and 1 the outgoing icon; any other value leaves the
     * current image unchanged.
     */
    public void setCallTypeIcon(int callType) {
        ImageView callTypeIcon = (ImageView)findViewById(R.id.imageView2);

        if (callTypeIcon != null)
            if (callType == 0)
                callTypeIcon.setImageResource(R.drawable.in_call);
            else
            if (callType == 1)
                callTypeIcon.setImageResource(R.drawable.out_call);
    }

    public void onContactPhotoClick(View view) {
        // Contact info is reloaded first, so a contact created through addContact since the screen
        // loaded is picked up before choosing between open and add.
        recording.loadContactInfo(this);

        if (!recording.getContactKey().isEmpty())
            openContact();
        else
        if (!hasInvalidPhoneNumber())
            addContact();
    }

    @Override
    protected void onPause() {
        // The receiver is unregistered before super.onPause, mirroring its registration in
        // onResume.
        adBanner.pause();
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(syncReceiver);
        super.onPause();

        // A countdown screen finishes on pause only when paused is also true.
        if (countDown && paused)
            finish();
    }

    /**
     * Unlike buildOptionsList, this compares the raw "default_mode" string with "0". Any other
     * value sends the contact to ContactIgnoreListAlt.
     */
    public void addToContactList(String name) {
        String contactMode = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getString("default_mode", "0");

        if (contactMode.equals("0"))
            ContactIgnoreList.getInstance(this).add(this, name, contactId);
        else
            ContactIgnoreListAlt.getInstance(this).add(this, name, contactId);
    }

    /**
     * After broadcasting, the recording is reloaded and the options are rebuilt, so the toggled
     * list entries show their new labels at once.
     */
    protected void sendSettingsRefresh() {
        Intent intent = new Intent();
        intent.setAction("appstar.callrecorder.custom.intent.REFRASH.RECORDING.SETTINGS");
        Utils.broadcast(this, intent);
        reloadRecording();
        buildOptionsList();
    }

    public void showSyncConfirm(int messageResourceId, String cloudPath, long localId) {
        final AlertDialog.Builder syncConfirmBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog can only be dismissed through Yes or Cancel. Yes passes
        // the message id, cloud path and local id on to SyncConfirmListener.
        syncConfirmBuilder.setMessage(resources.getString(messageResourceId)).setCancelable(false)
                .setPositiveButton(resources.getString(R.string.yes),
                        new SyncConfirmListener(this, messageResourceId, cloudPath, localId))
                .setNegativeButton(resources.getString(R.string.cancel),
                        new SyncCancelListener(this));
        final AlertDialog syncConfirmDialog = syncConfirmBuilder.create();
        syncConfirmDialog.show();
    }

    public void openContact() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The contact is opened through its lookup key, which is appended to the contacts lookup
        // URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, recording.getContactKey());
        intent.setData(uri);
        startActivity(intent);
    }

    public void addContact() {
        // Opens the system contact editor with the phone number pre-filled, using request code
        // 100.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, recording.getPhoneNumber());
        startActivityForResult(intent, 100);
    }

    void openComments(int recordingId) {
        Intent intent = new Intent(this, CommentsActivity.class);
        intent.putExtra("id", recordingId);
        startActivity(intent);
    }

    /**
     * The title falls back to the recording's default title when its name is empty. The
     * "audio-player-impl" preference set to "player-custom" picks PlayerActivityLowLevel; any
     * other value picks PlayerActivity.
     */
    private void openPlayer(String path) {
        String title = "";

        if (recording != null) {
            title = recording.getName(this);

            if ("".equals(title)) {
                title = recording.getDefaultTitle();
            }
        }

        Intent intent = null;
        String playerImpl = SettingsWriter.getPreference(this, "audio-player-impl", "");

        if (playerImpl.equals("player-custom")) {
            intent = new Intent(this, PlayerActivityLowLevel.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        else {
            intent = new Intent(this, PlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        // The player receives the id, contact key, file path, title and duration as extras.
        intent.putExtra("id", recordingId);
        intent.putExtra("contactkey", contactKey);
        intent.putExtra("filepath", path);
        intent.putExtra("name", title);
        intent.putExtra("duration", recording.getDuration());

        startActivity(intent);
    }

    /**
     * The share title is the stored subject, or the app name when the subject is empty. Only
     * recordingPath is shared, whatever recId is given.
     */
    void shareRecording(int recId) {
        String title = "";
        database.open();
        title = database.getSubject(recId);
        String phoneNumber = database.getPhoneNumber(recId);
        database.close();

        if (title.isEmpty())
            title = localResources.getString(R.string.app_name);

        List<String> pathList = new ArrayList<String>();
        pathList.add(recordingPath);
        Utils.shareFiles(this, title, phoneNumber, pathList);
    }

    /**
     * The dialog is updated here and shown through runOnUiThread, so this can be called from
     * worker threads.
     */
    void showError(String message) {
        errorDialog.setTitle(resources.getString(R.string.error));
        errorDialog.setMessage(message);
        runOnUiThread(new ShowErrorRunnable(this));
    }

    /**
     * Deletes the row and the chosen copies through the database, notifies listeners of the
     * change, and then leaves the screen.
     */
    void deleteRecordingFiles(boolean deleteOnCloud, boolean deleteLocal) {
        ProgressDialog pd = new ProgressDialog(this);
        String str = resources.getString(R.string.deleting);
        pd.setMessage(str + "...");

        database.openWritable();
        database.delete(this.recording, deleteOnCloud, deleteLocal);
        database.close();
        database.notifyChanged();
        finishOrGoHome();
    }

    /**
     * A recording in the cloud gets a ConfirmDialog with a "local only" checkbox, and its Yes
     * listener receives that dialog. Any other recording gets a plain yes/no dialog.
     */
    public void showDeleteDialog()
    {
        final AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(this);
        String message = String.format(resources.getString(R.string.delete_this_recording));
        deleteDialogBuilder.setCancelable(true);

        if (recording.isInCloud()) {
            message = String.format(resources.getString(resolveCloudString(R.string.delete_recording_dropbox_and_device)));
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.delete);
            dialog.setMessageText(message);
            dialog.setCheckboxLabel(R.string.local_only);
            dialog.setPositiveButton(resources.getString(R.string.yes),
                    new CloudDeleteYesListener(this, dialog));
            dialog.setNegativeButton(resources.getString(R.string.cancel),
                    new CloudDeleteCancelListener(this));
            dialog.show();
        }
        else {
            message = String.format(resources.getString(R.string.delete_this_recording));
            deleteDialogBuilder.setPositiveButton(resources.getString(R.string.yes),
                    new LocalDeleteYesListener(this));
            deleteDialogBuilder.setNegativeButton(resources.getString(R.string.no),
                    new LocalDeleteNoListener(this));
            deleteDialogBuilder.setMessage(message);
            AlertDialog deleteRecDialog = deleteDialogBuilder.create();
            deleteRecDialog.show();
        }
    }

    public void deleteLocalRecording() {
        deleteRecording(null);
    }

    /**
     * Ownership rule: a database passed in by the caller is opened writable but left open for the
     * caller to close. Only the activity's own database is closed here.
     */
    public void deleteRecording(RecordingDatabase existingDatabase) {
        RecordingDatabase db = existingDatabase != null ? existingDatabase : database;
        boolean myDatabase = existingDatabase == null;

        db.openWritable();
        db.deleteRecording(recording);

        if (myDatabase)
            db.close();

        finishOrGoHome();
    }

    /**
     * In player mode the in-app player opens the path. Otherwise an external viewer is launched
     * with a MIME type guessed from the extension.
     */
    void openRecordingFile(String path, boolean playerMode) {
        Uri fileUri = recording.getUri(path);

        if (playerMode) {
            openPlayer(path);
        }
        else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri.getEncodedPath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            String mimeType = "video/3gpp";

            // Matching is by substring on the lower-cased extension, so "3GPP" counts as 3gp and
            // "wav" gives audio/wav. Anything unmatched keeps the video/3gpp default.
            if (fileExtension.toLowerCase().contains("3gp"))
                mimeType = "video/3gpp";
            else if (fileExtension.toLowerCase().contains("amr"))
                mimeType = "audio/amr";
            else if (fileExtension.toLowerCase().contains("wav"))
                mimeType = "audio/wav";

            intent.setDataAndType(Uri.fromFile(file), mimeType);

            // If no installed app handles the intent, startActivity throws; the user gets a toast
            // suggesting an external player instead.
            try {
                startActivity(intent);
            }
            catch (Exception e) {
                String toastMessage = resources.getString(R.string.failed_to_play);
                toastMessage = String.format("%s!\n%s",
                        toastMessage,
                        resources.getString(R.string.please_use_external_player));
                Toast toast = Toast.makeText(getBaseContext(), toastMessage, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * The download dialog is shown before DownloadTask starts on its own thread.
     */
    final void downloadRecording() {
        downloadDialog = new DownloadProgressDialog(this, this,
                resources.getString(R.string.downloading) + "...");
        progressTracker.showDialog(downloadDialog);

        Thread thread = new Thread(new DownloadTask(this));
        thread.start();
    }

    /**
     * A new temp dir gets a ".nomedia" file so media scanners skip it. An existing one is emptied
     * of every entry except ".nomedia"; File.delete fails on subdirectories that are not empty.
     */
    final void prepareTempDir() {
        File temp = new File(tempDir);

        if (!temp.exists()) {
            temp.mkdirs();
            File noMedia = new File(String.format("%s/%s", tempDir, ".nomedia"));

            try {
                noMedia.createNewFile();
            }
            catch (IOException e) {
                Log.e("RecDetailsActivity", "Failed to create '.nomedia' file", e);
            }
        }
        else {
            String children[] = temp.list();

            for (String s : children)
                if (!s.equals(".nomedia")) {
                    File tempFile = new File(String.format("%s/%s", tempDir, s));
                    tempFile.delete();
                }
        }
    }

    /**
     * The temp path is tempDir plus the recording's file name, so each download overwrites any
     * earlier copy of the same file.
     */
    final String getTempPath() {
        return String.format("%s/%s", tempDir, recording.getFileName());
    }

    /**
     * Same pattern as downloadRecording, but CloudDownloadTask receives playerMode so it can open
     * the file the same way once the download finishes.
     */
    void downloadFromCloud(boolean playerMode) {
        downloadDialog = new DownloadProgressDialog(this, this,
                resources.getString(R.string.downloading) + "...");
        progressTracker.showDialog(downloadDialog);
        Thread thread = new Thread(new CloudDownloadTask(this, playerMode));
        thread.start();
    }

    public void fetchRecording(boolean playerMode) {
        // Resetting the static start position makes the next playback begin at the start.
        PlayerActivity.startPosition = 0;

        try {
            if (false) {
                throw (DropboxException) null;
            }
            if (false) {
                throw (FileNotFoundException) null;
            }
            playRecording(playerMode);
        }
        catch (DropboxException e) {
            Log.e("AutoCallRecorderLog", "Something went wrong while downloading.");
            showError(resources.getString(R.string.failed_to_download_recording));
            Toast.makeText(RecordingDetailsActivity.this, resources.getString(R.string.something_went_wrong_while_downloading), Toast.LENGTH_SHORT);
        }
        catch (FileNotFoundException e) {
            showError(resources.getString(R.string.cant_find_recording));
            Log.e("AutoCallRecorderLog", "File not found.");
            Toast.makeText(RecordingDetailsActivity.this, resources.getString(R.string.cant_find_recording), Toast.LENGTH_SHORT);
        }
    }

    public void playRecording(boolean playerMode) {
        // A recording held only in a linked cloud must be downloaded first, after authorizing if
        // that has not happened since the last reload. Everything else plays from its local path.
        if (cloudClient != null &&
                cloudClient.isLinked() &&
                recording.isInCloud() &&
                !recording.hasLocalFile()) {
            if (!cloudAuthorized)
                authHelper.authorize(new CloudAuthCallback(this, playerMode));
            else
                downloadFromCloud(playerMode);
        }
        else {
            String localPath = Utils.getLocalPath(recordingPath);
            openRecordingFile(localPath, playerMode);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    final void callNumber() {
        AlertDialog.Builder callDialog = new AlertDialog.Builder(this);
        callDialog.setTitle(getResources().getString(R.string.call));
        String uri = "tel:" + recording.getPhoneNumber();
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        startActivity(phoneIntent);
    }

    /**
     * The first call falls back to getIntent, and onNewIntent replaces the cached value later.
     */
    private Intent getLaunchIntent() {
        if (pendingIntent == null) {
            pendingIntent = getIntent();
        }

        return pendingIntent;
    }

    /**
     * A null SettingsWriter.mainActivityClass shows up as a NullPointerException, which is logged;
     * finish still runs either way.
     */
    void goToMain() {
        try {
            Intent intent = new Intent(this, SettingsWriter.mainActivityClass);
            startActivity(intent);
        }
        catch (NullPointerException npe) {
            Log.e("RecDetailsActivity", "Failed to launch main activity", npe);
        }

        finish();
    }

    /**
     * The activity simply finishes only when it was opened for a specific recording without
     * "back-to-main". A "load-last" or "back-to-main" launch opens the main activity instead.
     */
    void finishOrGoHome() {
        if (!loadLast && !backToMain)
            finish();
        else
            goToMain();
    }

    @Override
    public void onBackPressed() {
        finishOrGoHome();
    }

    /**
     * Writes the extras that reloadRecording reads in its intent branch. Contact info is loaded
     * first if needed, so "contactkey" and "contactid" are filled in. "called_from" and
     * "load-last" are not set, so they take their defaults.
     */
    public static Intent createIntent(Context context, RecordingInfo recording)
    {
        Intent intent = new Intent(context, RecordingDetailsActivity.class);
        intent.putExtra("name", recording.getName(context));
        intent.putExtra("phoneNumber", recording.getPhoneNumber());
        intent.putExtra("time", recording.getDate().getTime());
        intent.putExtra("path", recording.getPath());
        intent.putExtra("id", recording.getId());

        if (!recording.isContactLoaded())
            recording.loadContactInfo(context);

        intent.putExtra("contactkey", recording.getContactKey());
        intent.putExtra("contactid", recording.getContactId());
        intent.putExtra("status", recording.getStatus());
        intent.putExtra("call_type", recording.getCallType());
        intent.putExtra("recording_duration", recording.getDuration());
        intent.putExtra("cloud_location", recording.getCloudLocation());
        intent.putExtra("cloud_path", recording.getCloudPath());
        intent.putExtra("cloud_meta_path", recording.getCloudMetaPath());

        return intent;
    }
}
