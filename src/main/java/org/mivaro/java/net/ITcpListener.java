package org.mivaro.java.net;

/**
 * <pre>
 * Listener which handles event callbacks for a Tcp Socket
 *
 * </pre>
 */
public interface ITcpListener {
    /**
     * onMessageReceived returns whether reading continues; onSocketError returns whether the
     * socket closes.
     */
    boolean onMessageReceived(TcpSocket s, String message);
    boolean onSocketError(TcpSocket s, Exception e);
    void onSocketClosed(TcpSocket s);
}
