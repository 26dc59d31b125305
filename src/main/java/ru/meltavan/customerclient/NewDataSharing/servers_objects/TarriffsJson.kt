/*
 * Carries one tariff as the server returns it and converts it into the local NewTarrif. Only cost
 * and currency are readable from outside. The other five fields leave the class only through
 * toLocalTarrif.
 */
package ru.meltavan.customerclient.NewDataSharing.servers_objects

import ru.meltavan.customerclient.NewDataSharing.locals_objects.NewTarrif

open class TarriffsJson(
    private val basicTariffId     : Int,
    private val calculatedDistance: Double,
           val cost               : Double,
    private val costCalculationId : Int,
    private val costDetails       : String,
    private val tariffDescription : String,
           val currency           : String?
)
{
    /**
     * Passes all seven fields by position in declaration order, so NewTarrif's constructor must
     * list them in the same order. A null currency is passed on unchanged.
     */
    fun toLocalTarrif(): NewTarrif
    {
        return NewTarrif(           basicTariffId     ,
                                   calculatedDistance,
                                   cost              ,
                                   costCalculationId ,
                                   costDetails       ,
                                   tariffDescription ,
                                   currency           )
    }
}
