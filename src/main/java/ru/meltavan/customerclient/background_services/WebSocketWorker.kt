/*
 * Keeps a foreground notification alive for as long as a shared SignalR hub connection is meant to
 * stay open. Setting isConnected to true builds the connection and starts it: host, auth header,
 * hub proxy, state handlers and one subscription to SendCommand. Each received message is passed
 * to socketListener as a command string and a data string. A failed connect attempt, a closed
 * connection or a hub error calls getOrdersAction. doWork makes the worker foreground and polls
 * isConnected every ten seconds; when it reads false or the sleep is interrupted, it cancels the
 * notification, disconnects and returns success.
 */
package ru.meltavan.customerclient.background_services

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import androidx.work.Worker
import androidx.work.WorkerParameters

import microsoft.aspnet.signalr.client.Credentials
import microsoft.aspnet.signalr.client.LogLevel
import microsoft.aspnet.signalr.client.Logger
import microsoft.aspnet.signalr.client.hubs.HubConnection
import microsoft.aspnet.signalr.client.hubs.HubProxy
import microsoft.aspnet.signalr.client.hubs.Subscription

import ru.meltavan.customer.R
import ru.meltavan.customerclient.ServerManager.Server
import ru.meltavan.customerclient.activitys.main_2.MainActivity
import ru.meltavan.customerclient.common.LogUtil
import ru.meltavan.customerclient.common.NotificatorManager
import ru.meltavan.customerclient.common.SystemManagers.Prefs
import ru.meltavan.customerclient.interfaces.IAction

class WebSocketWorker(var context: Context,
                      workerParams: WorkerParameters
) : Worker(context, workerParams) {

    interface SocketListener {
        fun newData(command: String, data: String)
    }

    companion object {
        private val eventName = "SendCommand"

        var socketListener: SocketListener? = null

        /**
         * The setter connects before storing the value, so isConnected still holds its old value
         * while connectToSocket runs. Each assignment of true starts a new connect attempt, even
         * if the flag is already true. Assigning false only stores the flag, and the running
         * doWork loop then tears the connection down.
         */
        @Volatile
        var isConnected: Boolean = false

            set(value) {
                if (value) {
                    try {
                        connectToSocket()
                    } catch (e: Exception) {
                        try {
                            LogUtil.log(e)
                            getOrdersAction?.action()
                        } catch (e: Exception) {
                            LogUtil.log(e)
                            getOrdersAction?.action()
                        }
                    }
                }

                field = value
            }

        /**
         * Poll interval in milliseconds: 10000 ms is 10 seconds between isConnected checks.
         */
        private val sleepTimer = 10000L

        var getOrdersAction: IAction? = null

        private var mHubConnection: HubConnection? = null
        private var mHubProxy: HubProxy? = null
        private var mSubscriptionConnection: Subscription? = null

        private    const val TAG = "ForegroundWorker"
        private    const val channelId = "Socket Worker"
        private    const val NOTIFICATION_ID = 42

        /**
         * Clearing mSubscriptionConnection lets listenConnectionEvents subscribe again on the next
         * connect. The connection and proxy objects are kept and reused.
         */
        private fun disconnect() {
            mHubProxy?.removeSubscription(eventName)
            mSubscriptionConnection = null
            mHubConnection?.disconnect()
        }

        private fun initConectionsValue() {
            val log = Logger { message, level ->
                LogUtil.log(
                    when (level) {
                        // Critical messages are logged at level 3 and every other level at 1.
                        LogLevel.Critical -> 3
                        else -> 1
                    }, message
                )
            }

            // The hub URL is the address from Server.GetGroupChannel(true), followed by port 9021
            // and the signalR path.
            val host = Server.GetGroupChannel(true) + ":9021/signalR/"

            if (mHubConnection == null) {
                mHubConnection = HubConnection(host, "", true, log)
            }

            // Credentials are rebuilt on every init, so a changed USER_AUTH_KEY preference is sent
            // on the next connect.
            val credentials = Credentials {
                it.addHeader(
                    "Authorization",
                    Prefs.getString("USER_AUTH_KEY")
                )
            }

            mHubConnection?.credentials = credentials

            if (mHubProxy == null) {
                mHubProxy = mHubConnection?.createHubProxy("CustomersHub")
            }

            initStateConnections()
            listenConnectionEvents()
        }

        private fun initStateConnections() {

            mHubConnection?.stateChanged { oldState, newState ->
                Log.i("SignalR: StateChanged", "${oldState.name}->${newState.name}")
            }

            mHubConnection?.closed {
                LogUtil.log(1, "SignalR: Connection was disconnected")
                getOrdersAction?.action()
            }

            mHubConnection?.connected {
                LogUtil.log(1, "SignalR: Connection was connected")
            }

            mHubConnection?.error {
                getOrdersAction?.action()
            }
        }

        private fun listenConnectionEvents() {
            if (mSubscriptionConnection == null) {
                // This relies on initConectionsValue having set mHubProxy just before, through
                // createHubProxy.
                mSubscriptionConnection = mHubProxy!!.subscribe(eventName)
                mSubscriptionConnection?.addReceivedHandler { json ->
                    LogUtil.log(
                        1,
                        "SignalR: listenConnectionEvents() -> command: ${json[0]} data ${json[1]}"
                    )
                        // The first argument of each message is taken as the command and the
                        // second as the data, so a message needs at least two string arguments.
                        socketListener?.newData(json[0].asString, json[1].asString)
                }
            }
        }

        private fun connectToSocket() {
            try {
                initConectionsValue()
                mHubConnection?.start()
            }
            catch (e: Exception) {
                LogUtil.log(e)
                getOrdersAction?.action()
            }
        }
    }

    init {
        LogUtil.log(1,"WebSocketWorker()")
    }

    /**
     * Blocks the worker thread for as long as isConnected stays true, so the job lasts as long as
     * the connection.
     */
    override fun doWork(): Result {
        LogUtil.log(1,"Start Job")

            // Notification channels exist only from Android O, so the channel is created only
            // there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                NotificatorManager.getInstance().createNotificationChannel(
                    context,
                    channelId,
                    TAG
                )
            }

        val intent = Intent(context, MainActivity::class.java)
        // Tapping the notification opens MainActivity; NOTIFICATION_ID doubles as the
        // PendingIntent request code.
        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(context.getString(R.string.appName))
            .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT ))
            .build()

        // Running as foreground with this notification is what lets the long polling loop below
        // keep going.
        setForegroundAsync(
            ForegroundInfo(
                NOTIFICATION_ID,
                notification
            )
        )

        while (true) {
            try {
                // isConnected is volatile, so a false written from another thread is seen on the
                // next pass. If it turns false during the sleep, the notification is shown once
                // more before the loop exits, up to 10 s later.
                if (isConnected) {
                    Thread.sleep(sleepTimer)
                    NotificatorManager.getInstance().showForegroundWorkerNotification(applicationContext, NOTIFICATION_ID, notification)
                }
                else {
                    LogUtil.log(1,"Finish Job")
                    NotificatorManager.getInstance().cancelPush(NOTIFICATION_ID)

                    // Here disconnect is not wrapped in try, unlike the interrupted path below.
                    disconnect()
                    return Result.success()
                }
            } catch (throwable: InterruptedException) {
                LogUtil.log(throwable)
                NotificatorManager.getInstance().cancelPush(NOTIFICATION_ID)
                LogUtil.log(1,"Finish Job")
                    try {
                       disconnect()
                    }
                    catch (e: Exception) {
                        LogUtil.log(e)
                    }
                    return Result.success()
            }
        }
    }
}
