// Stand-in for the classic ASP.NET SignalR Java client (microsoft.aspnet.signalr.client), which no
// Maven registry serves; only the members WebSocketWorker uses, over the stand-in HTTP long-polling
// transport described in hubs/HubConnection.java.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CountDownLatch;

/** The result of an asynchronous operation (here: the start of a connection). */
public class SignalRFuture<V> {
    private final CountDownLatch mDone = new CountDownLatch(1);
    private volatile V mResult;

    public void setResult(V result) {
        mResult = result;
        mDone.countDown();
    }

    /** Waits for the result. */
    public V get() throws InterruptedException {
        mDone.await();
        return mResult;
    }
}
