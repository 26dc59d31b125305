/*
 * Enum of three server command kinds, with ordinals following declaration order, so SetOrderStatus
 * is 0.
 */
package ru.meltavan.customerclient.background_services.commands

enum class ServerCommand
    {
        SetOrderStatus,
        SetDriverPosition,
        SendNews
    }
