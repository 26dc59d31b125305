/*
 * One tile of the icon picker. It inflates item_select_icon into itself and shows the given
 * drawable. Its checked state is simply whether the check-mark view is visible. A tap on the icon
 * toggles that mark, then reports to the dialog's callback.
 */
package ru.meltavan.customerclient.custom.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import kotlinx.android.synthetic.main.item_select_icon.view.*

import ru.meltavan.customer.R
import ru.meltavan.customerclient.activitys.main_2.MainActivity
import ru.meltavan.customerclient.extensions.gone
import ru.meltavan.customerclient.extensions.visible

class IconPickerItem(context: Context, attr: AttributeSet?, iconID : Int) : LinearLayout(context, attr) {

    /**
     * INVISIBLE also counts as checked; only GONE reads as unchecked.
     */
    var checked: Boolean
        get() {
         return iv_user_checked.visibility != View.GONE
        }
        set(isChecked: Boolean) {
            if (isChecked) {
                iv_user_checked.visible()
            }else{
                iv_user_checked.gone()
            }
        }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.item_select_icon, this, true)
        // Above API 21 the drawable is resolved with this tile's theme, otherwise with no theme.
        // Either way it is loaded from MainActivity.Instance's resources, so that instance must
        // exist before a tile is built.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            iv_user_icon.setImageDrawable(ResourcesCompat.getDrawable(MainActivity.Instance.resources,iconID, context.theme))
        } else {
            iv_user_icon.setImageDrawable(ResourcesCompat.getDrawable(MainActivity.Instance.resources,iconID, null))
        }

    }

    fun onClickListener(onClickItemCallback: DialogIconShooser.onClickItemCallback, iconID: Int, iconPosition: Int) {
        iv_user_icon.setOnClickListener {
            // The mark is toggled before the callback runs, so checked is already the new state:
            // true with iconID, or false with -1 in place of the id.
            if ( iv_user_checked.visibility == View.GONE) {
                iv_user_checked.visibility = View.VISIBLE
                onClickItemCallback.onClicked(iconID, checked, iconPosition)
            } else {
                iv_user_checked.visibility = View.GONE
                onClickItemCallback.onClicked(-1, checked, iconPosition)
            }
        }
    }
}
