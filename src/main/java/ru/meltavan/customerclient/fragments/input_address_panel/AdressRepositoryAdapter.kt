/*
 * Binds a Realm result of DbHistoryPoint items to rows, each showing the item's toString text and
 * a delete icon. Tapping the delete icon hands that row's item to the DeleteAdressCallback and
 * leaves removal to the owner. Tapping the text, only when App.isAuth is true, appends the point
 * to the route of the order held by _OrderRegistrator.me() and then fires saveRouteListener. Any
 * exception on that path is logged and swallowed. A null result set shows an empty list.
 */
package ru.meltavan.customerclient.fragments.input_address_panel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.realm.RealmResults

import ru.meltavan.customer.R
import ru.meltavan.customerclient.classes.App
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator
import ru.meltavan.customerclient.common.LogUtil
import ru.meltavan.customerclient.db.DbHistoryPoint
import ru.meltavan.customerclient.interfaces.IAction

class AdressRepositoryAdapter(private var items: RealmResults<DbHistoryPoint>?, private var saveRouteListener: IAction,
                              private var deleteAdressCallback: DeleteAdressCallback)
    : RecyclerView.Adapter<AdressRepositoryAdapter.AdressHolder>() {

    inner class AdressHolder constructor(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        var textViewAdress: TextView = itemView.findViewById(R.id.tv_address)
        var imageViewDelete: ImageView = itemView.findViewById(R.id.iv_delete)
    }
    interface DeleteAdressCallback{
        fun deleteAdress(item: DbHistoryPoint)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdressRepositoryAdapter.AdressHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.address_history_item, parent, false)
        return AdressHolder(view)
    }
    /**
     * Null items reports zero rows.
     */
    override fun getItemCount(): Int {
        var itemCount = 0
        if (items != null) {
            itemCount = items!!.size
        }
        return itemCount
    }
    override fun onBindViewHolder(holder: AdressHolder, position: Int) {
        // Rows are filled only when items exists; otherwise the holder's views keep whatever they
        // had.
        if (items != null) {
            holder.textViewAdress.text = items!![position].toString()

            holder.imageViewDelete.setOnClickListener(
                    object: View.OnClickListener{
                        override fun onClick(view: View?) {
                                // Looks up the item by the position captured when the row was
                                // bound, not the position at click time.
                                deleteAdressCallback.deleteAdress(items!![position]!!)
                        }

            })
            holder.textViewAdress.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Without authentication the tap does nothing.
                            if (App.isAuth) {
                                try
                                {
                                    // The point is added before saveRouteListener.action(), so the
                                    // listener sees the route with the new point. If toPoint or
                                    // addPoint throws, the listener is skipped and the exception
                                    // is only logged.
                                    _OrderRegistrator.me().order.route.addPoint(items!![position]!!.toPoint())
                                    saveRouteListener.action()
                                }
                                catch (ex: Exception)
                                {
                                    LogUtil.log(ex)
                                }

                            }
                        }
                    }
            )
        }
    }
}
