/*
 * Ties an AppUpdater to this activity's lifetime: it is created with this activity and started in
 * onCreate, then released in onDestroy before the superclass teardown runs.
 */
package com.quabevex.userapp;

import android.app.Activity;
import android.os.Bundle;

import com.quabevex.userapp.model.AppUpdater;

/**
 * The launcher: checks for a newer build while it lives.
 */
public class MainActivity extends Activity {

    private AppUpdater mUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpdater = new AppUpdater(this);
        mUpdater.start();
    }

    @Override
    protected void onDestroy() {
        mUpdater.release();
        super.onDestroy();
    }
}
