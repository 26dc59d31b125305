/*
 * Holds lower and upper corner values as raw, unparsed strings.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class Envelope(
    var lowerCorner: String,
    var upperCorner: String
)
