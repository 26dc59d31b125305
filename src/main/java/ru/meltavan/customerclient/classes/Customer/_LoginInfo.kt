/*
 * Wraps a LoginInfo with a Success flag that starts false.
 */
package ru.meltavan.customerclient.classes.Customer

import androidx.annotation.Keep

@Keep
data class _LoginInfo(
        var LoginInfo: LoginInfo = LoginInfo(),
        var Success: Boolean = false

)
