/*
 * Same fields as Envelope, yet a distinct type, so neither is assignable to the other.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class EnvelopeX(
    var lowerCorner: String,
    var upperCorner: String
)
