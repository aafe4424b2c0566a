/*
 * Listens on TCP port 6666 for text commands and turns them into EventBus events. onCreate runs
 * listen on a new thread, and listen keeps retrying until a server socket opens, then accepts
 * clients asynchronously. Each accepted socket is read asynchronously, with onMessageReceived
 * handling each message. Only "link " messages whose path names dataChanged or restartCam produce
 * events.
 */
package com.ixvilin.movita.servis.manager;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvilin.movita.servis.events.EventFactory;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.mivaro.and.essentials.annotations.Manager;
import org.mivaro.and.essentials.annotations.PostInit;
import org.mivaro.java.net.ITcpClientListener;
import org.mivaro.java.net.ITcpListener;
import org.mivaro.java.net.TcpServer;
import org.mivaro.java.net.TcpSocket;

@Manager
public class ControlManager implements ITcpClientListener, ITcpListener {

    private TcpServer server;
    private Gson gson = new Gson();

    @PostInit
    public void onCreate() {
        Log.v("Service", "On Create");
        new Thread(this::listen).start();
    }

    public void listen(){
        // A new server is made only when there is none or the old one is closed. If creation
        // fails, the method waits three seconds and calls itself again, and an interrupted sleep
        // retries at once.
        if(server==null || server.isClosed()){
            try {
                server = new TcpServer(6666, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(server != null && !server.isClosed()){
                server.acceptForeverAsync(this);
            } else {
                try {
                    Thread.sleep(3000);
                    listen();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    listen();
                }
            }
        }
    }

    @Override
    public void onServerClosed() {}

    @Override
    public boolean onError(Exception e) {
        return false;
    }

    @Override
    public boolean onTcpClient(TcpSocket socket) {
        socket.timeOut(5).readForeverAsync(this);
        return true;
    }

    @Override
    public boolean onMessageReceived(TcpSocket socket, String message) {
        // A null or empty message is logged and answered with false; every other message returns
        // true, even if it posts nothing.
        if (!(message!=null && !message.isEmpty())) {
            Log.v("Service", "Empty message");
            return false;
        }
        Log.v("Service", message);
        try {
            message = message.replace("\n","");
            if (message.startsWith("link ")) {
                message = message.replace("link","").trim();
                Uri uri = Uri.parse(message);
                if (uri != null) {
                    // dataChanged is matched exactly, ignoring case, while any action that starts
                    // with restartCam counts as a restart.
                    String action = uri.getPath().replaceFirst("/", "");
                    if (action.equalsIgnoreCase("dataChanged")) {
                        EventBus.getDefault().post(EventFactory.dataChanged());
                    } else if (action.startsWith("restartCam")) {
                        EventBus.getDefault().post(EventFactory.restartCam(uri.getQueryParameter("camName")));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception raised while parsing, for example by a URI that has no path, is
            // printed here, and the message is still acknowledged with true.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onSocketClosed(TcpSocket socket) {

    }

    @Override
    public boolean onSocketError(TcpSocket socket, Exception e) {
        return true;
    }
}
