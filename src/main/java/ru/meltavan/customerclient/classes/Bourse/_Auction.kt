/*
 * Extends _Order with a mutable bourseStatus that starts with an empty name and ID.
 */
package ru.meltavan.customerclient.classes.Bourse

import ru.meltavan.customerclient.NewDataSharing._Order

class _Auction : _Order() {
   var bourseStatus  = BourseStatus()
}
