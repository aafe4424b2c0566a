/*
 * Connection that reads seat sensor messages from a TCP socket through SeatSensorParser and passes
 * each decoded SeatSensorData to the SeatSensorManager set by setManager. setManager has to run
 * before the first message arrives, because onMessage uses the manager without a null check.
 */
package com.ixvilin.movita.servis.connection;

import com.ixvilin.movita.servis.connection.parser.SeatSensorParser;
import com.ixvilin.movita.servis.manager.SeatSensorManager;
import com.ixvilin.movita.servis.model.SeatSensorData;

import org.mivaro.java.net.Connection;
import org.mivaro.java.net.TcpSocket;

public class SeatSensorConnection extends Connection<SeatSensorData> {
    private SeatSensorManager manager;
    private TcpSocket socket;

    public SeatSensorConnection(TcpSocket socket) {
        super(socket, new SeatSensorParser());
        this.socket = socket;

    }

    @Override
    protected boolean onMessage(SeatSensorData message) {
        // The parser returns null for a bad header or an unreadable line, so such a message closes
        // the connection instead of being forwarded.
        if(message != null){
            manager.onData(message);
            return true;
        }
        close();
        return false;
    }

    @Override
    protected boolean onError(Exception ex) {
        return true;
    }

    @Override
    public void onSocketClosed(TcpSocket socket) {

    }

    public void setManager(SeatSensorManager manager) {
        this.manager = manager;
    }

}
