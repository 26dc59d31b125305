package ru.meltavan.customerclient.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import ru.meltavan.customer.R

/**
 * Shows the given drawable full size in a plain AlertDialog. The fragment manager restores it
 * through the no-argument constructor, without the drawable.
 */
class ShowPhotoPreview(private val photo: Drawable? = null): DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        // Get the layout inflater
        val inflater = requireActivity().layoutInflater
        val root = inflater.inflate(R.layout.photo_preview_layout, null)
        // A nullable lookup, so a layout without iv_photo gives an empty dialog instead of a
        // crash.
        val ivPhoto: ImageView? = root.findViewById(R.id.iv_photo)
        ivPhoto?.setImageDrawable(photo)

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(root)
        return builder.create()
    }
}
