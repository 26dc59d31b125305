/*
 * Holds a kind and name string pair; data-class equality compares both.
 */
package ru.meltavan.customerclient.NewDataSharing.yandex_result

data class Component(
    var kind: String,
    var name: String
)
