/*
 * Tests AppUpdater as MainActivity drives it under Robolectric, with UpdateServer acting as the
 * HTTPS proxy. AsyncTasks run inline and the main looper is idled after each step, so dialogs,
 * toasts and receivers are in place before assertions run. The cases are an optional update that
 * schedules a DownloadManager request and keeps a completion receiver until destroy, a forced
 * update closed on No, no dialog when up to date or unreachable, numeric version parts, and
 * completion broadcasts for the kept id or another.
 */
package com.quabevex.userapp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import appvendor.UpdateServer;
import com.quabevex.userapp.MainActivity;
import com.quabevex.userapp.R;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The update check and download as MainActivity starts them, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    private static final String APK = "http://www.appvendor.example/apk/user-2.0.apk";
    /**
     * Template of DownloadManager's completion broadcast, used to ask whether a matching receiver
     * is registered.
     */
    private static final Intent COMPLETE = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    private ServerSocket server;

    @Before
    public void runTasksInline() {
        // Runs every AsyncTask inline, so the update check finishes inside setup() and no polling
        // is needed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() throws Exception {
        // Closing the proxy also stops the HTTPS server behind it; each test must call
        // startAgainst first, or server is null here.
        server.close();
    }

    /** Starts MainActivity, the app at version 1.0, against a server holding the given release. */
    private ActivityController<MainActivity> startAgainst(String version, boolean forced) throws Exception {
        server = UpdateServer.start(0, "5", version, forced, APK);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs what the finished check posted, so any dialog exists by the time this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void optionalUpdateDownloadsOnYesUntilDestroyed() throws Exception {
        ActivityController<MainActivity> controller = startAgainst("2.0", false);
        MainActivity activity = controller.get();
        assertEquals(activity.getString(R.string.upgrade_option), shownMessage());

        click(DialogInterface.BUTTON_POSITIVE);
        // The download id is kept in the activity's private preferences under DL_KEY; -1 here
        // stands for an absent key.
        long id = activity.getPreferences(Context.MODE_PRIVATE).getLong("DL_KEY", -1);
        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        assertEquals(Uri.parse(APK), shadowOf(shadowOf(dm).getRequest(id)).getUri());
        assertEquals(activity.getString(R.string.upgrade_download_schedual), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(COMPLETE));

        // destroy runs onDestroy and with it AppUpdater.release, after which the completion
        // receiver must be gone.
        controller.destroy();
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(COMPLETE));
    }

    @Test
    public void forcedUpdateClosesTheActivityOnNo() throws Exception {
        MainActivity activity = startAgainst("2.0", true).get();
        assertEquals(activity.getString(R.string.upgrade_force), shownMessage());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noDialogWhenUpToDateOrServerUnreachable() throws Exception {
        startAgainst("1.0", false);
        assertNull(ShadowAlertDialog.getLatestDialog());
        // With both the proxy and the server closed, the second start's request cannot connect,
        // and that start also shows no dialog.
        server.close();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void versionPartsCompareAsNumbers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionName = "1.9";
        // As text, 1.9 sorts after 1.10, but part by part 9 < 10, so the offered 1.10 is newer and
        // one dialog shows.
        startAgainst("1.10", false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        server.close();
        installed.versionName = "1.10";
        // Shown dialogs add up within a test, so a count still at 1 means the offered 1.9, which
        // is older than 1.10 part by part, showed nothing.
        startAgainst("1.9", false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void onlyTheKeptDownloadIsCheckedAndAnUnsignedFileIsNotInstalled() throws Exception {
        MainActivity activity = startAgainst("2.0", false).get();
        click(DialogInterface.BUTTON_POSITIVE);
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        long id = prefs.getLong("DL_KEY", -1);

        // A completion for a different id, here id + 1, is ignored, and the kept id stays.
        activity.sendBroadcast(new Intent(COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, prefs.getLong("DL_KEY", -1));

        activity.sendBroadcast(new Intent(COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // The default here is 0, so reading -1 shows the key was rewritten to -1 rather than
        // removed.
        assertEquals(-1, prefs.getLong("DL_KEY", 0));
        // No activity is started for the finished file, so nothing is installed.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
