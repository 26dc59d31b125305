/*
 * Shows the user's bonus balance, a list of referrals with their bonuses, and the account ID as a
 * promo code that can be copied. The invite button queues a ShowInvite command for
 * CommandsExecutor and then goes back. The icon on the promo field copies that field's text to the
 * clipboard. On each onResume, and on each tap of the refresh menu item, the bonus and the
 * referral list are loaded in background jobs if App.isAuth is set; otherwise onResume shows the
 * registration dialog. Results are written to the views in onSuccess, and failures show a message
 * box with the error text.
 */
package ru.meltavan.customerclient.activitys.bonus_user_info;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import kg.ram.asyncjob.AsyncJob;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing._Referal;
import ru.meltavan.customerclient.ServerManager.ServerManager;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.Commands;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.CommandsExecutor;
import ru.meltavan.customerclient.base.BaseActivity;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.common.DateTime;
import ru.meltavan.customerclient.common.MessageBox.MessageBox;
import ru.meltavan.customerclient.widget.EditTextWithActionIcon;

public class BonusInformationActivity extends BaseActivity {
    private Context mContext;
    private View mView;
    private LinearLayout llReferals;
    private EditTextWithActionIcon mEditTextPromocode;
    private ArrayList<_Referal> mReferals = new ArrayList<_Referal>();
    /**
     * Each referral row overwrites tvName, tvValue and childView in turn, so after initReferals
     * they refer only to the last row built.
     */
    TextView tvBonusInfo,tvName,tvValue;
    View childView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.actvt_bonus_information);

        tvBonusInfo = findViewById(R.id.tv_bonus_info);
        llReferals = findViewById(R.id.ll_referals_information);
        mEditTextPromocode = findViewById(R.id.et_promocode);
        Button btnInvite = findViewById(R.id.btn_invite);
        btnInvite.setOnClickListener( view -> {
            // посылаем команду на добавления фрагмента "Пригласи друга"
            CommandsExecutor.getInstance().addCommand(Commands.ShowInvite);
            //  назад
            onBackPressed();
        });

        // The balance shows zero until getBonus replaces it with the value from the server.
        tvBonusInfo.setText(String.format(getString(R.string.actual_bonus), 0.0));
        // The promo code is the account ID; when the ID is zero or negative, the field keeps
        // whatever the layout sets.
        if(Collections.me().getUser().getAccountID()>0)
            mEditTextPromocode.setText(String.valueOf(Collections.me().getUser().getAccountID()));

        mEditTextPromocode.setListener(new EditTextWithActionIcon.Listener() {
            @Override
            public void didAction() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The copy happens only when the field has text, and the Snackbar confirms it on
                // the field's root view.
                if (mEditTextPromocode.getText() != null) {
                    ClipData clip = ClipData.newPlainText("Promocode", mEditTextPromocode.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Snackbar.make(mEditTextPromocode.getRootView(), BonusInformationActivity.this.getString(R.string.promocode_success_copied), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The balance is fetched in the background and then formatted into the same actual_bonus
     * string used for the initial zero.
     */
    private void getBonus() {
        new AsyncJob.Builder<Double>()
                .doWork(() -> ServerManager.GetInstance().getBonus())
                .onSuccess(bonus -> {
                    tvBonusInfo.setText(String.format(getString(R.string.actual_bonus), bonus));
                })
                .onFailure(error -> {
                    MessageBox.show(mContext, error.getMessage());
                })
                .buildAndExecute();

    }

    private void getReferals() {

        // The current date is moved back three months; for example month 5 becomes month 2 of the
        // same year.
        DateTime date = DateTime.Now();
        int month = date.getMonth();
        // The shifted date is passed to getReferals as the query start. For month 1 the year drops
        // by one and the month becomes 12 - (3 - 1) = 10.
        if (month <= 1) {
            date.setYear(date.getYear() - 1);
            int temp = 3 - month;
            date.setMonth(12 - temp);
        } else {
            date.setMonth(date.getMonth() - 3);
        }

        // The shifted date goes to the server in the background, and on success the referral list
        // is rebuilt from the result.
        new AsyncJob.Builder<ArrayList<_Referal>>()
                .doWork(() -> ServerManager.GetInstance().getReferals(date))
                .onSuccess(referals -> {
                    // This assignment stores the latest list on the activity.
                    this.mReferals = referals;
                    initReferals(referals);
                })
                .onFailure(e -> {
                            MessageBox.show(mContext, e.getMessage());
                        }
                )
                .buildAndExecute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without authorization, no server calls are made and the registration dialog is shown
        // instead.
        if (!App.isAuth) {
            showRegistrationDialog(mContext);
        } else {
            getReferals();
            getBonus();
        }
    }

    void initReferals(ArrayList<_Referal> referalsList) {
        // A null or empty result returns before removeAllViews, so rows from an earlier load stay
        // on screen.
        if(referalsList==null|| referalsList.size()==0) return;
        llReferals.removeAllViews();
        for (int i = 0; i < referalsList.size(); i++) {
            // One item_referal row is inflated for each referral, filled with its name and bonus
            // count, and added at index i so the rows keep the list order.
            childView = LayoutInflater.from(this).inflate(R.layout.item_referal, null);
            tvName = childView.findViewById(R.id.tv_name);
            tvValue = childView.findViewById(R.id.tv_value);
            tvName.setText(referalsList.get(i).getName());
            tvValue.setText(String.valueOf(referalsList.get(i).getBonuses()));
            llReferals.addView(childView, i); 

        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_order, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_update_item) {
            // Without authorization, refresh does nothing but still consumes the tap by returning
            // true.
            if(!App.isAuth) return true;
            getBonus();
            getReferals();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
