package ru.meltavan.customerclient.enums;

/**
 * Тип пользователя, от имени которого делается запрос.
 */
public enum UserTypes {
    customer
}
