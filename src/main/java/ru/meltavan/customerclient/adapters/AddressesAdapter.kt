/*
 * Binds a list of AddressInfo items into RecyclerView rows, each showing the address text and an
 * icon, and reports a tap on a row to one ClickCallback. The callback gets no position or item, so
 * its owner learns only that some address row was tapped, not which one.
 */
package ru.meltavan.customerclient.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import ru.meltavan.customer.R
import ru.meltavan.customerclient.activitys.main_2.MainActivity
import ru.meltavan.customerclient.data.AddressInfo

class AddressesAdapter(
    val context: Context,
    private val items: ArrayList<AddressInfo>,
    private val clickCallback: ClickCallback
) :
    RecyclerView.Adapter<AddressesAdapter.AddressHolder>() {

    /**
     * Keeps the row's views, looked up once when the row is inflated; each is null if the layout
     * lacks that id.
     */
    inner class AddressHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var address: TextView? = itemView.findViewById(R.id.tv_address)
        var icon: ImageView? = itemView.findViewById(R.id.iv_address)
        var llAdress: LinearLayout? = itemView.findViewById(R.id.ll_addresses)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressHolder {
        return AddressHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_adress, parent, false)
        )
    }

    override fun onBindViewHolder(holder: AddressHolder, position: Int) {
        holder.address?.text = items[position].adressInfo

        // The drawable is resolved through MainActivity.Instance's resources rather than the
        // adapter's own context, so that instance must exist whenever rows bind.
        holder.icon?.setImageDrawable(ResourcesCompat.getDrawable(
            MainActivity.Instance.resources,
            items[position].iconID,
            null
        ))
        // Text, icon and the row layout all get the same listener, so a tap on any of them gives
        // the same onClicked call.
        holder.address?.setOnClickListener{
            clickCallback.onClicked()
        }
        holder.icon?.setOnClickListener{
            clickCallback.onClicked()
        }
        holder.apply{
            llAdress?.setOnClickListener {
                clickCallback.onClicked()
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Implemented by whoever owns the list; called with no arguments.
     */
    interface ClickCallback{
        fun onClicked()
    }


}
