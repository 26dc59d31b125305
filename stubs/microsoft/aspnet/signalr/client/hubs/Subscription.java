// Stand-in for the classic ASP.NET SignalR Java client (microsoft.aspnet.signalr.client), which no
// Maven registry serves; only the members WebSocketWorker uses, over the stand-in HTTP long-polling
// transport described in hubs/HubConnection.java.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.Action;

/** The handlers of one hub event. */
public class Subscription {
    private final List<Action<JsonElement[]>> mHandlers = new CopyOnWriteArrayList<>();

    public void addReceivedHandler(Action<JsonElement[]> handler) {
        mHandlers.add(handler);
    }

    void onReceived(JsonElement[] args) throws Exception {
        for (Action<JsonElement[]> handler : mHandlers) {
            handler.run(args);
        }
    }
}
