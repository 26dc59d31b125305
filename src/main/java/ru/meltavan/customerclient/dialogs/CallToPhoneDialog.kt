/*
 * Offers a list of Contact entries in a full-width dialog and reports the chosen phone number.
 * PhonesAdapter fills a vertical RecyclerView, and its callback passes the picked phone string to
 * the caller's clickCallback before dismissing. The dialog therefore closes only after the caller
 * has handled the number.
 */
package ru.meltavan.customerclient.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import ru.meltavan.customer.R
import ru.meltavan.customerclient.adapters.PhonesAdapter
import ru.meltavan.customerclient.data.Contact

class CallToPhoneDialog(context: Context,
                        private val items: ArrayList<Contact>,
                        val clickCallback: PhonesAdapter.ClickCallback):
    Dialog(context, R.style.AppCompatAlertDialogStyle), View.OnClickListener {
    private var recyclerView: RecyclerView? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recycler_view_layout)



        updateDialogWindow()

        recyclerView = findViewById(R.id.recycler_view)

        mLayoutManager = LinearLayoutManager(getContext())
        recyclerView?.layoutManager = mLayoutManager



        // The wrapper keeps dismissal separate from the caller's callback; passing clickCallback
        // straight through would leave the dialog open after a pick.
        recyclerView?.adapter = PhonesAdapter(items, object: PhonesAdapter.ClickCallback{
            override fun onClicked(phone: String) {
                clickCallback.onClicked(phone)
                dismiss()
            }
        })
    }

    private fun updateDialogWindow(){
        // The width is set to MATCH_PARENT, and the attributes must be reassigned for the window
        // to apply it.
        val params = window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = params
    }

    override fun onClick(v: View?) {
        dismiss()
    }

}
