package ru.meltavan.customerclient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.MenuItem;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormat;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;

/** The balance from the server shown in the menu's header, and paying by it without a card. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest extends PricedRouteTest {
    private static final String PHONE = "+79270000204";

    @Test
    public void balanceComesOnResumeToTheMenuHeaderAndLetsPayWithoutCard() {
        MainActivity activity = startMain();
        signIn(activity, PHONE);
        // the menu stays open while the balance comes: its header follows
        MenuItem header = MenuTest.tapMenu(activity, 0).findItem(R.id.menu_header);
        stub.customer(PHONE).balance = 275.5;
        controller.pause().resume();
        String shown = PHONE + " · " + new DecimalFormat("0.##").format(275.5) + " ₽";
        waitFor("balance in the header", () -> shown.equals(header.getTitle().toString()));

        // with money on the balance a customer without a card may pay by it: no bind-card prompt
        CheckBox cash = activity.findViewById(R.id.cb_cashless);
        waitFor("cash box checked", cash::isChecked);
        Object lastDialog = latestAlert();
        cash.performClick();
        idle();
        assertFalse(cash.isChecked());
        assertSame("no prompt", lastDialog, latestAlert());
    }
}
