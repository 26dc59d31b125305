package ru.meltavan.customerclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
    @Test
    public void mainScreenShowsMapPanelAndButtons() {
        MainActivity activity = startMain();
        assertTrue(activity.findViewById(R.id.map_view) instanceof org.osmdroid.views.MapView);
        assertNotNull(activity.findViewById(R.id.ibtn_menu));
        assertNotNull(activity.findViewById(R.id.fab_find_me));
        assertNotNull(activity.findViewById(R.id.cb_cashless));
    }
}
