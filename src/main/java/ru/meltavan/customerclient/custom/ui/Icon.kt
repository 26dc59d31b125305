/*
 * Maps each user avatar to its drawable resource id. The picker dialog matches the preselected
 * icon and reports the chosen one by this id, not by the enum constant.
 */
package ru.meltavan.customerclient.custom.ui

import ru.meltavan.customer.R

enum class Icon(val id:Int){
    USER1(R.drawable.ic_user1),
    USER2(R.drawable.ic_user2),
    USER3(R.drawable.ic_user3),
    USER4(R.drawable.ic_user4),
    USER5(R.drawable.ic_user5),
    USER6(R.drawable.ic_user6),
    USER7(R.drawable.ic_user7),
    USER8(R.drawable.ic_user8),
    USER9(R.drawable.ic_user9),
    USER10(R.drawable.ic_user10),
    USER11(R.drawable.ic_user11),
    USER12(R.drawable.ic_user12),
    USER13(R.drawable.ic_user13),
    USER14(R.drawable.ic_user14),
    USER15(R.drawable.ic_user15),
    /**
     * Not in the picker's list, so it is never offered as a choice.
     */
    DEFAULT(R.drawable.default_user_icon)
}
