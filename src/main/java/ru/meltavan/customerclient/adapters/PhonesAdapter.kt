/*
 * Binds Contact items into RecyclerView rows showing a name and a phone number, and passes the
 * tapped contact's phone string to a ClickCallback. The name, the phone and the call layout in a
 * row all report the same number.
 */
package ru.meltavan.customerclient.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import ru.meltavan.customer.R
import ru.meltavan.customerclient.data.Contact

class PhonesAdapter(
    private val items: ArrayList<Contact>,
    private val clickCallback: ClickCallback
) : RecyclerView.Adapter<PhonesAdapter.PhoneHolder>() {
    interface ClickCallback {
        fun onClicked(phone: String)
    }

    /**
     * Looks up the row's views once when the row is inflated; each stays null if the layout lacks
     * that id.
     */
    inner class PhoneHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var Name: TextView? = itemView.findViewById(R.id.tv_contact_name)
        var Phone: TextView? = itemView.findViewById(R.id.tv_contact_phone)
        var LLCall: LinearLayout? = itemView.findViewById(R.id.ll_call)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneHolder {
        return PhoneHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.contact_item_call, parent, false)
        )
    }

    override fun onBindViewHolder(holder: PhoneHolder, position: Int) {

        holder.Name?.text = items[position].name
        holder.Phone?.text = items[position].phone

        // At tap time each listener reads the phone from items at the bound position, not the text
        // shown in the view.
        holder.Name?.setOnClickListener {
            clickCallback.onClicked(items[position].phone)
        }
        holder.Phone?.setOnClickListener {
            clickCallback.onClicked(items[position].phone)
        }
        holder.LLCall?.setOnClickListener {
            clickCallback.onClicked(items[position].phone)
        }
    }

    /**
     * The row count follows the list size, so changes to items show only after the adapter is
     * notified.
     */
    override fun getItemCount(): Int {
        return items.size
    }
}
