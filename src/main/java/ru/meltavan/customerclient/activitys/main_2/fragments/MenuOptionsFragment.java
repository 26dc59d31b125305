/*
 * Builds and drives the options panel of the main order screen. It inflates a layout, stores its
 * views in static fields, shows a horizontal list of tariffs or an error text, and forwards taps
 * to an events listener supplied by the host activity. The host must call
 * setEventsListenerCallback before the fragment resumes, because onResume and the click handlers
 * call that listener. initPanelElements and initMenu hand in views from outside this layout, and
 * initListeners(callback) needs both to have run. The cashless checkbox ties together the login
 * state, group payment settings, stored payment cards and the shared order held by
 * _OrderRegistrator.
 */
package ru.meltavan.customerclient.activitys.main_2.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing.locals_objects.NewTarrif;
import ru.meltavan.customerclient.activitys.add_card.WebAddCardActivity;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.main_2.TarrifRepositoryAdapter;
import ru.meltavan.customerclient.activitys.main_2.helpers.ActiveOrdersHelper;
import ru.meltavan.customerclient.base.BaseActivity;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.Customer.CustomerManagerKt;
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.MessageBox.MessageBox;
import ru.meltavan.customerclient.common.MessageBox.UserChoiseListener;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.common.UtilsKt;
import ru.meltavan.customerclient.widget.ShowActiveOrdersWidget;

/**
 * One instance is kept by getInstance. View references and the events listener are static, so they
 * are shared by every instance and point at the views from the latest onCreateView.
 */
public class MenuOptionsFragment extends Fragment implements LifecycleOwner {

    public static LinearLayout ll_options, ll_spec, ll_info, ll_time, llSpecImg, ll_checkbox_container;
    public static LinearLayout  ll_road_info;
    public static LinearLayout llOptionsPanel;
    public static LinearLayout ll_addresses ;

    public static TextView tv_spec, tv_info, tv_time, tvSpecsCount;
    public static TextView tv_tarrifs_error_info , tv_road_distance , tv_road_time;

    /**
     * Set in onCreateView. Until then it is null, and initViewActiveOrder skips binding the
     * helper.
     */
    private static View rootView;
    /**
     * Holds the list last passed to showTarrifs that had items; an empty list leaves it unchanged.
     * The same list object is stored, so its items carry the shortened descriptions.
     */
    public  ArrayList<NewTarrif> lastTarrifs = new ArrayList<>();
    public static AppCompatCheckBox cb_cashless_to_driver, cb_rush_order;

    public static FloatingActionButton fab_loyalty;
    public static FloatingActionButton fab_find_me;
    public static FloatingActionButton fab_share;
    public static TextView textViewShowOrders;
    public static ShowActiveOrdersWidget showActiveOrdersWidget;

    public static ActiveOrdersHelper mActiveOrderHelper;

    private static ImageButton mButtonMenu;

    private static RecyclerView rv_tarrifs;

    public static ImageView ivInfo,ivTime;

    /**
     * Set only in setEventsListenerCallback and used without a null check by onResume and the
     * click handlers.
     */
    private static MainActivity.EventsListener mEventsListenerCallback;
    private TarrifRepositoryAdapter.RecalculateCostCallback mRecalculateCallback;
    private TarrifRepositoryAdapter.RegisterOrderCallback mRegisterOrderCallback;

    /**
     * Count of tariffs last shown. It keeps its old value when showTarrifs gets an empty list or
     * only an error text.
     */
    public int tarrifsSize = 0;

    public TarrifRepositoryAdapter.TypeOfView tarrifsTypeOfView;

    public CoordinatorLayout cl_active_orders;

    private static MenuOptionsFragment instance;


    /**
     * Creates the fragment on the first call and returns that same object on later calls.
     */
    public static MenuOptionsFragment getInstance(){
        if (instance==null){
            instance=new MenuOptionsFragment();
        }

        return instance;

    }

    /**
     * Also builds the register-order callback given to each TarrifRepositoryAdapter, so a tariff
     * tapped in the list becomes registerOrder on this listener. If showTarrifs runs before this,
     * the adapter is built with a null callback.
     */
    public void setEventsListenerCallback(MainActivity.EventsListener callback) {
        mEventsListenerCallback = callback;
        mRegisterOrderCallback = tarrif -> mEventsListenerCallback.registerOrder(tarrif);
    }

    /**
     * updateGroupUI reads cb_cashless_to_driver, so it must come after the view lookups above it.
     */
    private void initUI() {

        llOptionsPanel = rootView.findViewById(R.id.ll_options_panel);

        ll_addresses = rootView.findViewById(R.id.ll_address);

        tv_time = rootView.findViewById(R.id.tv_time);
        ivTime = rootView.findViewById(R.id.iv_time);
        tv_spec = rootView.findViewById(R.id.tv_spec);
        tvSpecsCount=rootView.findViewById(R.id.tv_spec_count);

        llSpecImg= rootView.findViewById(R.id.ll_spec_img);


        ivInfo=rootView.findViewById(R.id.iv_info);
        tv_info = rootView.findViewById(R.id.tv_info);
        ll_options = rootView.findViewById(R.id.ll_options);
        ll_time = rootView.findViewById(R.id.ll_time);
        ll_spec = rootView.findViewById(R.id.ll_spec);
        ll_info = rootView.findViewById(R.id.ll_info);

        rv_tarrifs = rootView.findViewById(R.id.rv_tarrifs);
        cb_cashless_to_driver = rootView.findViewById(R.id.cb_cashless);
        cb_rush_order = rootView.findViewById(R.id.cb_rush_order);
        tv_tarrifs_error_info = rootView.findViewById(R.id.tv_errorInfo);


        cl_active_orders= rootView.findViewById(R.id.cl_active_orders_view);

        ll_checkbox_container=rootView.findViewById(R.id.cb_checkbox_container);
        updateGroupUI();

        initViewActiveOrder();
    }

    /**
     * Binds the shared ActiveOrdersHelper to the current root view. Called before onCreateView, it
     * only fetches the helper.
     */
    public void initViewActiveOrder(){
        mActiveOrderHelper = ActiveOrdersHelper.Companion.getInstance();
        if (rootView!=null) {
            mActiveOrderHelper.initView(rootView);
        }
    }


    /**
     * onResume calls this on every resume. Setting a click listener replaces the old one, so
     * handlers do not pile up.
     */
    public void initListeners() {
        cb_rush_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mEventsListenerCallback.rushOrderChecked(cb_rush_order.isChecked());
            }
        });

        ll_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventsListenerCallback.showInfo();
            }
        });

        ll_spec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventsListenerCallback.specsClicked();
            }
        });

        ll_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventsListenerCallback.timeClicked();
            }
        });

        ll_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventsListenerCallback.showOptions();
            }
        });
        // The click has already flipped the box when this runs, so each branch tests the new
        // state. For example, with card allowed, balance not allowed and no stored cards,
        // unchecking opens the bind-card prompt. tryToBindCard then rechecks the box, so the
        // listener is told true.
        cb_cashless_to_driver.setOnClickListener(view -> {
            // For a guest the uncheck is undone and isNeedToCashToDriver is set, so the next
            // onResume turns cashless off. The return skips telling the listener.
            if (!App.isAuth && !cb_cashless_to_driver.isChecked()) {
                cb_cashless_to_driver.setChecked(!cb_cashless_to_driver.isChecked());
                BaseActivity.isNeedToCashToDriver = true;
                MainActivity.Instance.showRegistrationDialog(requireContext(), false);
                return;
            } else if (Collections.me().getGroupSettings().isAllowCashOrderByCard() && !cb_cashless_to_driver.isChecked() && !Collections.me().getGroupSettings().isAllowCashOrderByBalance()) {
                if (Collections.me().getPaymentCards().getAll().size()==0) {
                    tryToBindCard();
                } else if (Collections.me().getPaymentCards().getEnabled().size() == 0) {
                    MessageBox.show(requireContext(), requireContext().getString(R.string.need_to_activate_payment_card));
                    cb_cashless_to_driver.setChecked(true);
                }
            } else if (!cb_cashless_to_driver.isChecked() && Collections.me().getGroupSettings().isAllowCashOrderByCard() && Collections.me().getGroupSettings().isAllowCashOrderByBalance()) {
                // When both card and balance are allowed, the prompt appears only for a logged-in
                // user with no cards and a zero balance. Otherwise the uncheck stands.
                if (Collections.me().getPaymentCards().getAll().size()==0 && App.isAuth && CustomerManagerKt.getUserBalance() ==0) {
                    tryToBindCard();
                }

            } else if (!Collections.me().getGroupSettings().isAllowCashOrderByCard() && !Collections.me().getGroupSettings().isAllowCashOrderByBalance())
                cb_cashless_to_driver.setChecked(true);
            mEventsListenerCallback.cashToDriverCallback(cb_cashless_to_driver.isChecked());
        });

    }

    /**
     * On OK it installs a static callback on WebAddCardActivity and opens that activity. When the
     * callback fires, cards are refreshed on the main thread and then the box is unchecked. The
     * toggle at the end flips the box back from the state the click left.
     */
    private void tryToBindCard() {
        MessageBox.show(requireContext(), requireContext().getResources().getString(R.string.please_bind_card), "", new UserChoiseListener() {
            @Override
            public void OnOkClick() {
                // A later assignment replaces this static callback. Exceptions from updateCard are
                // logged, not rethrown.
                WebAddCardActivity.mIActionCallback = () -> AsyncAction.runInMainThread(() -> {
                    try {
                        UtilsKt.updateCard(requireContext(),()->{
                            cb_cashless_to_driver.setChecked(false);
                        });
                    } catch (Exception e) {
                        LogUtil.log(e);
                    }
                });
                requireActivity().startActivity(new Intent(getContext(), WebAddCardActivity.class));
            }
        }, true);
        if (cb_cashless_to_driver.isChecked()) {
            cb_cashless_to_driver.setChecked(false);
        } else {
            cb_cashless_to_driver.setChecked(true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.main_button_optional_panel, container, false);

        LogUtil.log(1, "MenuOptionsFragment -> onCreateView()");
        initUI();

        return rootView;

    }




    /**
     * Hides the list and shows the text in its place; the count and lastTarrifs keep their values.
     */
    public void showTarrifs(String errorMsg) {
        tv_tarrifs_error_info.setVisibility(View.VISIBLE);
        rv_tarrifs.setVisibility(View.INVISIBLE);
        tv_tarrifs_error_info.setText(errorMsg);
    }

    /**
     * An empty list returns at once and leaves the panel as it was. typeOfView is stored only when
     * setTypeOfView is true, but the adapter is always built with the passed type. With
     * SHOW_ERROR_INFORMATION the list is made visible but gets no new adapter, so the previous
     * adapter's items stay.
     */
    public void showTarrifs(final ArrayList<NewTarrif> tarrifs, final TarrifRepositoryAdapter.TypeOfView typeOfView, boolean setTypeOfView) {

        if(tarrifs.isEmpty()){
            return;
        }

        if (setTypeOfView) {
            this.tarrifsTypeOfView = typeOfView;
        }

        lastTarrifs = tarrifs;

        tv_tarrifs_error_info.setVisibility(View.INVISIBLE);
        rv_tarrifs.setVisibility(View.VISIBLE);

        tarrifsSize = tarrifs.size();

        if(tarrifsSize==0){
            rv_tarrifs.setVisibility(View.INVISIBLE);
            return;
        }else{
            rv_tarrifs.setVisibility(View.VISIBLE);
        }

        if (tarrifsSize != 0 ) {
            for(int i = 0; i< tarrifsSize; i++){
                // Text longer than 10 characters is cut to 11: its first 8 characters and three
                // dots. For example, "Comfort plus" (12 chars) becomes "Comfort ...". Text of 10
                // or fewer characters is left unchanged.
                char[] descr = tarrifs.get(i).getTariffDescription().trim().toCharArray();
                // Length is measured after trim, so "  Economy  " counts 7 and is kept whole as
                // "Economy".
                if (descr.length>10){
                    descr[8]='.';
                    descr[9]='.';
                    descr[10]='.';
                }

                tarrifs.get(i).setTarrifDescriptionUI(String.valueOf(descr, 0, Math.min(descr.length, 11)));
            }
        }

        // From three tariffs on, the list gets wrap-content width and height. With one or two, its
        // earlier layout params are kept.
        if(tarrifsSize >= 3){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rv_tarrifs.setLayoutParams(params);
        }

        if (typeOfView!= TarrifRepositoryAdapter.TypeOfView.SHOW_ERROR_INFORMATION) {
            rv_tarrifs.setAdapter(new TarrifRepositoryAdapter(tarrifs, mRegisterOrderCallback, typeOfView));
            // A new adapter and layout manager are set on every call, so scrolling starts again
            // from the first tariff.
            rv_tarrifs.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The decoration is added only once to each list, so repeated calls do not stack 10-unit
            // dividers and a list made again with the view gets it too.
            if (rv_tarrifs.getItemDecorationCount() == 0) {
                rv_tarrifs.addItemDecoration(new TarrifRepositoryAdapter.SimpleDividerLastExcluded(10));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    rv_tarrifs.setForegroundGravity(Gravity.CENTER);
                }
            }


        }
    }

    /**
     * The fields used here are null until initPanelElements and initMenu have run. The menu button
     * calls the stored static listener, not the parameter.
     */
    public void initListeners(final MainActivity.EventsListener callback) {
        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.shareApp();
            }
        });
        fab_loyalty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.loyality();
            }
        });
        fab_find_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.findMe();
            }
        });
        textViewShowOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The widget is hidden first, and callback.showOrders is passed to it as a method
                // reference.
                showActiveOrdersWidget.invisible(callback::showOrders);
            }
        });

        mButtonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEventsListenerCallback.showMenu();
            }
        });
    }

    /**
     * The loyalty button is visible only when App.isTaxphone or App.isGoodstyle is set, and gone
     * otherwise. The share button is made visible unless App.isTaxiLive is set; in that case its
     * layout visibility is kept.
     */
    public void initPanelElements(FloatingActionButton fab_loyalty, FloatingActionButton fab_find_me, FloatingActionButton fab_share, TextView textViewShowOrders, ShowActiveOrdersWidget showActiveOrdersWidget) {
        this.showActiveOrdersWidget = showActiveOrdersWidget;
        this.fab_loyalty = fab_loyalty;
        this.fab_find_me = fab_find_me;
        this.fab_share = fab_share;
        this.textViewShowOrders = textViewShowOrders;

        if(App.isTaxphone || App.isGoodstyle) {
            this.fab_loyalty.setVisibility(View.VISIBLE);
        }
        else {
            this.fab_loyalty.setVisibility(View.GONE);
        }
        if (!App.isTaxiLive){
            this.fab_share.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stores the route-info views passed in by the host in the shared static fields.
     */
    public void initViewRoad(LinearLayout ll_road_info, TextView tv_road_distance, TextView tv_road_time) {
        this.ll_road_info = ll_road_info;
        this.tv_road_distance = tv_road_distance;
        this.tv_road_time = tv_road_time;
    }

    /**
     * A set guest flag turns cashless off and is cleared; otherwise every resume sets the order
     * back to cashless. In both cases the box is updated by posting from the setCashless
     * completion.
     */
    @Override
    public void onResume() {
        super.onResume();
        initListeners();


        if (BaseActivity.isNeedToCashToDriver) {
            BaseActivity.isNeedToCashToDriver = false;
            _OrderRegistrator.me().getOrder().setCashless(false, ()-> cb_cashless_to_driver.post(()->cb_cashless_to_driver.setChecked(false)));
        } else
            _OrderRegistrator.me().getOrder().setCashless(true,()-> cb_cashless_to_driver.post(()->cb_cashless_to_driver.setChecked(true)));

       // setChecked does not fire click listeners, so checking the box here does not call
       // rushOrderChecked. The second initListeners only rebinds the same handlers.
       if (_OrderRegistrator.me().getOrder().isRush()){
           cb_rush_order.setChecked(true);
           initListeners();
       }

        // Called last, after the checkboxes have been synced with the order.
        mEventsListenerCallback.menuReady();
    }

    /**
     * Hides the list with GONE only. The adapter, lastTarrifs and tarrifsSize keep their values,
     * and the next showTarrifs with items makes the list visible again.
     */
    public void clearTarrifs() {
        rv_tarrifs.setVisibility(View.GONE);
    }

    public void initMenu(ImageButton buttonMenu) {
        mButtonMenu = buttonMenu;
    }


    public int getTarrifsSize(){
        return tarrifsSize;
    }

    public ArrayList<NewTarrif> getLastTarrifs() {
        return lastTarrifs;
    }

    /**
     * If card or balance is allowed, the box is only shown and the order is left alone. If neither
     * is allowed, the order is made cashless. Inside that completion PAYMENT_TYPE is saved as
     * cashless and the box is hidden.
     */
    public void updateGroupUI() {
        if (Collections.me().getGroupSettings().isAllowCashOrderByCard() || Collections.me().getGroupSettings().isAllowCashOrderByBalance()) {
            cb_cashless_to_driver.setVisibility(View.VISIBLE);
        }else {
            _OrderRegistrator.me().getOrder().setCashless(true,()-> {
                Prefs.setValue("PAYMENT_TYPE", "cashless");
                cb_cashless_to_driver.setVisibility(View.GONE);
            });
        }
    }
}
