package ru.meltavan.customerclient.classes.Customer

/**
 * Содержит информацию о номере телефона
 *
 * @property Number Номер телефона
 * @property Type   Тип телефона
 */

data class Phone(
    val Number: String = "",
    val Type: String = ""
)
