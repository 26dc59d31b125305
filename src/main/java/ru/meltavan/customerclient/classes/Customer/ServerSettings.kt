/*
 * Holds one server flag, OwnBrand, which is false unless given.
 */
package ru.meltavan.customerclient.classes.Customer

import androidx.annotation.Keep

@Keep
data class ServerSettings(val OwnBrand:Boolean=false) {

}
