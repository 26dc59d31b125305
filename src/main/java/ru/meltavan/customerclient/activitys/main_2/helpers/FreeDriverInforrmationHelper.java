/*
 * Fetches drivers near a location from the server and passes the free ones to the activity's map
 * through IDriverInformationListener. showFreeDrivers checks the location, login, order mode and
 * map preference. It then either redraws the cached list at once or schedules a one-shot timer
 * task, which moves to the main thread and posts an OkHttp request. handleResponse parses the
 * JSON, keeps entries whose status is "free" and redraws the map on the UI thread. The static
 * isRunningTimer flag stops a second request from being scheduled until the first ends, and a
 * switch to active-order mode cancels calls in flight.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers;

import android.app.Activity;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing._Driver;
import ru.meltavan.customerclient.NewDataSharing._GeoPoint;
import ru.meltavan.customerclient.ServerManager.Server;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.main_2.OrdersMode;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces.IDriverInformationListener;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.OrderRegistrationHelper;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;
import ru.meltavan.customerclient.common.LatLong;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.MessageBox.MessageBox;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;

public class FreeDriverInforrmationHelper implements MainActivity.OrdersModeSubscriber
{

    /**
     * Shared by every request; notifyValue cancels all calls on its dispatcher, and
     * requestFreeDrivers rebuilds it if it is null.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Replaced with a new Timer each time a request is scheduled; the task runs once with zero
     * delay.
     */
    private Timer mUpdateTimer;
    /**
     * Built once in the constructor and used only by notifyValue to run MyTimerTask.cancel;
     * showFreeDrivers schedules a separate new MyTimerTask each time.
     */
    private TimerTask mTimerTask;

    /**
     * Rebuilt in place by handleResponse and cleared by clearFreeDrivers and MyTimerTask.cancel;
     * this same list object is passed to updateDrivers.
     */
    private ArrayList<_Driver> mDriversList;
    private ArrayList<_Driver> mDriverCashList;

    List<Integer> mCashIds;
    /**
     * IDs of the mDriversList entries, filled in the same order by handleResponse.
     */
    List<Integer> mIds;

    private Activity mActivity;
    /**
     * Centre of the last query, set by showFreeDrivers and read by getRequest for lat and lon.
     */
    private LatLong location;
    /**
     * Static guard so a new request is not scheduled while one is pending. It is set when a task
     * is scheduled and reset when the request ends (an answer, a non-2xx answer or a failure) and
     * in MyTimerTask.cancel.
     */
    private static boolean isRunningTimer = false;

    /**
     * The activity passed to showFreeDrivers; it receives the driver list and the requests to
     * clear it.
     */
    private IDriverInformationListener mIDriverInformationCallback;

    /**
     * Created eagerly; the private constructor leaves this as the only instance.
     */
    public static FreeDriverInforrmationHelper Instance = new FreeDriverInforrmationHelper();

    private FreeDriverInforrmationHelper()
    {
        mOkHttpClient = new OkHttpClient.Builder().build();
        mDriversList = new ArrayList<_Driver>();
        mDriverCashList = new ArrayList<>();
        mCashIds = new ArrayList<>();
        mIds = new ArrayList<>();
        mTimerTask = new MyTimerTask();
    }

    /**
     * Empties the cached lists without touching the map or any pending request.
     */
    public void clearFreeDrivers()
    {
        mDriversList.clear();
        mDriverCashList.clear();
        mCashIds.clear();
        mIds.clear();
    }



    /**
     * Entering active-order mode cancels a pending driver request and the task. Through
     * MyTimerTask.cancel this also empties the driver list and clears the map markers.
     */
    @Override
    public void notifyValue(OrdersMode ordersMode) {
        if(ordersMode == OrdersMode.WorkWithActiveOrder) {
            mOkHttpClient.dispatcher().cancelAll();
            mTimerTask.cancel();
        }
    }

    public ArrayList<_Driver> getDriversList(){
        return mDriversList;
    }

    public void setDriversList(ArrayList<_Driver> driversList){
        mDriversList = driversList;
    }

    /**
     * True from scheduling until the request's answer, failure or cancellation.
     */
    public static boolean isIsRunningTimer(){
        return isRunningTimer;
    }


    //TODO подумать о распаралеливании
    public void showFreeDrivers(Activity activity, LatLong location)
    {

        // Every condition must hold: a non-null location, a logged-in user, no active order and
        // the SHOW_DRIVERS_ON_MAP preference; otherwise the call stores nothing and returns.
        boolean canShowDrivers = location != null &&
                App.isAuth &&
                OrderRegistrationHelper.getInstance().getOrdersMode() != OrdersMode.WorkWithActiveOrder &&
                Prefs.getBool("SHOW_DRIVERS_ON_MAP");

        if(!canShowDrivers) {
            return;
        }

        this.location = location;
        mActivity = activity;

        // Location and activity are already stored when a non-implementing activity triggers the
        // ClassCastException.
        if (activity instanceof IDriverInformationListener)
            mIDriverInformationCallback = (IDriverInformationListener) activity;
        else
            throw new ClassCastException("MainActivity must implement IDriverInformationListener");

        // When this returns 0, the cached list is redrawn without a network request.
        if(MainActivity.getDifferencesDriversInQueryInTime() == 0)
        {
            updateMainMap();
            return;
        }

        //создаём поток для запроса машин в округе
        if(isRunningTimer) return;
        // Reached only when no request is pending; the flag stays set until handleResponse,
        // onFailure or MyTimerTask.cancel clears it.
        mUpdateTimer = new Timer();
        mUpdateTimer.schedule(new MyTimerTask(), 0);
        isRunningTimer = true;

    }

    private void clearDriversOnMainMap() {
        if (mIDriverInformationCallback != null) mIDriverInformationCallback.clearDrivers();
    }

    private void requestFreeDrivers() {

        if(mOkHttpClient == null)
            mOkHttpClient = new OkHttpClient.Builder().build();

        Call call = mOkHttpClient.newCall(getRequest());
        // FirebasePerfOkHttpClient.enqueue runs the call asynchronously with performance tracing,
        // so the callbacks run on an OkHttp background thread.
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Clearing the flag lets the next showFreeDrivers schedule again; a cancelled
                // call, such as one stopped by notifyValue's cancelAll, shows no alert.
                isRunningTimer = false;
                if (!call.isCanceled())
                    showAlertMessage(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response);
            }
        });
    }

    private Request getRequest(){
        String GET_FREE_DRIVERS_URL = String.format("%s/webapi?q=get_drivercoordinates", Server.GetGroupChannel(false));
        // Asks for drivers in status ReadyToTakeOrder within radius 10 of the stored location;
        // showFreeDrivers must already have set mActivity and location.
        FormBody body = new FormBody.Builder()
                .add("status", "ReadyToTakeOrder")
                .add("apikey", mActivity.getString(R.string.sediApiKey))
                .add("lat", String.valueOf(location.Latitude))
                .add("lon", String.valueOf(location.Longitude))
                .add("radius", String.valueOf(10))
                .build();
        LogUtil.log(1, "GetFreeDrivers");
        return new Request.Builder().url(GET_FREE_DRIVERS_URL).post(body).build();
    }

    private void handleResponse(Response response) {
        // Time in whole seconds, recorded before the status check, so failed answers update it
        // too.
        MainActivity.lastDriversQuery = System.currentTimeMillis() / 1000;

        // A non-2xx answer clears the flag and closes the body without showing any message.
        if (!response.isSuccessful()) {
            isRunningTimer = false;
            response.close();
            return;
        }

        try {

            if(response.body() == null){
                MessageBox.show(mActivity, R.string.Error);
            } else {

                // Expects Success, plus a DriverCoordinates array whose objects hold Geo.Lat,
                // Geo.Lon, Status.ID, ID and Azimuth; a missing key raises JSONException, shown as
                // an alert, and the list keeps only the entries parsed so far.
                JSONObject json = new JSONObject(response.body().string());

                if (json.has("Success") && json.getBoolean("Success")) {

                    JSONArray list = json.getJSONArray("DriverCoordinates");
                    // Cleared only after Success is confirmed, so an unsuccessful answer keeps the
                    // previous drivers.
                    mDriversList.clear();
                    mIds.clear();

                    for (int i = 0; i < list.length(); i++) {
                        _Driver driver = new _Driver();
                        driver.setGeo( new _GeoPoint(
                                list.getJSONObject(i).getJSONObject("Geo").getDouble("Lat"),
                                list.getJSONObject(i).getJSONObject("Geo").getDouble("Lon")));

                        driver.setStatus(list.getJSONObject(i).getJSONObject("Status").getString("ID"));
                        driver.setID(list.getJSONObject(i).getInt("ID"));
                        // getInt truncates a fractional azimuth, so 87.9 becomes 87.
                        driver.setAzimuth(list.getJSONObject(i).getInt("Azimuth"));

                        // Case-insensitive, so "FREE" also passes; drivers with other statuses are
                        // parsed but dropped.
                        if(driver.getStatus().equalsIgnoreCase("free")){
                            mDriversList.add(driver);
                            mIds.add(driver.getID());
                        }
                    }

                    // The redraw is posted to the UI thread because this method runs on the OkHttp
                    // callback thread.
                    mActivity.runOnUiThread(this::updateMainMap);
                }else{
                    String exceptionMessage = mActivity.getString(R.string.Error);

                    // When present, the server's Message replaces the generic error text.
                    if(json.has("Message")) exceptionMessage = json.getString("Message");

                    showAlertMessage(exceptionMessage);
                }
            }
        } catch (IOException e) {
            showAlertMessage(e.getMessage());
        } catch (JSONException e) {
            showAlertMessage(e.getMessage());
        }

        // Reached after a success and after every caught error, so the next request can be
        // scheduled.
        isRunningTimer = false;
    }

    private void updateMainMap() {
        // showFreeDrivers must have bound the listener first.
        mIDriverInformationCallback.updateDrivers(mDriversList);
    }

    private void showAlertMessage(String msg) {
        MessageBox.show(mActivity, msg);
    }

    /**
     * One-shot task: run sends the request from the main thread, and cancel also clears the
     * drivers and the flag.
     */
    private class MyTimerTask extends TimerTask
    {
        @Override
        public void run() {
            // Moves the request setup off the Timer thread onto the main thread.
            AsyncAction.runInMainThread(FreeDriverInforrmationHelper.this::requestFreeDrivers);
        }

        @Override
        public boolean cancel() {
            // Clears the list, the map and the flag before cancelling the task, whether or not it
            // was still scheduled.
            mDriversList.clear();
            clearDriversOnMainMap();
            isRunningTimer = false;

            return super.cancel();
        }
    }
}
