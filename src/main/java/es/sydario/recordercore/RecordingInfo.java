/*
 * Holds the values of one recording row as RecordingDatabase reads them, plus contact details
 * looked up lazily. The first time getName meets an empty name it runs the contacts-provider
 * lookup, and the lookup marks itself done first, so getName never repeats it. The other methods
 * build display text (title, time, duration, size) and file or cloud state from the stored path
 * and codes.
 */
package es.sydario.recordercore;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateFormat;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

/**
 * One recording: its file, call and cloud state, with the values of RecordingDatabase's schema.
 */
public class RecordingInfo {
    private final int id;
    private String name;
    private final String path;
    private final String phoneNumber;
    private final long timestamp;
    private final int status;
    /**
     * null when read from the database, "" after a lookup with no match, and otherwise the
     * contact's lookup key.
     */
    private String contactKey;
    /**
     * 0 until a lookup matches a contact.
     */
    private long contactId;
    private final int callType;
    private final int duration;
    private final String subject;
    /**
     * Schema codes: 0 device only, 1 in the cloud, 2 pending upload.
     */
    private final int cloudLocation;
    private final String cloudPath;
    private final String cloudMetaPath;
    /**
     * Set by loadContactInfo even when the lookup finds nothing, so getName does not repeat a
     * failed lookup.
     */
    private boolean contactLoaded = false;

    public RecordingInfo(Context context, int id, String name, String path, String phoneNumber,
                         long timestamp, int status, String contactKey, long contactId, int callType,
                         int duration, String subject, int cloudLocation, String cloudPath,
                         String cloudMetaPath) {
        this.id = id;
        // Null becomes "" so that getName can test isEmpty without a null check.
        this.name = name != null ? name : "";
        this.path = path;
        this.phoneNumber = phoneNumber;
        this.timestamp = timestamp;
        this.status = status;
        this.contactKey = contactKey;
        this.contactId = contactId;
        this.callType = callType;
        this.duration = duration;
        this.subject = subject;
        this.cloudLocation = cloudLocation;
        this.cloudPath = cloudPath;
        this.cloudMetaPath = cloudMetaPath;
    }

    /**
     * Looks the number up in the contacts provider. Without a match the key becomes "" and the
     * name stays as it was.
     */
    public void loadContactInfo(Context context) {
        // Marked as loaded before any early return, so an empty number or a failed query still
        // counts as done.
        contactKey = "";
        contactLoaded = true;

        if (phoneNumber == null || phoneNumber.isEmpty())
            return;

        // The number is URI-encoded into the phone-lookup filter path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[] {
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.LOOKUP_KEY,
                ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

        // A content resolver query can return null, for example when the provider is unavailable.
        if (cursor == null)
            return;

        try {
            // Only the first matching contact is used; without a match, name and contactId keep
            // their values.
            if (cursor.moveToFirst()) {
                contactId = cursor.getLong(0);
                contactKey = cursor.getString(1);
                name = cursor.getString(2);
            }
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Returns null when the key resolves to no contact or the contact has no photo.
     */
    public static Bitmap loadContactPhoto(String contactKey, Context context, int size) {
        Uri uri = ContactsContract.Contacts.lookupContact(context.getContentResolver(),
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contactKey));

        if (uri == null)
            return null;

        // A size above 0 asks for the large photo where the contact has one.
        InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(), uri, size > 0);
        // decodeStream also returns null when the data cannot be decoded.
        return stream != null ? BitmapFactory.decodeStream(stream) : null;
    }

    public int getId() { return id; }
    public String getPath() { return path; }
    public String getPhoneNumber() { return phoneNumber; }
    public int getStatus() { return status; }
    public String getContactKey() { return contactKey; }
    public long getContactId() { return contactId; }
    public int getCallType() { return callType; }
    public int getDuration() { return duration; }
    public int getCloudLocation() { return cloudLocation; }
    public String getCloudPath() { return cloudPath; }
    public String getCloudMetaPath() { return cloudMetaPath; }
    public boolean isContactLoaded() { return contactLoaded; }
    public Date getDate() { return new Date(timestamp); }

    public String getName(Context context) {
        // A name stored with the recording is returned as it is; the lookup only fills an empty
        // one.
        if (name.isEmpty() && !contactLoaded)
            loadContactInfo(context);

        return name;
    }

    public String getDefaultTitle() {
        // Falls back to the file name, such as "call_1.amr", when there is no number.
        return phoneNumber != null && !phoneNumber.isEmpty() ? phoneNumber : getFileName();
    }

    public Uri getUri(String filePath) {
        return Uri.fromFile(new File(filePath));
    }

    public String getFileName() {
        return new File(path).getName();
    }

    public boolean hasLocalFile() {
        // False for a null path, a missing file or a directory.
        return path != null && new File(path).isFile();
    }

    public boolean isInCloud() {
        // Only code 1 counts; a pending upload (2) is not treated as in the cloud.
        return cloudLocation == 1;
    }

    public boolean isPendingUpload() {
        return cloudLocation == 2;
    }

    public String getFormattedTime(Context context, boolean withDate) {
        String time = DateFormat.getTimeFormat(context).format(getDate());
        // With the date, gives the locale's date, a space, then the time.
        return withDate ? DateFormat.getDateFormat(context).format(getDate()) + " " + time : time;
    }

    public String getFormattedDuration() {
        // Negative durations are shown as 0.
        return Utils.format(Math.max(duration, 0));
    }

    public String getFormattedSize() {
        // File.length returns 0 for a missing file, so a missing recording shows "0Bytes".
        long size = path != null ? new File(path).length() : 0;

        if (size < 1024)
            return size + "Bytes";

        // Integer division truncates: 1536 bytes gives "1KB".
        if (size < 1024 * 1024)
            return size / 1024 + "KB";

        // 3145728 bytes gives "3.0MB"; the format uses the default locale, so the decimal mark may
        // be a comma.
        return String.format("%.1fMB", size / (1024.0 * 1024.0));
    }
}
