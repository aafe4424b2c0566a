/*
 * Wraps a TCP socket with string reads and writes, and with a read loop that passes each message
 * to an ITcpListener. A message is whatever one blocking read returns plus any bytes already
 * available, decoded with the platform charset. The loop runs either on a worker thread started
 * once by readForeverAsync or on the caller's thread through readForever. It ends when the
 * listener returns false, the stream ends, the connection drops or the socket closes. Errors pass
 * through onError, which decides whether to close, and the closed flag makes closing and the close
 * callback happen once.
 */
package org.mivaro.java.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import org.mivaro.java.Console;

/**
 * <pre>
 * java.net.Socket wrapper
 * Also implements Runnable, to listen for messages automatically
 *
 * There are 2 options for reading, Sync or Async
 *
 * For Sync just call read() method after the connection is established
 * For Async call readForeverAsync and pass a ITcplistener interface
 *
 * </pre>
 */
public class TcpSocket extends Socket implements Runnable {
    
    private ITcpListener listener;
    /**
     * Used only when no listener is set; then any error closes the socket.
     */
    private boolean closeOnError = true;
    /**
     * The running reader thread, or null; run clears it on exit so a later readForeverAsync can
     * start a new one.
     */
    private Thread asyncOp;
    private boolean contAsyncOp;
    /**
     * Set by onClose; needed because Socket.isConnected stays true after closing.
     */
    private boolean closed;
    
    private OutputStream out;
    private InputStream in;
    /**
     * Shared by every read, so each chunk is at most 2048 bytes.
     */
    private byte[] buffer = new byte[2048];
    
    
    public TcpSocket() {
    }
    
    /**
     * A failed connect has no listener yet, so onError closes the socket and callers see
     * isConnected false rather than an exception; a timeout of 0 waits indefinitely.
     */
    public TcpSocket(String remoteIp, int remotePort, int timeOutMs) {
        try {
            connect(new InetSocketAddress(remoteIp, remotePort), timeOutMs);
            init();
        } catch (IOException e) {
            onError(e, "Could not connect to " + remoteIp + ":" + remotePort);
        }
    }
    
    public TcpSocket(String remoteIp, int remotePort) {
        this(remoteIp, remotePort, 0);
    }
    
    /**
     * Fetches the streams of a connected socket, and TcpServer.accept calls it after accepting; on
     * failure the streams stay null.
     */
    synchronized void init() {
        try {
            if (isConnected()) {
                this.out = getOutputStream();
                this.in = getInputStream();
                closed = false;
            }
        } catch (IOException e) {
            onError(e, e.getMessage());
            out = null;
            in = null;
        }
    }
    
    public ITcpListener getListener() {
        return listener;
    }
    
    public void setListener(ITcpListener listener) {
        this.listener = listener;
    }
    
    public String address() {
        InetAddress inetAddress = getInetAddress();
        if (inetAddress != null) {
            return inetAddress.getHostAddress();
        }
        return null;
    }
    
    public String localAddress() {
        InetAddress inetAddress = getLocalAddress();
        if (inetAddress != null) {
            return inetAddress.getHostAddress();
        }
        return null;
    }
    
    /**
     * Returns the number of bytes read, or -1 when not connected, at end of stream or on an I/O
     * error; each failure first goes through onError.
     */
    public int read(byte[] data) {
        if (!isConnected()) {
            onError(null, "Socket not connected!");
            return -1;
        }
        
        try {
            int bytesRead = in.read(data, 0, data.length);
            // -1 means the peer ended the stream: the read loop stops, and onError may also close
            // the socket.
            if (bytesRead < 0) {
                contAsyncOp = false;
                onError(null, "Nothing to read");
            }
            return bytesRead;
        } catch (IOException e) {
            // A dropped connection stops the read loop too; a read timeout does not.
            if (e instanceof SocketException) contAsyncOp = false;
            onError(e, "Could not read from socket!");
        }
        return -1;
    }
    
    public boolean write(byte[] data, int len) {
        if (!isConnected()) {
            onError(null, "Socket not connected!");
            return false;
        }
        
        try {
            out.write(data, 0, len);
            // Flushing sends the bytes now instead of waiting for more data.
            out.flush();
            return true;
        } catch (IOException e) {
            onError(e, "Could not write to socket!");
        }
        return false;
    }
    
    /**
     * Blocking Read Operation
     * waits until a message has been received
     *
     * @return Received Response, or null if nothing could be read
     */
    public String read() {
        // Takes one chunk, then keeps reading while bytes are already available, so data sent
        // together usually forms one message, but a send split in transit may come back over
        // several calls.
        int readBytes = read(buffer);
        if (readBytes > 0) {
            StringBuilder builder = new StringBuilder();
            try {
                builder.append(new String(buffer, 0, readBytes));
                
                while (in.available() > 0) {
                    readBytes = read(buffer);
                    if (readBytes > 0) {
                        builder.append(new String(buffer, 0, readBytes));
                    }
                }
            } catch (IOException e) {
                onError(e, "Broken InputStream");
            }
            return builder.toString();
        } else {
            return null;
        }
    }
    
    /**
     * Applies the timeout for this read only and restores the earlier one; 0 means no limit, and a
     * timeout still reaches onError, which may close the socket when no listener is set.
     */
    public String read(int timeoutMS) {
        try {
            int previousTimeout = getSoTimeout();
            setSoTimeout(timeoutMS);
            String message = read();
            setSoTimeout(previousTimeout);
            return message;
        } catch (SocketException e) {
            onError(e, e.getMessage());
            return null;
        }
    }
    
    public boolean write(String message) {
        // Encodes with the platform default charset, matching how read decodes.
        byte[] bytes = message.getBytes();
        return write(bytes, bytes.length);
    }
    
    /**
     * Synchronized so two callers cannot start two readers; once a reader runs, further calls only
     * replace the listener, and a null listener keeps the current one.
     */
    public synchronized void readForeverAsync(ITcpListener listener) {
        if (listener != null) {
            setListener(listener);
        }
        
        if (asyncOp == null) {
            contAsyncOp = true;
            asyncOp = new Thread(this);
            asyncOp.start();
        }
    }
    
    public void readForever(ITcpListener listener) {
        if (listener != null) {
            setListener(listener);
        }
        // Runs the loop on the caller's thread until the listener returns false, the connection
        // ends or the socket closes.
        contAsyncOp = true;
        run();
    }
    
    /**
     * Async Operations Actuator
     */
    @Override
    public void run() {
        // A null message is reported and the flags are checked again; a timeout leaves contAsyncOp
        // set, so reading resumes unless the socket was closed.
        while (contAsyncOp && !closed) {
            String message = read();
            if (message != null) {
                onMessage(message);
            } else {
                onError(null, "Empty or no message");
            }
        }
        asyncOp = null;
        Console.log("TcpSocket Async Reader Ended");
    }
    
    /**
     * Ignored once closed; a listener returning true closes the socket, and without a listener
     * closeOnError decides; the exception is null for conditions that raised none.
     */
    synchronized private void onError(Exception e, String errorMessage) {
        if (closed) return;
        Console.log(errorMessage);
        if (listener != null) {
            if (listener.onSocketError(this, e)) {
                close();
            }
        } else if (closeOnError) {
            close();
        }
    }
    
    /**
     * The listener's result decides whether the loop reads again; with no listener the loop stops
     * after this message.
     */
    synchronized private void onMessage(String message) {
        if (listener != null) {
            contAsyncOp = listener.onMessageReceived(this, message);
        } else {
            contAsyncOp = false;
        }
    }
    
    /**
     * Marks the socket closed and tells the listener only once, even if reached again.
     */
    synchronized private void onClose() {
        if (closed) {
            return;
        }
        closed = true;
        
        if (listener != null)
            listener.onSocketClosed(this);
    }
    
    @Override
    public boolean isConnected() {
        // java.net.Socket keeps reporting connected after close, so the closed flag is checked as
        // well.
        return super.isConnected() && !closed;
    }
    
    /**
     * Seconds become milliseconds for SO_TIMEOUT, and the call is ignored when not connected;
     * returns this for chaining.
     */
    public TcpSocket timeOut(int seconds) {
        if (isConnected()) {
            try {
                setSoTimeout(seconds * 1000);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return this;
    }
    
    public TcpSocket listener(ITcpListener listener) {
        setListener(listener);
        return this;
    }
    
    public TcpSocket closeOnError(boolean value) {
        this.closeOnError = value;
        return this;
    }
    
    @Override
    public void close() {
        if (closed) {
            return;
        }
        
        try {
            super.close();
            onClose();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
}
