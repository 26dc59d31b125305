// Stand-in for the classic ASP.NET SignalR Java client (microsoft.aspnet.signalr.client), which no
// Maven registry serves; only the members WebSocketWorker uses, over the stand-in HTTP long-polling
// transport described in hubs/HubConnection.java.
package microsoft.aspnet.signalr.client.http;

import java.util.LinkedHashMap;
import java.util.Map;

/** A request of the transport, to which Credentials add headers. */
public class Request {
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
