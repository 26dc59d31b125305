package ru.meltavan.customerclient.activitys.main_2.interfaces;

import ru.meltavan.customerclient.NewDataSharing._Point;

/**
 * Address entries are added and deleted by position, and swapAdress takes no arguments.
 */
public interface IAdressManager {
    void addAdress(int position, _Point point);
    void deleteAdress(int position);
    void swapAdress();
}
