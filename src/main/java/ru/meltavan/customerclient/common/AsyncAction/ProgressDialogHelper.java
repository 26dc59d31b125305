/*
 * Creates and shows ProgressDialog instances from any Context. The one-, two- and three-argument
 * overloads fill in defaults: the resource waiting message, a resource message, or cancelable with
 * no key listener. All of them end in the four-argument method, which returns null instead of a
 * dialog when the context is null, is a destroyed Activity, or when building or showing the dialog
 * throws.
 */
package ru.meltavan.customerclient.common.AsyncAction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.common.LogUtil;

/**
 * Вспомогательный класс для работы с диалогами ProgressDialog
 */
public class ProgressDialogHelper {

    public static ProgressDialog show(Context context)
    {
        // getString runs before the null check in the final overload, so a null context fails here
        // rather than returning null.
        return show(context,context.getString(R.string.msg_WaitingServerResponce));
    }

    public static ProgressDialog show(Context context, int message)
    {
        return show(context,context.getString(message));
    }

    public static ProgressDialog show(Context context, String message )
    {
        return show(context,message,true,null);
    }

    public static ProgressDialog show(Context context, String message, boolean cancelable, DialogInterface.OnKeyListener backKeyListener)
    {
        if (context==null) return null;
        try
        {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            if (backKeyListener!=null)
            {
                progressDialog.setOnKeyListener(backKeyListener);
            }
            progressDialog.setCancelable(cancelable);
            if ((!(context instanceof Activity)) || (!((Activity) context).isDestroyed())) {
                progressDialog.show();
            } else {
                progressDialog = null;
            }
            return progressDialog;
        } catch (Exception e) {
            // Any exception, including one from show(), is logged and turned into a null result
            // for the caller.
            LogUtil.log(e);
            return null;
        }
    }


}
