// Part of the taxi server stand-in (see TaxiServerStub): the server side of the SignalR client
// stand-in's HTTP long-polling transport (stubs/microsoft/aspnet/signalr/client/hubs/HubConnection).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Connections of the hub "CustomersHub": .../connect (the Authorization header is the user key),
 * .../poll?connectionId= (waits up to 20 s for messages), .../abort?connectionId=.
 */
final class SignalRHub {
    /**
     * Serves customer long-polling connections, each keyed by a random ID and holding its own
     * message queue. A poll waits up to 20 s for a first message and then drains the rest. Abort
     * and dropAll remove the connection and queue an empty object, which wakes a waiting poll so
     * it answers 404. sendCommand queues one SendCommand message on each connection of the given
     * user key.
     */
    private static final String HUB = "CustomersHub";

    private static final class Connection {
        final String userKey;
        final BlockingQueue<JsonObject> queue = new LinkedBlockingQueue<>();

        Connection(String userKey) {
            this.userKey = userKey;
        }
    }

    private final Map<String, Connection> mConnections = new ConcurrentHashMap<>();
    private final Predicate<String> mIsCustomer;

    SignalRHub(Predicate<String> isCustomer) {
        mIsCustomer = isCustomer;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String id = TaxiServerStub.query(exchange).get("connectionId");
        if (path.endsWith("/connect")) {
            String userKey = exchange.getRequestHeaders().getFirst("Authorization");
            if (userKey == null || !mIsCustomer.test(userKey)) {
                TaxiServerStub.send(exchange, 403, "text/plain", "Unauthorized");
                return;
            }
            String connectionId = UUID.randomUUID().toString();
            mConnections.put(connectionId, new Connection(userKey));
            JsonObject answer = new JsonObject();
            answer.addProperty("ConnectionId", connectionId);
            TaxiServerStub.sendJson(exchange, answer);
        } else if (path.endsWith("/poll") && id != null && mConnections.containsKey(id)) {
            Connection connection = mConnections.get(id);
            JsonArray messages = new JsonArray();
            try {
                JsonObject first = connection.queue.poll(20, TimeUnit.SECONDS);
                if (first != null) {
                    messages.add(first);
                    JsonObject next;
                    while ((next = connection.queue.poll()) != null) messages.add(next);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (!mConnections.containsKey(id)) {
                TaxiServerStub.send(exchange, 404, "text/plain", "Aborted");
                return;
            }
            JsonObject answer = new JsonObject();
            answer.add("M", messages);
            TaxiServerStub.sendJson(exchange, answer);
        } else if (path.endsWith("/abort") && id != null) {
            Connection connection = mConnections.remove(id);
            if (connection != null) connection.queue.add(new JsonObject());
            TaxiServerStub.sendJson(exchange, new JsonObject());
        } else {
            TaxiServerStub.send(exchange, 404, "text/plain", "Unknown connection");
        }
    }

    /** Ends every connection; a waiting poll answers as for an aborted one. */
    void dropAll() {
        for (String id : mConnections.keySet()) {
            Connection connection = mConnections.remove(id);
            if (connection != null) connection.queue.add(new JsonObject());
        }
    }

    /** Invokes SendCommand(command, data) on every connection of the user. */
    void sendCommand(String userKey, String command, String data) {
        JsonArray args = new JsonArray();
        args.add(command);
        args.add(data);
        JsonObject message = new JsonObject();
        message.addProperty("H", HUB);
        message.addProperty("M", "SendCommand");
        message.add("A", args);
        for (Connection connection : mConnections.values()) {
            if (connection.userKey.equals(userKey)) connection.queue.add(message);
        }
    }
}
