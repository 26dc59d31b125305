/*
 * Receives the free-driver list to draw, or a request to clear it, from
 * FreeDriverInforrmationHelper.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces;

import java.util.ArrayList;

import ru.meltavan.customerclient.NewDataSharing._Driver;

public interface IDriverInformationListener {

    void updateDrivers(ArrayList<_Driver> driversList);

    void clearDrivers();
}
