/*
 * Wraps one Envelope, whose two corners are kept as plain strings.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class BoundedBy(
    var Envelope: Envelope
)
