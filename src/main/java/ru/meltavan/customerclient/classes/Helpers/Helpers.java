package ru.meltavan.customerclient.classes.Helpers;

import android.content.Context;
import android.content.Intent;

import ru.meltavan.customer.R;

/**
 * Общие действия с интерфейсом.
 */
public class Helpers {

    /**
     * Lets the user pick an app to send the text to (ACTION_SEND, text/plain).
     */
    public static void showShareChooserDialog(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_chooser_title)));
    }
}
