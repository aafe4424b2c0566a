package org.mivaro.java.net;

import org.mivaro.java.net.parser.Parser;

/**
 * <pre>
 * A Simple Tcp Connection which can Send/Read Messages synchronously or Asynchronously
 * Connection can be used either as a Client (connecting to a server) or a Server (Reading request from client)
 *
 * Java Sockets by default Send/Read Bytes
 * But applications usually need Parsed data rather than RAW Streams
 *
 * T can be any parsed object like string, JSON, JSON Array, Custom Object, Anything etc.
 * The org.mivaro.java.net.parser.Parser parses a received String into a T object and its inverse converts an Object back to a String
 * and the Connection uses this parser in order to communicate with T objects
 *
 * To use Connection class inherit from it
 * and override 2 methods
 * boolean onMessage(T);  and   boolean onError(Exception e);
 * react to the messages here in onMessage and return true to continue and then finally return false
 * </pre>
 * @param <T> Type of Object this Connection Applies
 */
public abstract class Connection<T> implements ITcpListener {
    
    private TcpSocket socket;
    private Parser<T> parser;
    private boolean isConnected;
    
    public Connection(TcpSocket socket, Parser<T> parser) {
        setParser(parser);
        setSocket(socket);
        // The socket must be non-null here; setSocket may later set it to null, which the checks
        // below allow.
        isConnected = socket.isConnected();
    }
    
    public Connection(String ip, int port, Parser<T> parser) {
        // TcpSocket connects with no timeout. If that fails, its own error handling runs and this
        // connection starts disconnected.
        this(new TcpSocket(ip, port), parser);
    }
    
    protected abstract boolean onMessage(T message);
    
    protected abstract boolean onError(Exception e);
    
    public void setTimeout(int seconds) {
        if (socket != null) {
            socket.timeOut(seconds);
        }
    }
    
    @Override
    public boolean onMessageReceived(TcpSocket s, String message) {
        // The parsed message goes straight to onMessage. Its return value decides whether the read
        // loop keeps going.
        return onMessage(parser.parse(message));
    }
    
    @Override
    public boolean onSocketError(TcpSocket s, Exception e) {
        // Returning true closes the socket; false leaves it open.
        return onError(e);
    }
    
    public void enterLoop(boolean readAsynchronous) {
        if (socket == null || !socket.isConnected()) {
            return;
        }
        
        // Async returns at once, and a second call while a reader runs only swaps the listener.
        // Sync blocks until onMessage returns false, the connection ends or the socket closes.
        if (readAsynchronous) {
            socket.readForeverAsync(this);
        } else {
            socket.readForever(this);
        }
    }
    
    public boolean send(Object data) {
        if (socket == null || !socket.isConnected()) {
            return false;
        }
        // The parser turns data into a String, which is sent using the platform default charset.
        return socket.write(parser.inverse(data));
    }
    
    public T read() {
        // A timeout of 0 waits indefinitely.
        return read(0);
    }
    
    public T read(int timeout) {
        if (socket == null || !socket.isConnected()) {
            return null;
        }
        
        String message = socket.read(timeout);
        
        if (message == null) {
            return null;
        } else {
            return parser.parse(message);
        }
    }
    
    /**
     * Send data and then tries to read
     * @param data Data to Send
     * @return Returned Message
     */
    public T sendForResponse(Object data) {
        if (send(data)) {
            return read();
        } else {
            // After a failed send, the field records whether the socket is still connected.
            isConnected = socket != null && socket.isConnected();
            return null;
        }
    }
    
    public void setSocket(TcpSocket socket) {
        this.socket = socket;
    }
    
    public void setParser(Parser<T> parser) {
        this.parser = parser;
    }
    
    public void close() {
        if (socket != null) {
            socket.close();
        }
        isConnected = false;
    }
    
    public boolean isConnected() {
        // Asks the socket directly, so a close on the socket shows up at once.
        return socket != null && socket.isConnected();
    }
    
    public void setConnected(boolean connected) {
        isConnected = connected;
    }
}
