/*
 * Process-wide singleton that holds route waypoints and their icon values, both keyed by an
 * integer waypoint ID, plus the current road as a list of LatLong points. Point and icon updates
 * and lookups take the m_syncObject lock, and deleting a waypoint can also reset the road.
 * getPoints and getOSMRoad return the live collections rather than copies.
 */
package ru.meltavan.customerclient.NewDataSharing.Collections;

import java.util.ArrayList;
import java.util.HashMap;

import org.osmdroid.bonuspack.routing.Road;

import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.common.LatLong;
import ru.meltavan.customerclient.common.LogUtil;

public class AdressesStore {
    private static final AdressesStore ourInstance = new AdressesStore();
    private final Object m_syncObject = new Object();
    private HashMap<Integer,Integer> mIcons = new HashMap<Integer, Integer>();
    private HashMap<Integer, _Point> mPoints = new HashMap<Integer, _Point>();
    private ArrayList<LatLong> mRoad = new ArrayList<>();

    public static AdressesStore getInstance() {
        return ourInstance;
    }

public HashMap<Integer,_Point> getPoints(){
    return mPoints;
}
    private AdressesStore() {

    }

    /**
     * The size check runs before the removal, so when two or fewer points are stored the road is
     * replaced by a new empty list; references returned earlier by getOSMRoad keep the old
     * contents.
     */
    public void deleteById(int iWP) {

        synchronized (m_syncObject) {

            if (mPoints.size() <= 2) {
                mRoad = new ArrayList<>();
            }

            mIcons.remove(iWP);
            mPoints.remove(iWP);
        }
    }

    /**
     * Reads icons for keys 0 to size-1 in order, so a missing key adds null, then writes back only
     * the values after iWP, each one key lower; entries before iWP are not re-added.
     */
    private void offSetIcons(int iWP){
        synchronized (m_syncObject) {
            ArrayList<Integer> listValues = new ArrayList<>();
            for (int iStep = 0; iStep < mIcons.size(); iStep++) {
                listValues.add(mIcons.get(iStep));
            }
            mIcons.clear();
            for (int iStep = iWP + 1; iStep < listValues.size(); iStep++) {
                mIcons.put(iStep - 1, listValues.get(iStep));
            }
            mIcons.remove(iWP);
            mPoints.remove(iWP);
        }
    }

    public void addPoint(int iID,_Point point){
        synchronized (m_syncObject) {
            if (!mPoints.isEmpty()) {
                mPoints.remove(iID);
            }
            mPoints.put(iID, point);
        }
    }

    public void addIcon(int iID,int res_id){
        synchronized (m_syncObject) {
            if (!mIcons.isEmpty()) {
                mIcons.remove(iID);
            }
            mIcons.put(iID, res_id);
        }
    }

    public void clearPoints() {
        synchronized (m_syncObject) {
            mPoints.clear();
            mIcons.clear();
        }
    }

    public _Point getPointById(Integer key){
        synchronized (m_syncObject) {
            return mPoints.get(key);
        }
    }

    /**
     * Returns -1 when the map is empty or when no icon is stored under the key.
     */
    public int getIconById(Integer key){
        synchronized (m_syncObject) {
            if (mIcons != null && !mIcons.isEmpty()) {
                Integer icon = mIcons.get(key);
                return icon != null ? icon.intValue() : -1;
            }  else {
                return -1;
            }
        }
    }

    /**
     * Logs keys 0 and 1 when exactly two points are stored, and otherwise only key 0 together with
     * the class name.
     */
    public void showDebugInfo(){
        if(mPoints.size()==2) {
            LogUtil.log(1, "Информация по адресам " + mPoints.get(0) + "\n" + mPoints.get(1));
            LogUtil.log(1, "Информация по иконкам " + mIcons.get(0) + "\n" + mIcons.get(1));
        } else {
            LogUtil.log(1, "Информация по адресам " + mPoints.get(0) + getClass().getCanonicalName());
            LogUtil.log(1, "Информация по иконкам " + mIcons.get(0) + getClass().getCanonicalName());
        }
    }

    /**
     * A null road clears the stored one; the contents are copied into the existing list, so
     * references already returned by getOSMRoad see the new road.
     */
    public void setRoad(ArrayList<LatLong> road) {
        if (road == null) {
            road = new ArrayList<>();
        }

        mRoad.clear();
        mRoad.addAll(road);

    }

    public ArrayList<LatLong> getOSMRoad() {
        return mRoad;
    }

    public Road getGoogleRoad() {
        throw new UnsupportedOperationException();
    }
}
