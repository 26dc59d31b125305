/*
 * Lets the user view and change a promo code kept in Prefs under the key PROMO_KEY. The
 * constructor builds a title-less dialog that spans the full width. It then fills the text field
 * with the saved code and wires the save button. That button writes the field back to Prefs and
 * closes the dialog.
 */
package ru.meltavan.customerclient.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;

public class DiscountDialog extends AppCompatDialog{
    Context mContext;
    public DiscountDialog(Context context) {
        super(context, R.style.AppCompatAlertDialogStyle);

        // A NullPointerException during setup is logged and swallowed, so the dialog can still be
        // created with only part of its UI prepared.
        try {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_discount);
            // The width and height changes take effect only because the params are passed back
            // through setAttributes below.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            getWindow().setAttributes(params);

            mContext = context;


            initUiElements();
        } catch (NullPointerException e) {
            LogUtil.log(e);
        }
    }

    private void initUiElements() {
        try {
            ((EditText)findViewById(R.id.dd_etDiscountCode)).setText(Prefs.getString("PROMO_KEY"));

            View saveButton = findViewById(R.id.dd_btnSaveDiscountCode);
            // Each click saves the current text, so repeated clicks simply overwrite the stored
            // code.
            saveButton.setOnClickListener(v -> saveDiscountCode());
        }
        catch (NullPointerException e){
            LogUtil.log(e);
        }
    }

    private void saveDiscountCode(){
        try {
            // The text is stored exactly as typed, even when empty, and replaces any earlier code.
            // dismiss is reached only when the view lookup and the write did not throw.
            Prefs.setValue(
                    "PROMO_KEY",
                    ((EditText)findViewById(R.id.dd_etDiscountCode)).getText().toString());
            dismiss();
        }
        catch (NullPointerException e){
            LogUtil.log(e);
        }
    }

}
