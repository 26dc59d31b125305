/*
 * Pairs an ID with a Name, both empty strings by default.
 */
package ru.meltavan.customerclient.classes.Customer

import androidx.annotation.Keep

@Keep
data class Type(val ID: String = "", val Name: String = "")
