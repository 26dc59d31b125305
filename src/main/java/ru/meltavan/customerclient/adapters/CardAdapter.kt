/*
 * Lists the user's bank cards in a RecyclerView; each row shows the card name, its service name
 * and a check box. Tapping the box sends the new state to the server through setEnabled while a
 * progress dialog is shown. The card's own flag changes only when the server answers true. Every
 * outcome redraws all rows from the cards, so the box always ends up showing the stored flag.
 */
package ru.meltavan.customerclient.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.meltavan.customer.R
import ru.meltavan.customerclient.NewDataSharing.BankCard
import ru.meltavan.customerclient.ServerManager.ServerManager
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback
import ru.meltavan.customerclient.common.AsyncAction.IFunc
import ru.meltavan.customerclient.common.AsyncAction.ProgressDialogHelper
import ru.meltavan.customerclient.common.MessageBox.MessageBox

/**
 * The user's bank cards; the check box allows or forbids paying with a card (saved on the server).
 */
class CardAdapter(
    private val activity: Activity,
    private val items: List<BankCard>
) : RecyclerView.Adapter<CardAdapter.CardHolder>() {

    inner class CardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var Name: TextView? = itemView.findViewById(R.id.tv_card_name)
        var Service: TextView? = itemView.findViewById(R.id.tv_card_service)
        var Enabled: CheckBox? = itemView.findViewById(R.id.cb_card_enabled)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        return CardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_card, parent, false))
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val card = items[position]
        holder.Name?.text = card.name
        holder.Service?.text = card.service?.name
        // Assigning isChecked does not fire the click listener, so rebinding a row never sends a
        // request.
        holder.Enabled?.isChecked = card.isEnabled
        // The box has already toggled when the click arrives, so isChecked is the requested new
        // state; the card itself stays unchanged until the server agrees.
        holder.Enabled?.setOnClickListener { setEnabled(card, holder.Enabled!!.isChecked) }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // On failure the row is redrawn, which puts the check box back.
    private fun setEnabled(card: BankCard, enabled: Boolean) {
        val pd = ProgressDialogHelper.show(activity)
        AsyncAction.run(IFunc {
            ServerManager.GetInstance().setPaymentCardEnabled(card.id, enabled)
        }, object : IActionFeedback<Boolean> {
            override fun onResponse(result: Boolean?) {
                pd?.dismiss()
                // A null or false result leaves card.isEnabled as it was, so the redraw below puts
                // the box back.
                if (result == true) card.setIsEnabled(enabled)
                // Rebinds every row, not only the tapped one.
                notifyDataSetChanged()
            }

            override fun onFailure(e: Exception?) {
                pd?.dismiss()
                MessageBox.show(activity, e?.message)
                notifyDataSetChanged()
            }
        })
    }
}
