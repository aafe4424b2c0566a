/*
 * Callbacks for TcpServer's accept loop; returning true from onTcpClient keeps accepting.
 */
package org.mivaro.java.net;

public interface ITcpClientListener {
    boolean onTcpClient(TcpSocket client);
    boolean onError(Exception e);
    void onServerClosed();
}
