// Stand-in for the classic ASP.NET SignalR Java client (microsoft.aspnet.signalr.client), which no
// Maven registry serves; only the members WebSocketWorker uses. Its transport is a simple HTTP long
// polling that the server stand-in (stubserver) speaks:
//   GET <url>/connect?<query>            -> {"ConnectionId": "..."} (credential headers identify the user)
//   GET <url>/poll?connectionId=..        -> {"M": [{"H": hub, "M": event, "A": [args]}]}, held until a
//                                            message arrives or the server's wait ends
//   GET <url>/abort?connectionId=..       -> ends the connection
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.Request;

/** A connection to a SignalR server with hubs. */
public class HubConnection {
    private final String mUrl;
    private final String mQuery;
    private final Logger mLogger;
    private final Map<String, HubProxy> mHubs = new ConcurrentHashMap<>();

    private volatile ConnectionState mState = ConnectionState.Disconnected;
    private volatile String mConnectionId;
    private volatile Credentials mCredentials;

    private StateChangedCallback mOnStateChanged;
    private Runnable mOnClosed;
    private Runnable mOnConnected;
    private ErrorCallback mOnError;

    /** With useDefaultUrl the default path "signalr" is appended to url. */
    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        if (!url.endsWith("/")) url += "/";
        mUrl = useDefaultUrl ? url + "signalr" : url.substring(0, url.length() - 1);
        mQuery = queryString == null ? "" : queryString;
        mLogger = logger;
    }

    public Credentials getCredentials() {
        return mCredentials;
    }

    public void setCredentials(Credentials credentials) {
        mCredentials = credentials;
    }

    /** Hubs can only be added while the connection is disconnected. */
    public HubProxy createHubProxy(String hubName) {
        if (mState != ConnectionState.Disconnected) {
            throw new IllegalStateException("A HubProxy cannot be added after the connection has been started");
        }
        HubProxy hub = new HubProxy();
        mHubs.put(hubName.toLowerCase(Locale.US), hub);
        return hub;
    }

    public void stateChanged(StateChangedCallback callback) {
        mOnStateChanged = callback;
    }

    public void closed(Runnable callback) {
        mOnClosed = callback;
    }

    public void connected(Runnable callback) {
        mOnConnected = callback;
    }

    public void error(ErrorCallback callback) {
        mOnError = callback;
    }

    /** Connects in the background and then receives messages until disconnected or failed. */
    public SignalRFuture<Void> start() {
        SignalRFuture<Void> future = new SignalRFuture<>();
        if (mState != ConnectionState.Disconnected) {
            future.setResult(null);
            return future;
        }
        setState(ConnectionState.Connecting);
        Thread thread = new Thread(() -> receive(future), "SignalR");
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    /** Ends the connection, fires closed and forgets the credentials. */
    public void disconnect() {
        if (mState == ConnectionState.Disconnected) return;
        String connectionId = mConnectionId;
        Credentials credentials = mCredentials;
        setState(ConnectionState.Disconnected);
        mCredentials = null;
        if (connectionId != null) {
            new Thread(() -> {
                try {
                    get("abort?connectionId=" + encode(connectionId), credentials);
                } catch (Exception e) {
                    mLogger.log("SignalR abort: " + e, LogLevel.Verbose);
                }
            }).start();
        }
        if (mOnClosed != null) mOnClosed.run();
    }

    private void receive(SignalRFuture<Void> future) {
        try {
            mConnectionId = get("connect?" + mQuery, mCredentials).get("ConnectionId").getAsString();
            setState(ConnectionState.Connected);
            mLogger.log("SignalR connected: " + mUrl, LogLevel.Information);
            if (mOnConnected != null) mOnConnected.run();
            future.setResult(null);
            while (mState == ConnectionState.Connected) {
                JsonObject answer = get("poll?connectionId=" + encode(mConnectionId), mCredentials);
                JsonArray messages = answer.getAsJsonArray("M");
                for (int i = 0; messages != null && i < messages.size() && mState == ConnectionState.Connected; i++) {
                    dispatch(messages.get(i).getAsJsonObject());
                }
            }
        } catch (Exception e) {
            if (mState == ConnectionState.Disconnected) return;
            mLogger.log("SignalR error: " + e, LogLevel.Critical);
            if (mOnError != null) mOnError.onError(e);
            // On a failed connect, this stub completes the start future with null, so a caller
            // blocked in get() returns normally and learns of the failure only through the error
            // callback. In the library, SignalRFuture is a java.util.concurrent.Future, and its
            // get() throws ExecutionException when the start fails.
            future.setResult(null);
            disconnect();
        }
    }

    private void dispatch(JsonObject message) throws Exception {
        HubProxy hub = mHubs.get(message.get("H").getAsString().toLowerCase(Locale.US));
        if (hub == null) return;
        JsonArray args = message.getAsJsonArray("A");
        JsonElement[] array = new JsonElement[args.size()];
        for (int i = 0; i < array.length; i++) array[i] = args.get(i);
        hub.invokeEvent(message.get("M").getAsString(), array);
    }

    private JsonObject get(String path, Credentials credentials) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl + "/" + path).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        if (credentials != null) {
            Request request = new Request();
            credentials.prepareRequest(request);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("SignalR: HTTP " + connection.getResponseCode());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void setState(ConnectionState state) {
        ConnectionState old = mState;
        mState = state;
        if (old != state && mOnStateChanged != null) mOnStateChanged.stateChanged(old, state);
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
