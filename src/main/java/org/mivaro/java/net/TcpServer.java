/*
 * Listens on a TCP port and hands each accepted connection to an ITcpClientListener as a TcpSocket
 * with its streams ready. acceptForever runs the accept loop on the calling thread, and
 * acceptForeverAsync runs it on a new thread; both first store the listener, and the server's own
 * ITcpClientListener methods forward to it. The loop continues while the listener returns true for
 * each client. It ends on the first IOException, reporting either a closed server or an error, and
 * an error closes the server.
 */
package org.mivaro.java.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketException;

/**
 * <pre>
 * java.net.ServerSocket wrapper
 * Also implements Runnable, to listen for Clients automatically
 *
 * There are 2 options for either adding clients to this TcpServer
 * You can either call acceptForeverAsync or acceptForever
 * which helps in Asyn/Sync Client Listening and its Event Callbacks
 *
 * </pre>
 */
public class TcpServer extends ServerSocket implements Runnable, ITcpClientListener {
    private ITcpClientListener listener;
    
    
    public TcpServer(int port) throws IOException {
        super(port);
    }
    
    /**
     * Seconds become milliseconds; 0 lets accept wait indefinitely, and an expired wait throws,
     * ending the loop through onError.
     */
    public TcpServer(int port, int acceptTimeOutSeconds) throws IOException {
        this(port);
        setSoTimeout(acceptTimeOutSeconds * 1000);
    }
    
    @Override
    public TcpSocket accept() throws IOException {
        if (isClosed()) {
            throw new SocketException("Socket is closed");
        }
        
        if (!isBound()) {
            throw new SocketException("Socket is not bound yet");
        }
        
        // Accepting into a TcpSocket gives callers its string helpers; init must follow so the
        // streams are fetched from the now connected socket.
        TcpSocket s = new TcpSocket();
        implAccept(s);
        s.init();
        return s;
    }
    
    public void acceptForeverAsync(ITcpClientListener listener) {
        setListener(listener);
        new Thread(this).start();
    }
    
    public void acceptForever(ITcpClientListener listener) {
        setListener(listener);
        run();
    }
    
    @Override
    public void run() {
        try {
            while (onTcpClient(accept())) ;
        } catch (IOException e) {
            if (isClosed()) {
                onServerClosed();
            } else {
                onError(e);
            }
        }
    }
    
    @Override
    public void close() {
        try {
            super.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean onTcpClient(TcpSocket client) {
        if (listener != null) {
            return listener.onTcpClient(client);
        } else {
            client.close();
            return false;
        }
    }
    
    @Override
    public boolean onError(Exception e) {
        if (listener != null && listener.onError(e)) {
            close();
        } else {
            close();
        }
        return false;
    }
    
    @Override
    public void onServerClosed() {
        if (listener != null) {
            listener.onServerClosed();
        }
    }
    
    public ITcpClientListener getListener() {
        return listener;
    }
    
    public void setListener(ITcpClientListener listener) {
        this.listener = listener;
    }
}
