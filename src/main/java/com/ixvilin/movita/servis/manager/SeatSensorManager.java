/*
 * Listens on TCP port 8890 for a seat sensor client and keeps at most one active connection. Each
 * data packet is folded into a single accumulated snapshot, which is republished as a sticky
 * event. The server is started in the constructor and again whenever it reports that it has
 * closed. A startup failure there is only printed and leaves no server.
 */
package com.ixvilin.movita.servis.manager;

import android.util.Log;

import com.ixvilin.movita.servis.connection.SeatSensorConnection;
import com.ixvilin.movita.servis.events.SeatSensorEvent;
import com.ixvilin.movita.servis.model.SeatSensorData;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.mivaro.and.essentials.annotations.Manager;
import org.mivaro.java.net.ITcpClientListener;
import org.mivaro.java.net.TcpServer;
import org.mivaro.java.net.TcpSocket;

@Manager
public class SeatSensorManager implements ITcpClientListener {

    private SeatSensorData current;
    private TcpServer tcpServer;
    private SeatSensorConnection connection;

    public SeatSensorManager() {
        current = new SeatSensorData();
        try {
            tcpServer = new TcpServer(8890);
            tcpServer.acceptForeverAsync(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onTcpClient(TcpSocket tcpSocket) {
        // A new client replaces the old one: the previous connection is closed before the new one
        // is wired to this manager and started.
        if (connection != null) {
            connection.close();
        }
        connection = new SeatSensorConnection(tcpSocket);
        connection.setManager(this);
        connection.enterLoop(true);
        return true;
    }

    @Override
    public boolean onError(Exception e) {
        return true;
    }

    @Override
    public void onServerClosed() {
        if (connection != null) {
            connection.close();
        }

        try {
            tcpServer = new TcpServer(8890);
            tcpServer.acceptForeverAsync(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onData(SeatSensorData seatSensorData) {
        // The same instance is merged into and posted each time, so subscribers holding an earlier
        // event also see later updates.
        current.merge(seatSensorData);
        Log.v("SSM", "On Data");
        EventBus.getDefault().postSticky(new SeatSensorEvent(current));
    }

    public SeatSensorData getCurrent() {
        return current;
    }

    public int getPort() {
        if (tcpServer != null) {
            return tcpServer.getLocalPort();
        }
        // 0 means no server exists because TcpServer construction failed.
        return 0;
    }
}
