// Stands in for the removed Kotlin Android Extensions plugin (kotlinx.android.synthetic), which generated
// these view properties for layout item_select_icon; IconPickerItem imports them unchanged.
package kotlinx.android.synthetic.main.item_select_icon.view

import android.view.View
import android.widget.ImageView
import ru.meltavan.customer.R

val View.iv_user_icon: ImageView get() = findViewById(R.id.iv_user_icon)
val View.iv_user_checked: ImageView get() = findViewById(R.id.iv_user_checked)
