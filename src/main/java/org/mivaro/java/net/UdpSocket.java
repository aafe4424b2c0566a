/*
 * Wraps a DatagramSocket so that sends and receives report IOExceptions to an IUdpListener instead
 * of throwing, and it reuses one packet for reading and one for writing. readForever, run on the
 * caller's thread or on a background thread started by readForeverAsync, blocks on read() and
 * passes each non-empty datagram to the listener in the form chosen by readOption. Each onMessage
 * return value decides whether the loop goes on, and a true return from the listener's onError
 * closes the socket. close() runs once, and it exits the loop because the pending receive fails,
 * read returns null and the loop sees closed.
 */
package org.mivaro.java.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.mivaro.java.Console;

public class UdpSocket extends DatagramSocket {

    private IUdpListener listener;
    /**
     * Set true when a loop starts, then replaced by every listener onMessage result; false ends
     * readForever only after the current blocking read returns.
     */
    private boolean contAsyncOp;
    /**
     * Set only by close(); once true, onError stays silent for the exception a closed socket
     * raises in a pending receive.
     */
    private boolean closed;
    /**
     * Non-null while the background loop thread runs; the runner clears it on exit so
     * readForeverAsync can start a new thread.
     */
    private Thread asyncOp;
    /**
     * Shared by the byte-array write overloads, which are synchronized so address, port and data
     * are not interleaved between callers.
     */
    private DatagramPacket writePacket;
    /**
     * Lazily created with a 2048-byte buffer by read(); the loop refills the same object on every
     * iteration.
     */
    private DatagramPacket readPacket;
    private ReadOpt readOption = ReadOpt.DTP;

    public enum ReadOpt {
        /**
         * BYT passes raw buffer and length, STR a decoded string, DTP the whole packet.
         */
        BYT, STR, DTP
    }

    public UdpSocket(int port) throws SocketException {
        super(port);
    }

    public UdpSocket(int port, int timeoutSeconds) throws SocketException {
        this(port);
        // Timeout is in seconds: 5 becomes 5000 ms, after which a waiting receive fails, onError
        // runs and read returns null.
        setSoTimeout(timeoutSeconds * 1000);
    }
    //region get/set

    public IUdpListener getListener() {
        return listener;
    }

    public void setListener(IUdpListener listener) {
        this.listener = listener;
    }
    //endregion

    //region Methods
    public synchronized boolean write(DatagramPacket pkt) {
        try {
            this.send(pkt);
        } catch (IOException e) {
            onError(e);
            return false;
        }
        return true;
    }

    /**
     * Blocks until a datagram or the timeout arrives and returns the same packet it was given, now
     * filled, or null on failure.
     */
    public DatagramPacket read(DatagramPacket pkt) {
        try {
            this.receive(pkt);
        } catch (IOException e) {
            onError(e);
            return null;
        }

        return pkt;
    }

    /**
     * The returned packet is the shared readPacket, so its data is overwritten by the next read;
     * datagrams longer than the buffer are truncated.
     */
    public DatagramPacket read() {
        if (readPacket == null)
            setReadBuffer(null, 2048);
        return read(readPacket);
    }

    /**
     * The host is resolved on every call, and a failed lookup throws here rather than going
     * through onError.
     */
    public boolean write(byte[] msg, int length, String host, int port) throws UnknownHostException {
        return write(msg, length, InetAddress.getByName(host), port);
    }

    /**
     * The first call wraps msg directly; later calls swap msg into the existing packet, so a
     * buffer given to setWriteBuffer is replaced.
     */
    public synchronized boolean write(byte[] msg, int length, InetAddress addr, int port) {
        if (writePacket == null)
            writePacket = new DatagramPacket(msg, 0, length);
        else
            writePacket.setData(msg, 0, length);

        writePacket.setAddress(addr);
        writePacket.setPort(port);
        return write(writePacket);
    }

    public String readString() {
        DatagramPacket data = read();
        // Decodes only the received range, with the platform default charset.
        return data != null ? new String(data.getData(), data.getOffset(), data.getLength()) : null;
    }

    public boolean writeString(String msg, String host, int port) throws UnknownHostException {
        if (msg != null) {
            // Encoded with the platform default charset; a null message sends nothing and returns
            // false.
            byte[] bytes = msg.getBytes();
            return write(bytes, bytes.length, host, port);
        }
        return false;
    }

    public boolean writeString(String msg, InetAddress addr, int port) {
        if (msg != null) {
            byte[] bytes = msg.getBytes();
            return write(bytes, bytes.length, addr, port);
        }
        return false;
    }

    /**
     * Runs on the calling thread and returns only when a listener returns false, or after close.
     */
    public void readForever() {
        contAsyncOp = true;
        while (contAsyncOp && !closed) {
            DatagramPacket packet = read();
            if (packet != null)
                onMessage(packet);
        }
    }

    /**
     * Clearing asyncOp after the loop lets a later readForeverAsync start a new thread.
     */
    private void readForeverRunner() {
        this.readForever();
        asyncOp = null;
        Console.log("Udp Async Runner Ended");
    }

    /**
     * A null listener keeps the current one; while a thread is already running, the call only
     * swaps the listener.
     */
    public void readForeverAsync(IUdpListener listener) {
        if (listener != null)
            setListener(listener);

        if (asyncOp == null) {
            contAsyncOp = true;
            asyncOp = new Thread(this::readForeverRunner);
            asyncOp.start();
        }
    }

    /**
     * Errors after close are ignored because closing makes any pending receive fail; a listener
     * answering true closes the socket.
     */
    private void onError(Exception ex) {
        if (closed) return;
        Console.log(ex.getMessage());
        if (listener != null) {
            if (listener.onError(this, ex))
                close();
        }
    }

    private void onMessage(DatagramPacket packet) {
        // With no listener, or for an empty datagram, nothing is delivered and contAsyncOp keeps
        // its value.
        if (listener != null && packet.getLength() > 0)
            switch (readOption) {
                case STR:
                    // Decodes from index 0 rather than the packet offset, using the default
                    // charset.
                    contAsyncOp = listener.onMessage(this,
                            new String(packet.getData(), 0, packet.getLength()),
                            packet.getAddress().getHostAddress(),
                            packet.getPort());
                    break;
                case BYT:
                    contAsyncOp = listener.onMessage(this,
                            packet.getData(),
                            packet.getLength(),
                            packet.getAddress().getHostAddress(),
                            packet.getPort());
                    break;
                case DTP:
                default:
                    contAsyncOp = listener.onMessage(this, packet);
                    break;
            }
    }

    /**
     * Fluent form of the timeout setter; a failure is printed, not thrown.
     */
    public UdpSocket timeOut(int timeoutSeconds) {
        try {
            this.setSoTimeout(timeoutSeconds * 1000);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return this;
    }

    public UdpSocket setWriteBuffer(byte[] buffer, int length) {
        // A null buffer is replaced by a new array of length bytes.
        if (buffer == null)
            buffer = new byte[length];
        writePacket = new DatagramPacket(buffer, 0, length);
        return this;
    }

    /**
     * Replaces the packet read() fills; a running loop picks it up on its next read.
     */
    public UdpSocket setReadBuffer(byte[] buffer, int length) {
        if (buffer == null)
            buffer = new byte[length];
        readPacket = new DatagramPacket(buffer, 0, length);
        return this;
    }

    public UdpSocket listener(IUdpListener listener) {
        setListener(listener);
        return this;
    }

    public UdpSocket readOption(ReadOpt readOpt) {
        readOption = readOpt;
        return this;
    }
    //endregion

    @Override
    public void close() {
        // The guard keeps the listener from being told twice.
        if (closed) return;
        super.close();
        closed = true;
        if (listener != null)
            listener.onSocketClosed(this);
    }
}
