package com.ixvilin.movita.servis;

import com.ixvilin.arizto.common.manager.MovitaManClient;
import com.ixvilin.arizto.common.model.MovitaManRequest;
import com.ixvilin.movita.servis.events.ErrorEvent;
import com.ixvilin.movita.servis.manager.SPManager;
import com.ixvilin.movita.servis.model.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.and.essentials.Injector;
import org.mivaro.and.essentials.annotations.Use;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules login rests on: the client's reading of answers, error types, the setup check and the
 * stored app data's changed flag.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    private static class Client extends MovitaManClient {
        final List<String> errors = new ArrayList<>();

        @Override
        public void onError(String message) {
            errors.add(message);
        }

        @Override
        public void onDataChanged() {
        }

        @Override
        public void onRestartCam(String cameraName) {
        }
    }

    /** A one-connection server that answers the first request with the given pieces. */
    private static Client clientAnsweredWith(String... pieces) throws Exception {
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try (Socket socket = server.accept(); ServerSocket s = server) {
                InputStream in = socket.getInputStream();
                in.read(new byte[2048]);
                OutputStream out = socket.getOutputStream();
                for (String piece : pieces) {
                    out.write(piece.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    Thread.sleep(200);
                }
            } catch (Exception ignored) {
            }
        }).start();
        Client client = new Client();
        client.config("127.0.0.1", server.getLocalPort());
        return client;
    }

    @Test
    public void clientJoinsAnAnswerArrivingInPieces() throws Exception {
        Client client = clientAnsweredWith("{\"respo", "nse\":\"authorized\"}");
        String answer = client.makeRequest(new MovitaManRequest<Void>("handShake", "1234"), String.class);
        assertEquals("authorized", answer);
        assertTrue(client.errors.isEmpty());
    }

    @Test
    public void clientReportsAnErrorAnswer() throws Exception {
        Client client = clientAnsweredWith("{\"error\":\"unauthorized\"}");
        assertNull(client.makeRequest(new MovitaManRequest<Void>("getData", "x"), AppData.class));
        assertEquals("unauthorized", client.errors.get(0));
    }

    @Test
    public void errorTypesFollowTheDeviceErrorText() {
        assertEquals(ErrorEvent.Type.AUTH, new ErrorEvent("Unauthorized").getType());
        assertEquals(ErrorEvent.Type.NET, new ErrorEvent("socket-closed").getType());
        assertEquals(ErrorEvent.Type.UNK, new ErrorEvent("unknown").getType());
        assertNull(new ErrorEvent("java.net.SocketTimeoutException").getType());
        assertNull(new ErrorEvent(null).getType());
    }

    @Test
    public void setupIsNeededWithoutAModeOrWithAnIncompleteSeatChoice() {
        AppData data = new AppData();
        assertTrue(data.isSetupNeeded());
        data.setCameraMode(true);
        assertFalse(data.isSetupNeeded());
        data.setSeatMode(true);
        assertTrue(data.isSetupNeeded());
        data.setTemplateId(3);
        assertFalse(data.isSetupNeeded());
        data.setGroup(null);
        assertTrue(data.isSetupNeeded());
    }

    @Use
    private SPManager spManager;

    @Test
    public void storedAppDataReportsWhetherItChanged() {
        Injector.inject(this);
        spManager.setAppData(null);
        assertTrue(spManager.setAppData("{\"a\":1}"));
        assertFalse(spManager.setAppData("{\"a\":1}"));
        assertTrue(spManager.setAppData("{\"a\":2}"));
        assertTrue(spManager.setAppData(null));
        assertFalse(spManager.setAppData(null));
    }
}
