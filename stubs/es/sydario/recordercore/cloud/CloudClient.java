package es.sydario.recordercore.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the Dropbox (type 0) and Google Drive (type 1) clients, which can't be had here.
 * The cloud is a folder on this machine, named by the setting cloud-folder (the app's files
 * folder "cloud" by default); the client is linked once the setting cloud-account holds an
 * account. Cloud paths are relative to that folder.
 */
public class CloudClient {
    private final Context context;
    private final int type;
    private File folder;
    private String account = "";

    public CloudClient(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void initialize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        folder = new File(prefs.getString("cloud-folder", new File(context.getFilesDir(), "cloud").getPath()));
        account = prefs.getString("cloud-account", "");
    }

    public boolean isLinked() {
        return !account.isEmpty();
    }

    public int getType() {
        return type;
    }

    public void upload(String localPath, String cloudPath) throws IOException {
        copy(new File(localPath), new File(folder, cloudPath));
    }

    public void download(String cloudPath, String localPath) throws IOException {
        copy(new File(folder, cloudPath), new File(localPath));
    }

    public void delete(String cloudPath) throws IOException {
        Files.delete(new File(folder, cloudPath).toPath());
    }

    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
