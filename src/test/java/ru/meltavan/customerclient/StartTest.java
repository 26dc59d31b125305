/*
 * Checks, through AppTest's startMain, the views the main screen creates and how the DEFAULT_MAP
 * preference switches the map between osmdroid, Google and Yandex. It also checks that group
 * settings saved by FileSaveHelper load back with the geocoder URL set to stub.getUrl() plus a
 * slash.
 */
package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing._GroupParams;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.classes.Helpers.FileSaveHelper;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
    @Test
    public void mainScreenShowsMapPanelAndButtons() {
        MainActivity activity = startMain();
        // With no DEFAULT_MAP set, the map_view is expected to be an osmdroid MapView.
        assertTrue(activity.findViewById(R.id.map_view) instanceof org.osmdroid.views.MapView);
        assertNotNull(activity.findViewById(R.id.ibtn_menu));
        assertNotNull(activity.findViewById(R.id.fab_find_me));
        assertNotNull(activity.findViewById(R.id.cb_cashless));
    }

    /** Prefs DEFAULT_MAP picks the map: Google's MapView, or Yandex's panel with no map view; the panel buttons either way. */
    @Test
    public void defaultMapSettingChoosesTheMap() {
        // The preference is set before startMain, so the activity built next reads the Google
        // choice when it is created.
        Prefs.setValue("DEFAULT_MAP", "Google");
        MainActivity activity = startMain();
        assertTrue(activity.findViewById(R.id.map_view) instanceof com.google.android.gms.maps.MapView);
        assertNotNull(activity.findViewById(R.id.fab_find_me));
        // The first activity is torn down through the shared controller before a second one is
        // started under the Yandex setting.
        controller.pause().stop().destroy();

        Prefs.setValue("DEFAULT_MAP", "Yandex");
        activity = startMain();
        // With Yandex, the layout has no view with the map_view id, so findViewById returns null;
        // the panel buttons and map_pin must still be there.
        assertNull(activity.findViewById(R.id.map_view));
        assertNotNull(activity.findViewById(R.id.fab_find_me));
        assertNotNull(activity.findViewById(R.id.map_pin));
    }

    /** The group settings saved to their file read back as group settings. */
    @Test
    public void savedGroupSettingsLoadBack() {
        startMain();
        FileSaveHelper.Save(Collections.me().getGroupSettings(), _GroupParams.getFileName());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), _GroupParams.getFileName());
        // The test polls for the file instead of reading it at once, because the next load relies
        // on the write having finished.
        waitFor("settings saved", file::exists);
        _GroupParams loaded = (_GroupParams) FileSaveHelper.Load(_GroupParams.getFileName(), _GroupParams.class);
        assertEquals(stub.getUrl() + "/", loaded.getPrimaryGeocoder().getUrl());
    }
}
