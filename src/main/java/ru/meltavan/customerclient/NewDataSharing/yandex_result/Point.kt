/*
 * Keeps a position as one String; no numeric parsing happens in this class.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class Point(
    var pos: String
)
