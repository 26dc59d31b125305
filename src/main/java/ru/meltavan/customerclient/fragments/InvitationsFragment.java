/*
 * Shows the user's account ID as a promo code in an input field with an action icon. Triggering
 * the action asks InvitationManager to generate an invitation link for that account and then
 * leaves the screen. onAttach requires the host to implement IShareClickListener.
 */
package ru.meltavan.customerclient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces.FindMeClickListener;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces.IShareClickListener;
import ru.meltavan.customerclient.activitys.partner_program.InvitationManager;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.widget.EditTextWithActionIcon;

/**
 * Фрагмент для шаринга ссылки в виде текста
 */

public class InvitationsFragment extends Fragment {

    /**
     * Equals the layout inflated in onCreateView.
     */
    public static final int LAYOUT = R.layout.fragment_share_layout;
    static final String KEY_FIRST_ADRESS = "first field";
    static final String KEY_SECOND_ADRESS = "second adress";
    private FindMeClickListener mFindMeClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_layout, container, false);
        TextView tvInviteDetails = view.findViewById(R.id.tv_invite_details);
        final EditTextWithActionIcon etPromo = view.findViewById(R.id.et_promocode);
        etPromo.setListener(new EditTextWithActionIcon.Listener() {
            @Override
            public void didAction() {
                // The account ID is read from Collections when the action fires, not from the
                // field's text, so edits to the field do not change the link request; the screen
                // is closed right after the request is made.
                InvitationManager.getInstance().generateLink(getContext(), Collections.me().getUser().getAccountID(), false);
                requireActivity().onBackPressed();
            }
        });
        // The field is filled only for an authorized user; otherwise it keeps the layout's default
        // text.
        if (App.isAuth) {
            etPromo.setText(String.valueOf(Collections.me().getUser().getAccountID()));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast only checks the type, and its failure is rethrown with a clearer message, so a
        // host that does not implement the interface fails at attach time.
        try {
            IShareClickListener listener = (IShareClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ShareClickListener");
        }
    }
}
