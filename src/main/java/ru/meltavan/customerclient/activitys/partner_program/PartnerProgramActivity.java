/*
 * Partner program screen with four buttons: the invitation fragment, a QR code built from the
 * server's invitation link, app sharing through InvitationManager, and the invitation web page.
 * Fragments replace one another in a container and go on the back stack. A back stack listener
 * hides the main content while any fragment is stacked. The static needClose flag is checked on
 * each resume, before the screen re-registers itself with the InvitationManager singleton.
 */
package ru.meltavan.customerclient.activitys.partner_program;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kg.ram.asyncjob.AsyncJob;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.ServerManager.ServerManager;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces.IShareClickListener;
import ru.meltavan.customerclient.activitys.qrcodeactivity.QrCodeActivity;
import ru.meltavan.customerclient.activitys.qrcodeactivity.QrCodeActivityKt;
import ru.meltavan.customerclient.base.BaseActivity;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.common.MessageBox.MessageBox;
import ru.meltavan.customerclient.enums.InvitationTypes;
import ru.meltavan.customerclient.enums.UserTypes;
import ru.meltavan.customerclient.fragments.InvitationsFragment;
import ru.meltavan.customerclient.fragments.PreEditingSendFragment;

/**
 * Партнёрская программа: приглашение по ссылке (с правкой текста), QR-код со ссылкой и
 * «поделиться приложением».
 */
public class PartnerProgramActivity extends BaseActivity implements IShareClickListener {

    /** Ставится экраном QR-кода («Выход»): по возвращении сюда экран тоже закрывается. */
    public static boolean needClose = false;

    /**
     * Matches from "http" or "https" up to the first whitespace. In "Join <link>, thanks", the
     * match runs through the comma that follows the link.
     */
    private static final Pattern LINK = Pattern.compile("https?://\\S+");

    private View mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_program);
        updateTitle(R.string.partner_program_title, R.drawable.ic_qr_code);

        mContent = findViewById(R.id.ll_partner_content);
        findViewById(R.id.btn_partner_invite).setOnClickListener(v -> showInvitationDialog());
        findViewById(R.id.btn_partner_qr).setOnClickListener(v -> showQrCode());
        findViewById(R.id.btn_partner_share_app).setOnClickListener(v -> showShareApps());
        findViewById(R.id.btn_partner_invite_page).setOnClickListener(v -> startActivity(new Intent(this, InvitationWebActivity.class)));
        // Пока открыт фрагмент приглашения, основное содержимое скрыто.
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                mContent.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needClose) {
            // The flag is cleared before finishing so that a later instance of this screen is not
            // closed by the same flag.
            needClose = false;
            finish();
            return;
        }
        // Готовая ссылка приходит в showPreEditWindow этого экрана.
        InvitationManager.getInstance().setContext(this);
    }

    @Override
    public void showShareApps() {
        InvitationManager.getInstance().onClickSharedItem(this);
    }

    @Override
    public void showInvitationDialog() {
        showFragment(new InvitationsFragment());
    }

    @Override
    public void showPreEditWindow() {
        // The text is read from the manager when this is called, so it must already be prepared
        // before the pre-edit window is requested.
        showFragment(PreEditingSendFragment.newInstance(InvitationManager.getInstance().getInvitationText()));
    }

    private void showFragment(androidx.fragment.app.Fragment fragment) {
        // Each call adds one back stack entry, so after opening the invitation list and then the
        // pre-edit window, two back presses return to the main content.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_partner_program, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Запрашивает у сервера текст приглашения и показывает QR-код первой ссылки из него.
     */
    private void showQrCode() {
        // Guests get the registration dialog instead, and no server request is made.
        if (!App.isAuth) {
            showRegistrationDialog(this);
            return;
        }
        // The account id is read before the job starts, and the work lambda uses only this copied
        // value.
        int accountId = Collections.me().getUser().getAccountID();
        new AsyncJob.Builder<String>()
                .withProgress(this, R.string.generate_invite)
                .doWork(() -> ServerManager.GetInstance().getInvitationText(accountId, UserTypes.customer, InvitationTypes.ByDistributorAccountId))
                .onFailure(e -> MessageBox.show(this, e.getMessage()))
                .onSuccess(text -> {
                    Matcher matcher = LINK.matcher(text);
                    // If the text contains no link, the whole text is encoded into the QR code.
                    String link = matcher.find() ? matcher.group() : text;
                    // Ссылка уходит параметром data в адрес картинки QR-кода, поэтому кодируется.
                    startActivity(new Intent(this, QrCodeActivity.class)
                            .putExtra(QrCodeActivityKt.getEXTRA_DATA_STRING(), Uri.encode(link)));
                })
                .buildAndExecute();
    }
}
