// Stand-in for the classic ASP.NET SignalR Java client (microsoft.aspnet.signalr.client), which no
// Maven registry serves; only the members WebSocketWorker uses, over the stand-in HTTP long-polling
// transport described in hubs/HubConnection.java.
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}
