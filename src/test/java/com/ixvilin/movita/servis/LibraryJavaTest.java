/*
 * Plain JUnit tests, with no Android runner, of the socket, JSON connection, file reader and
 * console calls. Each socket takes port 0, so the system picks a free port that getLocalPort then
 * reports. Sockets and the server are closed by try-with-resources or finally. Replies are
 * collected in a queue or counter and waited for with timeouts, so a message that never arrives
 * fails the test instead of hanging it.
 */
package com.ixvilin.movita.servis;

import org.junit.Test;
import org.mivaro.java.Console;
import org.mivaro.java.XFile;
import org.mivaro.java.net.Connection;
import org.mivaro.java.net.ITcpClientListener;
import org.mivaro.java.net.ITcpListener;
import org.mivaro.java.net.IUdpListener;
import org.mivaro.java.net.TcpServer;
import org.mivaro.java.net.TcpSocket;
import org.mivaro.java.net.UdpSocket;
import org.mivaro.java.net.parser.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The plain Java library's public calls, used as their callers would on 127.0.0.1.
 */
public class LibraryJavaTest {

    @Test
    public void udpSocketHandsAStringOnInTheChosenReadOption() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        try (UdpSocket receiver = new UdpSocket(0); UdpSocket sender = new UdpSocket(0)) {
            // The read option chooses the onMessage overload: STR gets the text and sender, BYT
            // the buffer and length, DTP the packet.
            receiver.readOption(UdpSocket.ReadOpt.STR).readForeverAsync(new IUdpListener() {
                @Override
                public boolean onMessage(UdpSocket s, String message, String address, int port) {
                    // Comparing the port with the sender's shows that the listener gets the
                    // sender's own address.
                    received.add("STR " + message + " " + address + " " + (port == sender.getLocalPort()));
                    // Each handler returns true, and the later messages still arrive.
                    return true;
                }

                @Override
                public boolean onMessage(UdpSocket s, byte[] buffer, int length, String address, int port) {
                    received.add("BYT " + new String(buffer, 0, length));
                    return true;
                }

                @Override
                public boolean onMessage(UdpSocket s, DatagramPacket packet) {
                    received.add("DTP " + new String(packet.getData(), packet.getOffset(), packet.getLength()));
                    return true;
                }

                @Override
                public boolean onError(UdpSocket s, Exception e) {
                    return false;
                }

                @Override
                public void onSocketClosed(UdpSocket s) {
                }
            });
            sender.writeString("hello", "127.0.0.1", receiver.getLocalPort());
            assertEquals("STR hello 127.0.0.1 true", received.poll(5, TimeUnit.SECONDS));
            // Changed while the background read runs; the next datagram already goes to the new
            // overload.
            receiver.readOption(UdpSocket.ReadOpt.BYT);
            sender.writeString("bytes", "127.0.0.1", receiver.getLocalPort());
            assertEquals("BYT bytes", received.poll(5, TimeUnit.SECONDS));
            receiver.readOption(UdpSocket.ReadOpt.DTP);
            sender.writeString("packet", "127.0.0.1", receiver.getLocalPort());
            assertEquals("DTP packet", received.poll(5, TimeUnit.SECONDS));
            // While it reads, the socket can also send.
            InetAddress local = InetAddress.getLoopbackAddress();
            // Sent from another thread while the reading thread waits; the five-second bound fails
            // the test if the read keeps the socket from sending.
            assertTrue(CompletableFuture.supplyAsync(() -> receiver.writeString("back", local, sender.getLocalPort()))
                    .get(5, TimeUnit.SECONDS));
            // The sender reads the reply itself, blocking until it comes.
            assertEquals("back", sender.readString());
        }
    }

    @Test
    public void udpWritesFromTwoThreadsReachTheirOwnPeers() throws Exception {
        try (UdpSocket sender = new UdpSocket(0); UdpSocket a = new UdpSocket(0, 1); UdpSocket b = new UdpSocket(0, 1)) {
            InetAddress local = InetAddress.getLoopbackAddress();
            Thread other = new Thread(() -> sender.writeString("a", local, a.getLocalPort()));
            // Held as a thread inside a send holds it: the other thread waits, then this one writes.
            synchronized (sender) {
                other.start();
                while (other.getState() != Thread.State.BLOCKED) Thread.sleep(1);
                sender.writeString("bb", local, b.getLocalPort());
            }
            // Each peer gets its own text, so neither write's address was mixed with the other
            // write's data.
            assertEquals("bb", b.readString());
            assertEquals("a", a.readString());
        }
    }

    /** A connection exchanging JSON objects. */
    private static class JsonConnection extends Connection<Map> {
        /**
         * Used on the server side to wrap an accepted socket.
         */
        JsonConnection(TcpSocket socket) {
            super(socket, new JsonParser<>(Map.class));
        }

        /**
         * Used on the client side to open a connection to ip and port.
         */
        JsonConnection(String ip, int port) {
            super(ip, port, new JsonParser<>(Map.class));
        }

        @Override
        @SuppressWarnings("unchecked")
        protected boolean onMessage(Map message) {
            // Answers with a copy whose n is one higher, so 41 comes back as 42 and the other keys
            // echo unchanged.
            Map<String, Object> answer = new HashMap<>(message);
            answer.put("n", (Integer) message.get("n") + 1);
            send(answer);
            return true;
        }

        @Override
        protected boolean onError(Exception e) {
            return true;
        }

        @Override
        public void onSocketClosed(TcpSocket s) {
        }
    }

    @Test
    public void connectionSendsAnObjectAndReadsTheParsedAnswer() throws Exception {
        TcpServer server = new TcpServer(0);
        server.acceptForeverAsync(new ITcpClientListener() {
            @Override
            public boolean onTcpClient(TcpSocket client) {
                // Each accepted client gets its own JsonConnection, which answers every message it
                // reads.
                new JsonConnection(client).enterLoop(true);
                return true;
            }

            @Override
            public boolean onError(Exception e) {
                return false;
            }

            @Override
            public void onServerClosed() {
            }
        });
        try {
            JsonConnection client = new JsonConnection("127.0.0.1", server.getLocalPort());
            Map<String, Object> question = new HashMap<>();
            question.put("n", 41);
            question.put("name", "cam1");
            // Blocks until the parsed answer arrives: n 41 and name cam1 return as n 42 and name
            // cam1, with 42 read back as an Integer.
            Map answer = client.sendForResponse(question);
            assertEquals(42, answer.get("n"));
            assertEquals("cam1", answer.get("name"));
            client.close();
        } finally {
            server.close();
        }
        // Text that is not JSON parses to null instead of throwing.
        assertNull(new JsonParser<>(Map.class).parse("link http://x/dataChanged"));
    }

    @Test
    public void readerStopsWhenThePeerEndsTheStream() throws Exception {
        AtomicInteger errors = new AtomicInteger();
        // A listener that keeps the socket open on errors.
        ITcpListener listener = new ITcpListener() {
            @Override
            public boolean onMessageReceived(TcpSocket s, String message) {
                return true;
            }

            @Override
            public boolean onSocketError(TcpSocket s, Exception e) {
                errors.incrementAndGet();
                return false;
            }

            @Override
            public void onSocketClosed(TcpSocket s) {
            }
        };
        try (TcpServer server = new TcpServer(0)) {
            // The peer closes its end, or drops the connection.
            for (boolean drop : new boolean[]{false, true}) {
                // The connection is made before accept, which then returns the server's end of it.
                TcpSocket reader = new TcpSocket("127.0.0.1", server.getLocalPort());
                TcpSocket peer = server.accept();
                // With true and a zero linger time, close resets the connection; with false it
                // ends the stream normally.
                peer.setSoLinger(drop, 0);
                peer.close();
                // The count starts afresh for each of the two ways.
                errors.set(0);
                reader.readForeverAsync(listener);
                // Gives the background reader time to see the end.
                Thread.sleep(500);
                // The end or the failure, then no message: the loop ends.
                assertEquals("dropped " + drop, 2, errors.get());
            }
        }
    }

    @Test
    public void xFileReadsLinesAndWords() throws Exception {
        File file = File.createTempFile("xfile", ".txt");
        Files.write(file.toPath(), "first line\nsecond word\n".getBytes());
        XFile xFile = new XFile(file.getPath());
        assertEquals("first line", xFile.nextLine());
        // Words are split on whitespace and continue after the line already read.
        assertEquals("second", xFile.nextString());
        assertEquals("word", xFile.nextString());
        // A missing file yields null instead of an exception.
        assertNull(new XFile(file.getPath() + ".missing").nextLine());
    }

    @Test
    public void consoleLogSkipsEmptyItemsButKeepsTheirSeparators() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        // Output goes to an autoflushing buffer, and System.out is put back in finally even if log
        // throws.
        System.setOut(new PrintStream(out, true));
        try {
            Console.log("a", "", null, 3);
        } finally {
            System.setOut(original);
        }
        // Items are joined by " - ", so a, an empty string, null and 3 give a, two blank items and
        // 3, with each gap keeping its separator.
        assertEquals("a -  -  - 3" + System.lineSeparator(), out.toString());
    }
}
