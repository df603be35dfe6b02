/*
 * Checks that LocalStore values written through one activity are read back through another, and
 * that a key never written returns each getter's default.
 */
package com.quabevex.userapp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Test
    public void valuesSetInOneActivityAreReadBackInAnyOther() {
        Activity one = Robolectric.setupActivity(Activity.class);
        Activity other = Robolectric.setupActivity(Activity.class);
        LocalStore.setString(one, LocalStore.KEY_HOST_ENTRY, "http://host.example");
        LocalStore.setBoolean(one, LocalStore.KEY_FIRST_STARUP_FLAG, true);

        assertEquals("http://host.example", LocalStore.getString(one, LocalStore.KEY_HOST_ENTRY, null));
        // Reading through a second activity shows the store is shared across activities, unlike
        // getPreferences, from which AppUpdaterTest reads DL_KEY.
        assertEquals("http://host.example", LocalStore.getString(other, LocalStore.KEY_HOST_ENTRY, null));
        assertTrue(LocalStore.getBoolean(other, LocalStore.KEY_FIRST_STARUP_FLAG, false));
        assertEquals("none", LocalStore.getString(other, LocalStore.KEY_JPUSH_ID, "none"));
        assertFalse(LocalStore.getBoolean(other, LocalStore.KEY_JPUSH_ID, false));
    }
}
