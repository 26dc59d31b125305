/*
 * Polls the server for active auctions on a `Handler` loop and pushes the results to registered
 * listeners. A single shared instance holds order and bourse listener lists; adding the first
 * listener starts the loop, and adding more while it runs triggers one-off auction and order
 * refreshes instead. Each periodic tick posts a fetch after 1 s, then schedules the next tick
 * `TIMEOUT` ms after the fetch ends. `stopMonitoring` raises the `mLoop` counter so that ticks and
 * fetch results from an earlier loop stop rescheduling.
 */
package ru.meltavan.customerclient.classes.Orders;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import kg.ram.asyncjob.AsyncJob;

import ru.meltavan.customerclient.NewDataSharing._BourseInfo;
import ru.meltavan.customerclient.NewDataSharing._Order;
import ru.meltavan.customerclient.ServerManager.ParserManager;
import ru.meltavan.customerclient.ServerManager.ServerManager;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.Bourse.IBourseMonitoringListener;
import ru.meltavan.customerclient.classes.Bourse._Auction;
import ru.meltavan.customerclient.common.LINQ.QueryList;
import ru.meltavan.customerclient.common.LogUtil;

public class ActiveOrdersMonitoring {

    private static ActiveOrdersMonitoring mInstance;
    /**
     * Created by the first `startMonitoring` with the no-argument constructor, so it runs on the
     * looper of the thread that started monitoring; both update methods post to it and need
     * monitoring to have started once.
     */
    private Handler mHandler;

    private boolean mIsMonitoredOrders;
    private boolean mIsMonitoredAuctions;
    /** Raised by each stop: ticks and requests of an earlier loop see it changed and end. */
    private int mLoop;

    /**
     * Milliseconds between the end of one periodic fetch and the next tick.
     */
    private final int TIMEOUT = 10000;

    private CopyOnWriteArrayList<IOrderMonitoringListener> mOrdersListeners;
    private CopyOnWriteArrayList<IBourseMonitoringListener> mBourseListeners;
    private Object m_syncObject = new Object();

    private ActiveOrdersMonitoring() {
        mOrdersListeners = new CopyOnWriteArrayList<>();
        mBourseListeners = new CopyOnWriteArrayList<>();
    }

    public synchronized static ActiveOrdersMonitoring getInstance() {
        if (mInstance == null) {
            mInstance = new ActiveOrdersMonitoring();
        }

        return mInstance;
    }

    /**
     * If neither flag is set, the loop starts with a first tick after 1000 ms; otherwise a one-off
     * refresh of auctions and orders runs instead.
     */
    private void startMonitoring() {
        synchronized (m_syncObject) {
            if (!mIsMonitoredOrders && !mIsMonitoredAuctions) {
                mIsMonitoredOrders = true;
                mIsMonitoredAuctions = true;

                mHandler = new Handler();
                mHandler.postDelayed(getRunnableAuctions(), 1000);

            } else {
                updateActiveAuctions();
                updateActiveOrders();
            }
        }
    }

    /**
     * Clears the flags and ends the loop: callbacks already posted still run, but the loop's next
     * periodic tick belongs to an earlier mLoop and ends, even if monitoring was started again.
     */
    public void stopMonitoring() {
        synchronized (m_syncObject) {
            if (mIsMonitoredOrders || mIsMonitoredAuctions) {
                mIsMonitoredOrders = false;
                mIsMonitoredAuctions = false;
                mLoop++;
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored; each accepted listener calls `startMonitoring`,
     * which either starts the loop or forces a refresh.
     */
    public synchronized void addListener(IOrderMonitoringListener orderListener) {
        synchronized (m_syncObject) {
            if (orderListener == null) return;

            if (mOrdersListeners.contains(orderListener)) return;

            mOrdersListeners.add(orderListener);
            startMonitoring();
        }
    }

    public synchronized void addListener(IBourseMonitoringListener bourseListener) {
        synchronized (m_syncObject) {
            if (bourseListener == null) return;

            if (mBourseListeners.contains(bourseListener)) return;

            mBourseListeners.add(bourseListener);
            startMonitoring();
        }
    }

    /**
     * Removing a listener does not stop the loop directly; the next tick stops it once no order
     * listener remains.
     */
    public synchronized void removeListener(IOrderMonitoringListener orderListener) {
        synchronized (m_syncObject) {
            if (orderListener == null) return;

            if (!mOrdersListeners.contains(orderListener)) return;

            mOrdersListeners.remove(orderListener);
        }
    }

    public synchronized void removeListener(IBourseMonitoringListener bourseListener) {
        synchronized (m_syncObject) {
            if (bourseListener == null) return;

            if (!mBourseListeners.contains(bourseListener)) return;

            mBourseListeners.remove(bourseListener);
        }
    }

    /**
     * Listeners are called while `m_syncObject` is held, so a listener that adds or removes
     * listeners from another thread waits until the notification ends.
     */
    private synchronized void notifyListeners(QueryList<_Order> orders) {
        synchronized (m_syncObject) {
            for (IOrderMonitoringListener listener : mOrdersListeners) {
                listener.onOrdersUpdateChanges(orders);
            }
        }
    }

    private synchronized void notifyListeners(ArrayList<_Auction> auctions) {
        synchronized (m_syncObject) {
            for (IBourseMonitoringListener listener : mBourseListeners) {
                listener.updateActiveBourse(auctions);
            }
        }
    }

    /**
     * Captures `mLoop` now; if `stopMonitoring` runs before the tick (loop 0 becomes 1), the tick
     * sees 0 != 1 and returns without fetching or rescheduling.
     */
    private Runnable getRunnableAuctions() {
        int loop = mLoop;
        return () -> {
            if (loop != mLoop) return;
            // Continuing needs both flags and at least one order listener, even though the tick
            // fetches only auctions; otherwise monitoring stops.
            if (mIsMonitoredOrders && mIsMonitoredAuctions && !mOrdersListeners.isEmpty()) {
                updateActiveAuctions(false);
            } else {
                stopMonitoring();
            }
        };
    }

    /**
     * One-off fetch that never schedules another tick.
     */
    public void updateActiveAuctions() {
        updateActiveAuctions(true);
    }

    // isUpdate == false means a periodic poll that schedules the next one
    private void updateActiveAuctions(boolean isUpdate) {
        // When not authenticated, nothing is fetched; a periodic poll only schedules the next one.
        if (!App.isAuth) {
            if (!isUpdate) mHandler.postDelayed(getRunnableAuctions(), TIMEOUT);
            return;
        }
        // Captured so that a fetch finishing after a stop does not reschedule the loop.
        int loop = mLoop;

        // Waits 1000 ms on the handler, then fetches on the thread pool; results and errors come
        // back through the `AsyncJob` callbacks.
        mHandler.postDelayed(() ->
            new AsyncJob.Builder<_BourseInfo>()
                .doWork(() -> ServerManager.GetInstance().getBourse())

                .onSuccess(_bourseInfo -> {
                    if (_bourseInfo != null) {
                        notifyListeners(_bourseInfo.getAuctions());
                    }

                    // Example: a tick at t posts the fetch for t+1 s; if it completes at t+2 s,
                    // the next tick runs at t+12 s.
                    if (!isUpdate && loop == mLoop) {
                        mHandler.postDelayed(getRunnableAuctions(), TIMEOUT);
                    }
                })

                .onFailure(throwable -> {
                    LogUtil.log(new Exception(throwable));

                    if (!isUpdate && loop == mLoop) {
                        mHandler.postDelayed(getRunnableAuctions(), TIMEOUT);
                    }
                })
                .build().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR), 1000
        );
    }

    /**
     * One-off order refresh posted after 500 ms with no rescheduling; a thread-pool rejection is
     * logged rather than thrown.
     */
    public void updateActiveOrders() {
        mHandler.postDelayed(() -> {
            try {
                new AsyncJob.Builder<QueryList<_Order>>()
                        .doWork(() -> ParserManager.parseOrders(ServerManager.GetInstance().getOrders(null, null)))

                        .onSuccess(orders -> notifyListeners(orders))

                        .onFailure(throwable -> LogUtil.log(new Exception(throwable)))

                        .build().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                LogUtil.log(e);
            }
        }, 500);
    }
}
