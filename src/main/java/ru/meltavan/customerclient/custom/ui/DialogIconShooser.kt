/*
 * Builds an alert dialog that shows the Icon values as a grid of IconPickerItem tiles and
 * pre-checks the one matching selectedImageID. Each tile reports clicks through one shared
 * callback, which forwards the chosen drawable id to IChangeIconListener and unchecks the other
 * tiles, so at most one stays checked. getView must call initListeners before it creates any tile,
 * because each tile captures clickItemCallback. cancel and dismiss are empty overrides.
 */
package ru.meltavan.customerclient.custom.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout

import ru.meltavan.customer.R
import ru.meltavan.customerclient.interfaces.IChangeIconListener

class DialogIconShooser(context: Context?, private var changeIconListener: IChangeIconListener, selectedImageID: Int) : AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle), DialogInterface {

    /**
     * Filled in the same order as icons, so a tile's index equals the itemPosition it reports.
     */
    private val iconPickerItems = arrayListOf<IconPickerItem>()
    /**
     * Assigned in initListeners, which getView calls before any tile reads it; reading it earlier
     * would throw.
     */
    private lateinit var clickItemCallback: onClickItemCallback
    companion object {
        /**
         * The selectable icons in grid order; DEFAULT is left out, so it can never be picked here.
         */
        var icons: List<Icon> = listOf(
                Icon.USER1,
                Icon.USER2,
                Icon.USER3,
                Icon.USER4,
                Icon.USER5,
                Icon.USER6,
                Icon.USER7,
                Icon.USER8,
                Icon.USER9,
                Icon.USER10,
                Icon.USER11,
                Icon.USER12,
                Icon.USER13,
                Icon.USER14,
                Icon.USER15
                )
    }

    /**
     * Runs after iconPickerItems is initialised only because that property is declared above this
     * block.
     */
    init{
        super.setView(getView(context, icons, selectedImageID))
    }

    /**
     * Throws if context is null, because of context!! below.
     */
    private fun getView(context: Context?, icons: List<Icon>, selectedImageID: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.icon_picker_dialog, null)
        initListeners()
        for (i in icons.indices) {
            val iconSelectItem = IconPickerItem(context!!, null, icons[i].id)
            iconSelectItem.onClickListener(clickItemCallback, icons[i].id, i)
            iconPickerItems.add(iconSelectItem)
            val gridLayout = view.findViewById<GridLayout>(R.id.parent_root)
            gridLayout.addView(iconSelectItem)
            // -1 means nothing is preselected; otherwise only the tile whose drawable id matches
            // is checked.
            if (selectedImageID != -1){
                if (selectedImageID == icons[i].id) {
                    iconSelectItem.checked = true
                }
            }
        }
        return view
    }

    private fun initListeners() {
        clickItemCallback = object : onClickItemCallback {
            override fun onClicked(itemID: Int, checked: Boolean, itemPosition: Int) {
                // A tile passes its drawable id when it has just been checked and -1 when it has
                // just been unchecked, so a positive id means a new choice. For example, tapping
                // tile 3 while tile 0 is checked sends the listener tile 3's id, then clears tile
                // 0.
                if(itemID > 0) {
                    changeIconListener.iconChanged(itemID)
                    if (checked) {
                        for (i in iconPickerItems.indices) {
                            if (iconPickerItems[i].checked) {
                                if (i != itemPosition) {
                                    iconPickerItems[i].checked = false
                                }
                            }
                        }
                    }
                }else{
                    // On uncheck the listener is not told, and every checked tile is cleared.
                    for (iconPickerItem in iconPickerItems) {
                        if (iconPickerItem.checked) {
                            iconPickerItem.checked = false
                        }
                    }
                }
            }
        }
    }


    // Intentionally empty: required by DialogInterface
    override fun cancel() {

    }

    override fun dismiss() {

    }

    /**
     * itemID is the drawable id, or -1 on uncheck; checked is the tile's state after the tap;
     * itemPosition is its index in icons.
     */
    interface onClickItemCallback {
        fun onClicked(itemID: Int, checked: Boolean, itemPosition: Int)
    }
}
