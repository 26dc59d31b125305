/*
 * Fills in address details for a _Point from its place id through GoogleDetailAPI on a background
 * thread, then hands the result to a callback on the main thread.
 */
package ru.meltavan.customerclient.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import ru.meltavan.customerclient.NewDataSharing._Point;
import ru.meltavan.customerclient.classes.GeoLocation.GoogleGeo.GoogleDetailAPI;

/**
 * AsyncTask для получения данных об адресе по placeId
 */
public class AddressDetailTask extends AsyncTask<_Point, Void, _Point> {

    private final OnAddressDetailCallback mAddressDetailSuccess;

    public AddressDetailTask(OnAddressDetailCallback addressDetailSuccess) {
        this.mAddressDetailSuccess = addressDetailSuccess;
    }

    @Override
    protected _Point doInBackground(_Point... points) {
        // Only the first argument is used.
        _Point point = points[0];
        if (point == null) {
            return null;
        }
        // Points already marked checked are returned without a network request.
        if (point.getChecked()) {
            return point;
        }
        String placeId = point.getPlaceId();
        if (TextUtils.isEmpty(placeId)) {
            return point;
        }
        // Any failure falls back to the input point, so the callback gets null only for null
        // input.
        try {
            return new GoogleDetailAPI().detail(placeId);
        } catch (Exception e) {
            e.printStackTrace();
            return point;
        }
    }

    @Override
    protected void onPostExecute(_Point point) {
        super.onPostExecute(point);
        // A null callback is allowed, and then the result is dropped.
        if (mAddressDetailSuccess == null) {
            return;
        }
        mAddressDetailSuccess.onSuccessResponse(point);
    }
}
