/*
 * Callback interface that hands implementers an ArrayList of _Auction objects.
 */
package ru.meltavan.customerclient.classes.Bourse

interface IBourseMonitoringListener  {
   fun updateActiveBourse(Orders: ArrayList<_Auction>) }
