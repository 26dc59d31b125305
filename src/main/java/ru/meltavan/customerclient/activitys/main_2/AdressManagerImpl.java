/*
 * Process-wide singleton that holds two route points. addAdress stores a copy of a point at
 * position 1 or 2, swapAdress exchanges the two stored points, and deleteAdress clears one of
 * them.
 */
package ru.meltavan.customerclient.activitys.main_2;

import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.activitys.main_2.interfaces.IAdressManager;

public class AdressManagerImpl implements IAdressManager {
    private static final AdressManagerImpl ourInstance = new AdressManagerImpl();

    private _Point firstPoint;
    private _Point secondPoint;

    public static AdressManagerImpl getInstance() {
        return ourInstance;
    }

    private AdressManagerImpl() {
    }

    @Override
    public void addAdress(int position, _Point point) {
        // Any position other than 1 or 2 is ignored.
        switch (position) {
            case 1:
                firstPoint = point.copy();
                break;
            case 2:
                secondPoint = point.copy();
                break;
        }
    }

    @Override
    public void swapAdress() {
        // Requires both points to be set, because copy() is called on each.
        _Point first = firstPoint.copy();
        firstPoint = secondPoint.copy();
        secondPoint = first.copy();
    }

    @Override
    public void deleteAdress(int adressNumber) {
        // Numbers other than 1 or 2 leave both points untouched.
        switch (adressNumber) {
            case 1:
                firstPoint = null;
                break;
            case 2:
                secondPoint = null;
                break;
        }
    }
}
