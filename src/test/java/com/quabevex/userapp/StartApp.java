/*
 * Runs MainActivity under Robolectric with UpdateServer as its HTTPS proxy. It then prints the app
 * name and version, the server's release, and the latest dialog's title, message and button
 * labels, and it asserts nothing.
 */
package com.quabevex.userapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;

import appvendor.UpdateServer;
import com.quabevex.userapp.model.AppUpdater;

import java.net.ServerSocket;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app where Robolectric is the Android host, against the update server stand-in holding
 * the release given as -Drelease="VERSION optional|forced", and prints what the screen shows.
 * Not part of the test run: mvn -q test -Dtest=StartApp -Drelease="2.0 optional"
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The property is split on spaces into version and mode, so both parts must be present or
        // release[1] throws; any mode other than forced counts as optional.
        String[] release = System.getProperty("release", "2.0 optional").split(" ");
        String apk = "http://www.appvendor.example/apk/user-" + release[0] + ".apk";
        ServerSocket server = UpdateServer.start(0, "5", release[0], "forced".equals(release[1]), apk);
        // With this proxy set, the app's HTTPS request is tunnelled to UpdateServer whatever host
        // it names.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Unlike AppUpdaterTest, tasks here run on AsyncTask's real pool, so this polls until the
        // first task completes and takes that task to be the update check.
        while (pool.getCompletedTaskCount() == 0) {
            Thread.sleep(50);
        }
        // Idling then runs what that task posted to the main thread, such as showing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        server.close();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("== " + activity.getString(R.string.app_name) + " " + AppUpdater.getVersion(activity)
                + ", server release " + release[0] + " " + release[1]);
        if (dialog == null) {
            System.out.println("== no update dialog");
        } else {
            System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage()
                    + " | [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] ["
                    + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        }
    }
}
