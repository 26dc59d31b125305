/*
 * Top-level helpers read and update the logged-in customer's data held in the Collections
 * singleton and in Prefs. updateBalance asks ServerManager for the balance through AsyncAction and
 * stores it on the login info. It then runs the optional callback and posts the balance on
 * SediBus. The other helpers derive the QIWI payment phone, the birthday date, the spendable
 * balance and the dispatcher phone list.
 */
package ru.meltavan.customerclient.classes.Customer

import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections
import ru.meltavan.customerclient.Otto.SediBus
import ru.meltavan.customerclient.ServerManager.ServerManager
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback
import ru.meltavan.customerclient.common.AsyncAction.IFunc
import ru.meltavan.customerclient.common.AsyncAction.ProgressDialogHelper
import ru.meltavan.customerclient.common.DateTime
import ru.meltavan.customerclient.common.LogUtil
import ru.meltavan.customerclient.common.MessageBox.MessageBox
import ru.meltavan.customerclient.common.SystemManagers.Prefs
import ru.meltavan.customerclient.interfaces.IAction

fun updateBalance(context: Context?, showProgress: Boolean, action: IAction? = null) {
    val loginInfo = Collections.me().loginInfo.LoginInfo

    // Returns with no request and no dialog when the login ID is zero or negative.
    if (loginInfo.ID <= 0) return

    var pd : ProgressDialog? = null

    // A dialog needs a context, so a null context skips it even when showProgress is true.
    if(showProgress && context !=null){
        LogUtil.log(1, "ProgressDialogHelper")
        pd = ProgressDialogHelper.show(context)
    }

    AsyncAction.run(IFunc {
        ServerManager.GetInstance().customerBalance
    }, object : IActionFeedback<Balance> {
        override fun onFailure(e: Exception) {
            pd?.dismiss()
            MessageBox.show(context, e.message)
        }

        override fun onResponse(ret: Balance?) {
            pd?.dismiss()
            // A null response only dismisses the dialog; storing, the callback and the bus post
            // are all skipped.
            if (ret != null) {
                // The balance is stored before the callback and the post, so code they trigger
                // that reads loginInfo sees the new value.
                loginInfo.Balance = ret
                action?.action()
                SediBus.getInstance().post(ret)
            }
        }
    })
}

fun getQiwiPaymentPhone(logininfo: LoginInfo): String {

    if (logininfo.ID <= 0) return ""

    // Seeds the QIWI phone from the saved user phone only while it is empty; a value already
    // stored is kept.
    if (TextUtils.isEmpty(Prefs.getString("QIWI_PAYMENT_PHONE"))) {
        Prefs.setValue("QIWI_PAYMENT_PHONE", Prefs.getString("USER_PHONE"))
    }
    return Prefs.getString("QIWI_PAYMENT_PHONE")
}

fun getBirthdayDate(logininfo: LoginInfo): DateTime {

    // An empty birthday falls back to the current time instead of being parsed.
    return if (TextUtils.isEmpty(logininfo.Birthday))
        DateTime.Now()
    else
        DateTime.fromString(logininfo.Birthday, "yyyy-MM-dd'T'HH:mm:ss")
}

fun isEnabledPartnerProgram(logininfo: LoginInfo): Boolean {
    return logininfo.Affiliate
}

fun getUserBalance(): Double {
    val user = Collections.me().user
    // Spendable amount, e.g. value 100 + credit 50 - locked 30 = 120.
    return user.Balance.Value + user.Balance.Credit - user.Balance.Locked
}

fun initDispachersPhones() {
    var dispatcherPhones = Collections.me().user.Owner.dispacherPhones
    // Scans phone numbers only while the list is empty, so repeated calls add no duplicates.
    if (dispatcherPhones.isEmpty()){
        for (num in Collections.me().user.Owner.PhoneNumbers) {
            if (num.Type == "driverdispatcherphone")
                dispatcherPhones.add(num.Number)

        }
    }
    Collections.me().user.Owner.dispacherPhones = dispatcherPhones

}
