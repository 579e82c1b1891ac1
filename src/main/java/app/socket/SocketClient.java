package app.socket;

import data.registry.DataRegistry;

/**
 * The socket ping connection state: the registry it reads its settings from and who listens.
 */
public class SocketClient {
    public interface SocketStateListener {
    }

    public final DataRegistry storage;
    public final SocketStateListener listener;

    public SocketClient(DataRegistry storage, SocketStateListener listener) {
        this.storage = storage;
        this.listener = listener;
    }
}
