/*
 * Shows the user's saved payment cards in a list and offers menu actions to refresh them or add a
 * new one. The list gets its layout manager and the adapter from
 * Collections.me().getPaymentCards() only when App.isAuth is true. The add-card item is shown only
 * if a recurrent payment system is found. Choosing it stores a callback in a static field of
 * WebAddCardActivity before starting it, and that callback reloads cards through
 * UtilsKt.updateCard and then rebinds the list.
 */
package ru.meltavan.customerclient.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.NewDataSharing.PaymentSystem;
import ru.meltavan.customerclient.activitys.add_card.WebAddCardActivity;
import ru.meltavan.customerclient.adapters.CardAdapter;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.UtilsKt;
import ru.meltavan.customerclient.interfaces.IAction;

public class CardsFragment extends Fragment {

    RecyclerView mList;

    /**
     * Enabling the options menu here makes the host call onCreateOptionsMenu and
     * onOptionsItemSelected for this fragment.
     */
    public CardsFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_cards, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before updateDataUI because updateDataUI uses mList; when the user is
        // not authorized the list is left with no adapter or layout manager.
        initViews(view);
        if (!App.isAuth) return;
        updateDataUI();
    }

    private void initViews(View view) {
        mList = view.findViewById(R.id.rvList);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.card_fragment, menu);
        final MenuItem itemMenuAddCard = menu.findItem(R.id.menu_add_card);
        // The item starts hidden and the loop makes it visible on the first recurrent system, so
        // an empty list, or one with no recurrent entry, keeps it hidden.
        itemMenuAddCard.setVisible(false);
        for (int i = 0; i < Collections.me().getPaySystems().getRecurrentSystems().size(); i++) {
            PaymentSystem data = Collections.me().getPaySystems().getRecurrentSystems().get(i);
            if (data.isRecurrent()) {
                menu.findItem(R.id.menu_add_card).setVisible(true);
                break;
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void updateDataUI() {
        // Each call sets a fresh layout manager and adapter, which is why the add-card callback
        // can reuse this method to refresh the list.
        CardAdapter adapter = Collections.me().getPaymentCards().getAdapter(getActivity());
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_update:
                Collections.me().updatePaymentCard(getActivity(), true);
                break;
            case R.id.menu_add_card:
                // The callback is assigned before startActivity so it is already in place when the
                // activity starts; it captures this fragment instance.
                WebAddCardActivity.mIActionCallback = mIActionUpdateCard;
                startActivity(new Intent(getContext(), WebAddCardActivity.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * requireContext throws if the fragment is no longer attached when the callback runs, and that
     * exception is caught here and logged instead of propagating.
     */
    private final IAction mIActionUpdateCard = () -> {
        try {
            UtilsKt.updateCard(requireContext(), this::updateDataUI);
        } catch (final Exception e) {
            LogUtil.log(e);
        }
    };
}
