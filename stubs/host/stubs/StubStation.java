/*
 * Stand-in for the remote radio stations, which can't be reached here: a loopback HTTP server.
 *   /stream        an endless MPEG audio stream of silent frames made here; asked with
 *                  "Icy-MetaData: 1" it carries ICY metadata every METAINT bytes, whose StreamTitle
 *                  goes "Piece 1", "", "Piece 2", "", ... (one block a second, after a 3 s start burst)
 *   /station.m3u   an .m3u playlist of /stream; /station.m3u8 the same opening with a byte order mark
 *   /station.pls   a .pls playlist of /stream; /slow.pls the same once release is counted down, a
 *                  404 if that takes over 5 s
 *   /hls/station.m3u8 an HLS playlist of three 2 s .mp3 segments (/hls/0.mp3 ...), each opening with
 *                  the ID3 PRIV transportStreamTimestamp tag that HLS packed audio needs
 *   anything else  404
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class StubStation {
    public static final int METAINT = 16000;
    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono, no padding: 417 bytes, 1152 samples. */
    private static final byte[] FRAME = new byte[417];
    private static final long FRAME_NANOS = 1152L * 1_000_000_000L / 44100;
    private static final int SEGMENT_FRAMES = 77;
    private static final int SEGMENTS = 3;

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
        FRAME[3] = (byte) 0xC0;
    }

    /** The paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final CountDownLatch release = new CountDownLatch(1);
    private final HttpServer server;

    public StubStation(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-station");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try (OutputStream out = exchange.getResponseBody()) {
            if (path.equals("/stream")) {
                boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
                exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
                if (icy) {
                    exchange.getResponseHeaders().add("icy-metaint", String.valueOf(METAINT));
                    exchange.getResponseHeaders().add("icy-name", "Stub Station");
                }
                exchange.sendResponseHeaders(200, 0);
                stream(out, icy);
            } else if (path.equals("/station.m3u") || path.equals("/station.m3u8")) {
                send(exchange, out, (path.endsWith("8") ? "\uFEFF" : "") + "#EXTM3U\n#EXTINF:-1,Stub Station\n" + url("/stream") + "\n");
            } else if (path.equals("/station.pls") || path.equals("/slow.pls") && release.await(5, TimeUnit.SECONDS)) {
                send(exchange, out, "[playlist]\nNumberOfEntries=1\nFile1=" + url("/stream") + "\nTitle1=Stub Station\nLength1=-1\nVersion=2\n");
            } else if (path.equals("/hls/station.m3u8")) {
                StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n#EXT-X-MEDIA-SEQUENCE:0\n");
                for (int i = 0; i < SEGMENTS; i++) {
                    playlist.append(String.format("#EXTINF:%.3f,\n%d.mp3\n", SEGMENT_FRAMES * FRAME_NANOS / 1e9, i));
                }
                // The end tag marks the list as complete, so the player sees three fixed segments,
                // unlike a live HLS station, whose playlist has no end tag and keeps growing.
                send(exchange, out, playlist.append("#EXT-X-ENDLIST\n").toString());
            } else if (path.matches("/hls/[0-" + (SEGMENTS - 1) + "]\\.mp3")) {
                exchange.sendResponseHeaders(200, 0);
                out.write(segment(path.charAt(5) - '0'));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (IOException | InterruptedException e) {
            // The player hung up.
        }
    }

    private static void send(HttpExchange exchange, OutputStream out, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        out.write(bytes);
    }

    /** Frames in real time after a 3 s burst, with a metadata block every METAINT bytes when icy. */
    private static void stream(OutputStream out, boolean icy) throws IOException, InterruptedException {
        long start = System.nanoTime() - 3_000_000_000L;
        int untilMetadata = METAINT;
        for (long n = 0, block = 0; ; n++) {
            long wait = start + n * FRAME_NANOS - System.nanoTime();
            if (wait > 0) {
                out.flush();
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            }
            for (int done = 0; done < FRAME.length; ) {
                int length = icy ? Math.min(FRAME.length - done, untilMetadata) : FRAME.length - done;
                out.write(FRAME, done, length);
                done += length;
                untilMetadata -= length;
                if (icy && untilMetadata == 0) {
                    out.write(metadata(block % 2 == 0 ? "Piece " + (block / 2 + 1) : ""));
                    block++;
                    untilMetadata = METAINT;
                }
            }
        }
    }

    private static byte[] metadata(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /** An ID3v2.4 tag whose PRIV frame holds the segment's start in 90 kHz units, then its frames. */
    private static byte[] segment(int index) {
        ByteArrayOutputStream priv = new ByteArrayOutputStream();
        priv.writeBytes("com.apple.streaming.transportStreamTimestamp\0".getBytes(StandardCharsets.ISO_8859_1));
        long timestamp = index * SEGMENT_FRAMES * 1152L * 90000 / 44100;
        for (int shift = 56; shift >= 0; shift -= 8) {
            priv.write((int) (timestamp >> shift));
        }
        int frameSize = priv.size();
        int tagSize = 10 + frameSize;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 0, (byte) tagSize});
        out.writeBytes(new byte[] {'P', 'R', 'I', 'V', 0, 0, 0, (byte) frameSize, 0, 0});
        out.writeBytes(priv.toByteArray());
        for (int i = 0; i < SEGMENT_FRAMES; i++) {
            out.writeBytes(FRAME);
        }
        return out.toByteArray();
    }
}
