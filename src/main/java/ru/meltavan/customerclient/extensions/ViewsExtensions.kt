/*
 * Small extensions for toggling view visibility, reading EditText contents as a String, moving the
 * cursor to the end, and testing a file name's extension.
 */
package ru.meltavan.customerclient.extensions

import android.view.View
import android.widget.EditText

import java.io.File

/**
 * False maps to GONE, not INVISIBLE, so the view also gives up its layout space.
 */
fun View.setIsVisible(visible: Boolean){
    if (visible) {
        this.visible()
    } else {
        this.gone()
    }
}
fun View.invisible(){
    this.visibility = View.INVISIBLE
}
fun View.gone(){
    this.visibility = View.GONE
}
fun View.visible(){
    this.visibility = View.VISIBLE
}

fun EditText.getStringText(): String{
    return this.text.toString()
}
fun EditText.cursorToEnd(){
    // The selection index equals the text length, for example 5 for "hello", which puts the cursor
    // after the last character.
    setSelection(this.getStringText().length)
}

/**
 * Case-sensitive suffix test: "a.png" gives true, but "a.PNG" gives false.
 */
fun File.isImage(): Boolean{
    val jpeg = ".jpeg"
    val jpg = ".jpg"
    val png = ".png"

    val name = this.name

    if (name.endsWith(jpeg)) return true
    if (name.endsWith(png)) return true
    if (name.endsWith(jpg)) return true

    return false
}
