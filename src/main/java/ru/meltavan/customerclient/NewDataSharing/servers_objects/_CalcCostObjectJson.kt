/*
 * Builds the cost-calculation request and derives new copies of it as the order changes. Each
 * companion helper starts from default() when given null, or from copyUpdate of the given object.
 * It then sets one field: payment mode, order time or special services. The caller's object is
 * left unmodified, though the copy holds the same route point and service list references. The
 * user key and language are re-read from Prefs on every copy.
 */
package ru.meltavan.customerclient.NewDataSharing.servers_objects

import ru.meltavan.customerclient.NewDataSharing.RoutePoint
import ru.meltavan.customerclient.classes.Orders._OrderRegistrator
import ru.meltavan.customerclient.common.DateTime
import ru.meltavan.customerclient.common.SystemManagers.Prefs

/**
 * Because userKey's default is a call, Prefs is read whenever an object is built without that
 * argument. orderTime, routePoints, specialServices, totalDistance, totalDuration, isCashless and
 * lang have no defaults.
 */
data class _CalcCostObjectJson     (
    var keyWord: String = "",
    var licenseKey: String = "",
    var orderTime: String,
    var routePoints: List<RoutePoint>,
    var specialServices: List<String>,
    var totalDistance: Int,
    var totalDuration: Int,
    var userKey : String = Prefs.getString("USER_AUTH_KEY"),
    var isCashless: Boolean,
    var lang: String?
                                   )
{
    companion object
    {
        // Empty keys and lists, zero distance and duration, not cashless, with the order time
        // taken from DateTime.NowTStyle().
        private fun default(): _CalcCostObjectJson
        {
            return _CalcCostObjectJson("",
                                       "",
                                       DateTime.NowTStyle(),
                                       ArrayList(),
                                       ArrayList(),
                                       0,
                                       0,
                        Prefs.getString("USER_AUTH_KEY"),
                                       false,
                          Prefs.getString("LOCALE_CODE")
                                       )
        }

        // Copies every field except userKey and lang, which are read fresh from Prefs. A user key
        // or locale changed since the original was built therefore reaches the new request.
        private fun copyUpdate(calculateObject:_CalcCostObjectJson):_CalcCostObjectJson
        {
                return _CalcCostObjectJson(calculateObject.keyWord,
                                            calculateObject.licenseKey,
                                            calculateObject.orderTime,
                                            calculateObject.routePoints,
                                            calculateObject.specialServices,
                                            calculateObject.totalDistance,
                                            calculateObject.totalDuration,
                             Prefs.getString("USER_AUTH_KEY"),
                                            calculateObject.isCashless,
                               Prefs.getString("LOCALE_CODE")
                                           )
        }

        fun CashChange(isCashless:Boolean, calculateObject: _CalcCostObjectJson?):_CalcCostObjectJson
        {
            var new_Calc: _CalcCostObjectJson =  if (calculateObject==null) default() else copyUpdate(calculateObject)
            new_Calc.isCashless = isCashless
            return new_Calc
        }

        fun NonRushOrder(calculateObject: _CalcCostObjectJson?):_CalcCostObjectJson
        {
            var new_Calc: _CalcCostObjectJson =  if (calculateObject==null) default() else copyUpdate(calculateObject)
            // Takes the time chosen on the order held by _OrderRegistrator.me(), with date and
            // time joined by a literal T and no zone.
            new_Calc.orderTime = _OrderRegistrator.me().order.dateTime.toString("yyyy-MM-dd'T'HH:mm:ss")
            return new_Calc
        }

        fun RushOrder(calculateObject: _CalcCostObjectJson?):_CalcCostObjectJson
        {
            var new_Calc: _CalcCostObjectJson =  if (calculateObject==null) default() else copyUpdate(calculateObject)
            // Uses the current moment rather than a scheduled time.
            new_Calc.orderTime = DateTime.NowTStyle()
            return new_Calc
        }

        fun  SpecsOrder(calculateObject: _CalcCostObjectJson?):_CalcCostObjectJson
        {
            var new_Calc: _CalcCostObjectJson =  if (calculateObject==null) default() else copyUpdate(calculateObject)
            // Takes the special service list from the current order held by
            // _OrderRegistrator.me().
            new_Calc.specialServices = _OrderRegistrator.me().order.specsListID
            return new_Calc
        }
    }


}
