package ru.meltavan.customerclient.classes.Customer

/**
 * Номер телефона с типом
 *
 * @property Number Номер телефона
 * @property Type   Тип телефона
 */

data class PhoneNumber(
    val Number: String,
    val Type: String
)
