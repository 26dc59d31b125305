/*
 * Same shape as BoundedBy, but it wraps EnvelopeX instead of Envelope.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class BoundedByX(
    var Envelope: EnvelopeX
)
