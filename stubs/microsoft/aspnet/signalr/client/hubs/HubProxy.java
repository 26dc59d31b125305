// Stand-in for the classic ASP.NET SignalR Java client (microsoft.aspnet.signalr.client), which no
// Maven registry serves; only the members WebSocketWorker uses, over the stand-in HTTP long-polling
// transport described in hubs/HubConnection.java.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonElement;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A hub of a connection: its events and their subscriptions (event names ignore case). */
public class HubProxy {
    private final Map<String, Subscription> mSubscriptions = new ConcurrentHashMap<>();

    public Subscription subscribe(String eventName) {
        String key = eventName.toLowerCase(Locale.US);
        Subscription subscription = mSubscriptions.get(key);
        if (subscription == null) {
            subscription = new Subscription();
            mSubscriptions.put(key, subscription);
        }
        return subscription;
    }

    public void removeSubscription(String eventName) {
        mSubscriptions.remove(eventName.toLowerCase(Locale.US));
    }

    void invokeEvent(String eventName, JsonElement[] args) throws Exception {
        Subscription subscription = mSubscriptions.get(eventName.toLowerCase(Locale.US));
        if (subscription != null) {
            subscription.onReceived(args);
        }
    }
}
