/*
 * A SIM card's number and serial, set through the constructor or the public fields.
 */
package ru.meltavan.customerclient.classes;

public class SimcardInfo
{
   public String Number;

   public String Serial;

   public SimcardInfo(String Number, String Serial)
   {
       this.Number = Number;
       this.Serial = Serial;
   }

   public SimcardInfo()
   {}
}
