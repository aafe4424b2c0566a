/*
 * Sends JSON requests over a single TCP connection and decodes typed replies, and turns messages
 * pushed by the server into callbacks. makeRequest opens the socket on demand from the ip and port
 * set by config. It writes the serialized request and reads until the collected text parses as a
 * MovitaManResponse. Every failure goes to onError and makes the call return null.
 * onMessageReceived parses pushed messages and dispatches them to onDataChanged or onRestartCam,
 * which subclasses implement along with onError.
 */
package com.ixvilin.arizto.common.manager;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixvilin.arizto.common.model.MovitaManRequest;
import com.ixvilin.arizto.common.model.MovitaManResponse;

import java.lang.reflect.Type;
import java.net.SocketException;
import java.util.Objects;

import org.mivaro.java.net.ITcpListener;
import org.mivaro.java.net.TcpSocket;

public abstract class MovitaManClient implements ITcpListener {
    private Gson gson = new Gson();
    private String ip = "192.168.1.1";
    private int port = 8889;

    /**
     * Null until makeRequest first creates it, and set back to null by config when the endpoint
     * changes.
     */
    protected TcpSocket socket;

    public void config(String ip, int port) {
        // Only a changed endpoint closes and drops the socket, so the next makeRequest connects to
        // the new address.
        if (port != this.port || !Objects.equals(ip, this.ip)) {
            this.ip = ip;
            this.port = port;
            if (socket != null) socket.close();
            this.socket = null;
        }
    }

    /**
     * Synchronized so only one caller at a time writes to and reads from the socket. The varargs
     * describe the payload type: (req, List.class, String.class) decodes
     * MovitaManResponse<List<String>>, while (req, X.class) decodes MovitaManResponse<X>. Callers
     * get null whenever an error was reported.
     */
    public final synchronized <T> T makeRequest(MovitaManRequest request, Type... t) {
        if (socket == null || !socket.isConnected()) {

            // A fresh socket is built whenever the old one is missing or not connected; if it
            // fails to connect, the call reports socket-closed and returns null without retrying.
            socket = new TcpSocket(ip, port, 5000);
            try {
                if (!socket.isConnected()) {
                    Log.v("MMC", "Timeout retry in 3 sec...");
                    onError("socket-closed");
                    return null;
                } else
                    Log.v("MMC", "TO: " + socket.getSoTimeout());
            } catch (SocketException e) {
                e.printStackTrace();
                onError("socket-closed");
                return null;
            }
        }

        // The write result is only logged; the method goes on to read even if the write failed.
        boolean writeRes = socket.write(gson.toJson(request));
        Log.v("MMC", "write-res: " + writeRes + " for request " + request.getRequestType());

        try {
            String line;
            String received = "";
            JsonSyntaxException exception = null;
            // keep reading chunks until the accumulated text parses as a complete response
            while ((line = socket.read(5000)) != null && !line.isEmpty()) {
                // Chunks are concatenated so that a reply split across reads parses once it is
                // complete; a parse failure on partial text is stored and reading continues.
                received = received + (line);
                Log.v("MMC", "Read: " + line);
                try {
                    Type type;
                    // With more than one type, the first is the generic raw type and the rest are
                    // its type arguments.
                    if (t.length > 1) {
                        Type[] inner = new Type[t.length - 1];
                        System.arraycopy(t, 1, inner, 0, t.length - 1);
                        Type payloadType = TypeToken.getParameterized(t[0], inner).getType();
                        type = TypeToken.getParameterized(MovitaManResponse.class, payloadType).getType();
                    } else {
                        type = TypeToken.getParameterized(MovitaManResponse.class, t).getType();
                    }

                    MovitaManResponse<T> response = gson.fromJson(received, type);
                    // A server-side error is reported and null returned, but the socket is left
                    // open for the next request.
                    if (response.hasError()) {
                        onError(response.getError());
                        return null;
                    }
                    return response.getResponse();

                } catch (JsonSyntaxException e) {
                    exception = e;
                }
            }
            // Reading ended while the last parse still failed, so the stored exception is rethrown
            // and the catch below reports it.
            if (exception != null)
                throw exception;


        } catch (Exception e) {
            onError(e.toString());
        }
        // Reached after reading ends or any exception; the socket is closed but kept, so the next
        // call rebuilds it once it reports not connected.
        socket.close();
        onError("socket-closed");
        return null;
    }

    @Override
    public boolean onMessageReceived(TcpSocket tcpSocket, String message) {
        // Only requestType is checked; unknown types are ignored and true is returned either way.
        MovitaManRequest request = gson.fromJson(message, MovitaManRequest.class);
        if (request.getRequestType() != null) {
            if (request.getRequestType().equalsIgnoreCase("data-changed")) {
                onDataChanged();
            } else if (request.getRequestType().equalsIgnoreCase("restart-cam")) {
                Type type = TypeToken.getParameterized(MovitaManRequest.class, String.class).getType();
                // Parsed a second time with String data so the camera name comes out typed.
                MovitaManRequest<String> restartRequest = gson.fromJson(message, type);
                onRestartCam(restartRequest.getData());
            }
        }
        return true;
    }

    public abstract void onError(String message);

    public abstract void onDataChanged();

    public abstract void onRestartCam(String cameraName);

    @Override
    public void onSocketClosed(TcpSocket tcpSocket) {
    }

    @Override
    public boolean onSocketError(TcpSocket tcpSocket, Exception e) {
        // Only prints the stack trace; the return value is always true.
        if (e != null) e.printStackTrace();
        return true;
    }
}
