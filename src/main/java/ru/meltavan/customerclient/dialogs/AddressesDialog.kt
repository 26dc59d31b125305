/*
 * Shows a list of AddressInfo items in a full-width dialog with a title. The constructor's list
 * goes to an AddressesAdapter inside a vertical RecyclerView. The adapter gets a wrapping callback
 * that forwards the click to the caller's clickCallback and then dismisses the dialog, so the
 * caller acts before the dialog closes.
 */
package ru.meltavan.customerclient.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import ru.meltavan.customer.R
import ru.meltavan.customerclient.adapters.AddressesAdapter
import ru.meltavan.customerclient.data.AddressInfo
import ru.meltavan.customerclient.extensions.visible

class AddressesDialog(context: Context,
                      private val items: ArrayList<AddressInfo>,
                      val clickCallback: AddressesAdapter.ClickCallback):
    Dialog(context, R.style.AppCompatAlertDialogStyle), View.OnClickListener {
    private var recyclerView: RecyclerView? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    private var tittle: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tittle_recycler_view_layout)

        // Called after setContentView, so the width change applies to the window that hosts this
        // layout.
        updateDialogWindow()

        recyclerView = findViewById(R.id.recycler_view)

        tittle = findViewById(R.id.tv_tittle)
        // The title view is made visible explicitly before its text is set to the addresses
        // string.
        tittle?.visible()
        tittle?.text = context.resources.getString(R.string.addresses)

        mLayoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = mLayoutManager

        recyclerView?.adapter = AddressesAdapter(context, items,
            object: AddressesAdapter.ClickCallback{
                override fun onClicked() {
                    clickCallback.onClicked()
                    dismiss()
                }
            })
    }

    private fun updateDialogWindow(){
        // Only the width is changed; reassigning the attributes is what makes the window apply it.
        val params = window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = params
    }
    override fun onClick(v: View?) {
        dismiss()
    }

}
