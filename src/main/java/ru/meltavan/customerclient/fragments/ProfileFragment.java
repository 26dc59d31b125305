/*
 * Shows the signed-in user's name, phone and account number, and lets the user pick an avatar icon
 * from a dialog. The chosen icon is stored in Prefs under KEY_USER_ICON by name, not by drawable
 * id, and UtilsKt turns it back into an id on every read, where -1 means none is chosen. The
 * dialog reports a choice through IChangeIconListener.iconChanged. That method saves the name,
 * updates the image, logs an analytics event and posts HeaderUpdateEvent, so the menu header
 * reloads the icon.
 */
package ru.meltavan.customerclient.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.Otto.SediBus;
import ru.meltavan.customerclient.Otto.events.HeaderUpdateEvent;
import ru.meltavan.customerclient.classes.Customer.LoginInfo;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.common.UtilsKt;
import ru.meltavan.customerclient.custom.ui.DialogIconShooser;
import ru.meltavan.customerclient.custom.ui.Icon;
import ru.meltavan.customerclient.interactors.FirebaseKeysPrefs;
import ru.meltavan.customerclient.interfaces.IChangeIconListener;

/**
 * Вкладка профиля: данные пользователя и выбор иконки-аватара.
 */
public class ProfileFragment extends Fragment implements IChangeIconListener {

    /** Имя выбранной иконки (Icon.name) в Prefs. */
    public static final String KEY_USER_ICON = "USER_ICON";

    /**
     * Kept from onCreateView so that iconChanged can swap the image; it is set only after the view
     * is inflated.
     */
    private ImageView mIcon;

    public static ProfileFragment getInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // The user's fields fill the header texts. The full name is joined with a space and
        // trimmed, so an empty second name leaves no trailing space.
        LoginInfo user = Collections.me().getUser();

        ((TextView) view.findViewById(R.id.tv_profile_name)).setText((user.getName() + " " + user.getSecondName()).trim());
        ((TextView) view.findViewById(R.id.tv_profile_phone)).setText(Prefs.getString("USER_PHONE"));
        ((TextView) view.findViewById(R.id.tv_profile_account)).setText(getString(R.string.profile_account, user.getAccountID()));

        mIcon = view.findViewById(R.id.iv_profile_icon);
        // When getSelectedIconId gives -1, no icon is saved yet and Icon.DEFAULT is shown.
        mIcon.setImageResource(getSelectedIconId() == -1 ? Icon.DEFAULT.getId() : getSelectedIconId());
        // The dialog gets the current selection (-1 when none is saved) and this fragment as its
        // listener. The positive button has no handler, because a choice arrives through
        // iconChanged.
        mIcon.setOnClickListener(v -> new DialogIconShooser(getContext(), this, getSelectedIconId())
                .setTitle(R.string.profile_choose_icon)
                .setPositiveButton(android.R.string.ok, null)
                .show());
        return view;
    }

    /**
     * -1, если иконка ещё не выбрана.
     */
    private int getSelectedIconId() {
        return UtilsKt.convertIconNametoID(Prefs.getString(KEY_USER_ICON));
    }

    @Override
    public void iconChanged(int id) {
        // The name, not the id, is stored, and getSelectedIconId converts it back on the next
        // read.
        Prefs.setValue(KEY_USER_ICON, UtilsKt.convertIconIDtoName(id));
        mIcon.setImageResource(id);
        // An analytics event is logged for each icon change.
        LogUtil.logEvent(FirebaseAnalytics.getInstance(requireContext()), FirebaseKeysPrefs.KeysField.KEY_LOAD_PHOTO_FROM_ICON, new Bundle());
        // Шапка меню перечитывает иконку из Prefs.
        SediBus.getInstance().post(new HeaderUpdateEvent());
    }
}
