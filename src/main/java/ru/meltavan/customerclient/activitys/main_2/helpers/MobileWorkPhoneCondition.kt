/*
 * Where filter that keeps only phones whose type is "mobilework"; a null phone fails.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import ru.meltavan.customerclient.NewDataSharing._Phone
import ru.meltavan.customerclient.common.LINQ.IWhere

object MobileWorkPhoneCondition : IWhere<_Phone> {
    override fun Condition(phone: _Phone?): Boolean {
        return phone?.type == "mobilework"
    }
}
