/*
 * The three onMessage forms default to false, so implementers override only those they need, while
 * onError and onSocketClosed must always be written.
 */
package org.mivaro.java.net;

import java.net.DatagramPacket;

public interface IUdpListener {

    default boolean onMessage(UdpSocket s, DatagramPacket packet) {
        return false;
    }

    default boolean onMessage(UdpSocket s, byte[] buffer, int length, String address, int port) {
        return false;
    }

    default boolean onMessage(UdpSocket s, String message, String address, int port) {
        return false;
    }

    boolean onError(UdpSocket s, Exception e);

    void onSocketClosed(UdpSocket s);
}
