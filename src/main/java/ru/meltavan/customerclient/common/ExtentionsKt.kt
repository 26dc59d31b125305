/*
 * Parses a string into a JSON object; text that is not a JSON object makes JSONObject throw
 * JSONException.
 */
@file:JvmName("ExtentionsKt")

package ru.meltavan.customerclient.common

import org.json.JSONObject

fun String.toJsonObject():JSONObject{
    return JSONObject(this)
}
