package ru.meltavan.customerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.widget.CheckBox;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.Otto.SediBus;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.classes.Customer.Balance;

/** Job 21: the balance from the server reaches the user's data and the event bus. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest extends PricedRouteTest {
    private static final String PHONE = "+79270000204";
    private final List<Balance> mPosted = new ArrayList<>();

    @Subscribe
    public void onBalance(Balance balance) {
        mPosted.add(balance);
    }

    @After
    public void unregister() {
        SediBus.getInstance().unregister(this);
    }

    @Test
    public void balanceComesOnResumeAndLetsPayWithoutCard() {
        SediBus.getInstance().register(this);
        MainActivity activity = startMain();
        signIn(activity, PHONE);
        stub.customer(PHONE).balance = 275.5;
        controller.pause().resume();
        waitFor("balance event", () -> !mPosted.isEmpty() && mPosted.get(mPosted.size() - 1).getValue() == 275.5);
        assertEquals(275.5, Collections.me().getUser().getBalance().getValue(), 0);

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
