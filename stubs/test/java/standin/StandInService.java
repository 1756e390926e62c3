/*
 * Stand-in for the streaming service, which can't be had here: its HTTP API for live events and its
 * stream ingest, both on 127.0.0.1, with the events in memory. Tests and the example start it
 * in-process. The ingest reads the plain framing that CameraSession writes.
 */
package standin;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.Okio;

public class StandInService {
    public static final int CODE_EXPIRED = 4008;
    public static final int CODE_UNKNOWN_KEY = 4004;

    /** An event as the service keeps it. */
    public static class Event {
        public final String id;
        public final String ownerId;
        public final String streamKey = UUID.randomUUID().toString();
        public volatile String status = "ready";
        volatile boolean expired;

        Event(String id, String ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }
    }

    /** What one stream sent to the ingest. */
    public static class Stream {
        public final String eventId;
        public final int width;
        public final int height;
        public volatile int frames;
        public volatile long bytes;
        public volatile byte[] lastFrame;
        public volatile boolean closed;
        final Socket socket;

        Stream(String eventId, int width, int height, Socket socket) {
            this.eventId = eventId;
            this.width = width;
            this.height = height;
            this.socket = socket;
        }
    }

    private final String appKey;
    private final HttpServer http;
    private final ServerSocket ingest;
    private final Map<String, Event> events = new ConcurrentHashMap<>();
    private final List<Stream> streams = new CopyOnWriteArrayList<>();
    private final JsonAdapter<Map<String, Object>> json = new Moshi.Builder().build()
            .adapter(Types.newParameterizedType(Map.class, String.class, Object.class));

    public StandInService(String appKey) throws IOException {
        this.appKey = appKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/events", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        http.start();
        ingest = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = ingest.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                take(socket);
                            }
                        }).start();
                    }
                } catch (IOException stopped) {
                    // the ingest was stopped
                }
            }
        }).start();
    }

    /** The base URL of the HTTP API. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Event event(String id) {
        return events.get(id);
    }

    public List<Stream> streams() {
        return streams;
    }

    /** Expires an event's stream key, as time would. */
    public void expire(String eventId) {
        events.get(eventId).expired = true;
    }

    /** Drops every live link, as a network would. */
    public void dropLinks() {
        for (Stream stream : streams) {
            try {
                stream.socket.setSoLinger(true, 0);
                stream.socket.close();
            } catch (IOException alreadyClosed) {
                // nothing to drop
            }
        }
    }

    /** Stops taking links: the ingest can't be reached any more. */
    public void stopIngest() throws IOException {
        ingest.close();
    }

    public void stop() throws IOException {
        http.stop(0);
        stopIngest();
        dropLinks();
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().split("/");
        String text = Okio.buffer(Okio.source(exchange.getRequestBody())).readUtf8();
        Map<String, Object> request = text.isEmpty() ? new LinkedHashMap<String, Object>() : json.fromJson(text);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String memberId = auth != null && auth.startsWith("Bearer ") ? memberId(auth.substring(7)) : null;
        Event event = path.length > 2 ? events.get(path[2]) : null;

        if (!appKey.equals(exchange.getRequestHeaders().getFirst("X-App-Token")) || auth == null) {
            respond(exchange, 401, null);
        } else if (path.length == 2 && method.equals("POST")) {
            Object title = request.get("title");
            Event live = null;
            for (Event each : events.values()) {
                if (each.ownerId.equals(memberId) && !each.status.equals("ended")) live = each;
            }
            if (memberId == null) {
                respond(exchange, 401, null);
            } else if (title == null || title.toString().isEmpty()) {
                respond(exchange, 422, new LinkedHashMap<String, Object>());
            } else if (live != null) {
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("live_id", live.id);
                respond(exchange, 422, body);
            } else {
                event = new Event("event-" + (events.size() + 1), memberId);
                events.put(event.id, event);
                respond(exchange, 201, toMap(event));
            }
        } else if (event == null) {
            respond(exchange, 404, null);
        } else if (method.equals("PUT")) {
            event.status = String.valueOf(request.get("status"));
            respond(exchange, 200, toMap(event));
        } else {
            respond(exchange, 200, toMap(event));
        }
    }

    private Map<String, Object> toMap(Event event) {
        Map<String, Object> owner = new LinkedHashMap<>();
        owner.put("id", event.ownerId);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", event.id);
        map.put("owner", owner);
        map.put("status", event.status);
        // The URL says rtmp, but the ingest does no RTMP handshake or chunking: it reads a UTF
        // path, a width and a height, writes an int code, then reads packets made of a type byte,
        // an int length and that many bytes.
        map.put("stream_server_url", "rtmp://127.0.0.1:" + ingest.getLocalPort() + "/live");
        map.put("stream_key", event.streamKey);
        map.put("embed_url", url() + "embed/" + event.id);
        return map;
    }

    private void respond(HttpExchange exchange, int code, Map<String, Object> body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : json.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String memberId(String token) {
        try {
            Object id = json.fromJson(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)).get("member_id");
            return id != null ? id.toString() : null;
        } catch (RuntimeException | IOException e) {
            return null;
        }
    }

    /** Reads one link: the stream path and size, the answer, then packets until it closes. */
    private void take(Socket socket) {
        Stream stream = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String path = in.readUTF();
            int width = in.readInt();
            int height = in.readInt();
            String key = path.substring(path.lastIndexOf('/') + 1);
            Event event = null;
            for (Event each : events.values()) {
                if (each.streamKey.equals(key) && !each.status.equals("ended")) event = each;
            }
            int code = event == null ? CODE_UNKNOWN_KEY : event.expired ? CODE_EXPIRED : 0;
            new DataOutputStream(socket.getOutputStream()).writeInt(code);
            if (code != 0) return;
            stream = new Stream(event.id, width, height, socket);
            streams.add(stream);
            for (int type = in.read(); type != -1; type = in.read()) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                stream.bytes += bytes.length;
                if (type == 'V') {
                    stream.lastFrame = bytes;
                    stream.frames++;
                }
            }
        } catch (IOException dropped) {
            // the link was dropped
        } finally {
            if (stream != null) stream.closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
