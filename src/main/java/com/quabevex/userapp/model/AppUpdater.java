/*
 * Checks a server for a newer release and, if one is offered, asks the user, downloads the package
 * with DownloadManager and opens it for install. start() runs doInBackground on the thread pool to
 * fetch JSON, and onPostExecute parses it into UpdateInfo and compares versions before showing the
 * dialog. The positive button calls postUpgrade, which stores the download id in mDownloadId and
 * in the activity's preferences and registers mCompleteListener. When the matching completion
 * broadcast arrives, installApp checks the file's signature before launching it, and the owning
 * activity should call release() to drop the receiver.
 */
package com.quabevex.userapp.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.quabevex.userapp.R;
import com.quabevex.userapp.utils.Https;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater extends AsyncTask<Void, Void, String> {

    private static final String HOST = "https://www.appvendor.example";
    private static final String APP_TYPE = "5";
    private static final String URL = "/mis/api/v1/softWare/update/%s/%s";

    /**
     * Values of the "message" field: 0 means no update, 1 lets the user decline, 2 closes the
     * activity whichever button is pressed.
     */
    private static final int UPDATE_NONE = 0;
    private static final int UPDATE_OPTION = 1;
    private static final int UPDATE_FORCE = 2;
    public Activity mActivity;

    /**
     * Stays -1 until a download is queued; the completion receiver acts only on a broadcast
     * carrying this exact id.
     */
    private long mDownloadId = -1;

    /**
     * The local file DownloadManager is asked to write in postUpgrade, kept so installApp can
     * check its signature.
     */
    private File mDownloadFile;

    private BroadcastReceiver mCompleteListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // downloading finished maybe success or failure
            // check download manager for download id
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Long.MAX_VALUE);

            if (mDownloadId == id) {
                // install the app
                installApp(mDownloadId);
            }
        }
    };

    public void release() {
        try {
            // release receiver
            mActivity.unregisterReceiver(mCompleteListener);

        } catch (Exception e) {
            // maybe throw Receiver not register exception
        }
    }

    public AppUpdater(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The first placeholder takes the installed version name and the second takes APP_TYPE.
        String url =  HOST + String.format(URL, getVersion(mActivity), APP_TYPE);
        return Https.get(url);
    }

    @Override
    protected void onPostExecute(String s) {
        // Parse and comparison errors are only printed, so a bad or empty response simply shows no
        // dialog.
        try {
            final UpdateInfo info = new UpdateInfo(s);
            String version = getVersion(mActivity);
            // do upgrade when current version < target version
            if (info.message != UPDATE_NONE && compareVersion(version, info.version) < 0) {
                showUpdateDlg(info);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showUpdateDlg(final UpdateInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final boolean force = info.message == UPDATE_FORCE;
        String msg = mActivity.getString(force ? R.string.upgrade_force : R.string.upgrade_option);
        builder.setMessage(msg)
                .setTitle(R.string.upgrade_title)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (force) {
                            mActivity.finish();
                        }
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postUpgrade(info.filePath);
                        if (force) {
                            mActivity.finish();
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void postUpgrade(String filePath) {

        SharedPreferences share = mActivity.getPreferences(Context.MODE_PRIVATE);

        DownloadManager dm = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(filePath));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setTitle(mActivity.getString(R.string.app_name));

        // destination path for the apk in the app's own downloads directory
        String name = filePath.substring(filePath.lastIndexOf('/') + 1);
        request.setDestinationInExternalFilesDir(mActivity, Environment.DIRECTORY_DOWNLOADS, name);
        mDownloadFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);

        // The id is set before the receiver is registered, so every broadcast it gets is compared
        // with the queued download.
        mDownloadId = dm.enqueue(request);

        share.edit().putLong("DL_KEY", mDownloadId).commit();

        mActivity.registerReceiver(mCompleteListener,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        Toast.makeText(mActivity, R.string.upgrade_download_schedual,
                Toast.LENGTH_SHORT).show();
    }

    public static String getVersion(Context context) {
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo =pm.getPackageInfo(context.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "1.0";
        }
        return version;
    }

    /**
     * Compares dotted versions part by part, as numbers where both parts are digits, so "1.9" is
     * below "1.10". A missing part counts as "0".
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            // Parts that are not both 1 to 18 digits, which always fit in a long, compare as
            // strings: "1.2.beta" against "1.2.3" compares "beta" with "3" and returns positive
            // because 'b' sorts after '3'.
            int diff = p.matches("\\d{1,18}") && q.matches("\\d{1,18}")
                    ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    public void start() {
        // The thread pool executor lets this check run alongside other AsyncTasks instead of
        // queueing behind them on the serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void installApp(long id) {
        try {
            SharedPreferences share = mActivity.getPreferences(Context.MODE_PRIVATE);
            // The stored "DL_KEY" is cleared before any check, so it is reset whether the file is
            // later accepted or rejected.
            share.edit().putLong("DL_KEY", -1).commit();

            if (mDownloadFile == null || !hasSameSignature(mDownloadFile.getAbsolutePath())) {
                return;
            }

            DownloadManager dm = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            // getUriForDownloadedFile gives the content URI of the finished download, which
            // ACTION_VIEW opens with the APK MIME type.
            Uri downloadFile = dm.getUriForDownloadedFile(id);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(downloadFile, "application/vnd.android.package-archive");
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasSameSignature(String apkPath) {
        try {
            PackageManager pm = mActivity.getPackageManager();
            // The archive is accepted only if it has this app's package name and a non-empty
            // signature set equal, element by element and in order, to the installed app's.
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !mActivity.getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] own = installed.signatures;
            return own != null && Arrays.equals(own, archive.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private class UpdateInfo {

        int message;
        String version;
        String filePath;

        /**
         * Missing fields default to 0 or the empty string through optInt and optString, and a
         * missing message therefore means no update; text that is not a JSON object throws
         * JSONException.
         */
        public UpdateInfo(String resp) throws JSONException {

            JSONObject object = new JSONObject(resp);
            message = object.optInt("message");
            version = object.optString("version");
            filePath = object.optString("filePath");
        }
    }
}
