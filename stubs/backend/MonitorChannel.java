/*
 * Stand-in for the backend's socket.io monitor channel, the server that the app's
 * app.socket2.AppWebSocketClient connects to (events "app:ws:send:req" to the app, "app:ws:send:res"
 * back). Socket.IO and Engine.IO are the served io.socket:socket.io-server; the websocket frames are
 * OkHttp's websocket code. It answers on the backend's own address: the client asks for the websocket
 * transport only, and the JDK's HttpServer that serves the REST API cannot hand a connection over to
 * a websocket, so this class holds the backend's listening port. A connection whose first request is
 * a websocket upgrade under /socket.io/ is served here; every other connection is passed through,
 * byte for byte, to the HTTP server on its own loopback port.
 *
 * The client connects with the query token=<a user's bearer token>; a websocket whose token the
 * backend does not know is closed before the Engine.IO handshake. The sockets are kept by user; the backend sends them requests and
 * keeps what they answer (BackendServer.sendMonitorRequest, monitorAnswers).
 */
package backend;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoServerOptions;
import io.socket.engineio.server.EngineIoWebSocket;
import io.socket.engineio.server.utils.ParseQS;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.concurrent.TaskRunner;
import okhttp3.internal.ws.RealWebSocket;
import okhttp3.internal.ws.WebSocketExtensions;
import okio.ByteString;
import okio.Okio;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MonitorChannel {

    static final String REQUEST = "app:ws:send:req";
    static final String RESPONSE = "app:ws:send:res";
    private static final String PATH = "/socket.io/";
    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int MAX_HEAD = 64 * 1024;

    private final ServerSocket front;
    private final int httpPort;
    private final ExecutorService executor;
    private final Function<String, Integer> userOfToken;
    private final EngineIoServer engineIo;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, List<SocketIoSocket>> sockets = new LinkedHashMap<>();
    private final Map<Integer, List<String>> answers = new HashMap<>();
    private final List<Socket> connections = new ArrayList<>();

    /** Listens on the loopback address at {@code port} (0: a free one); other traffic goes to {@code httpPort}. */
    MonitorChannel(int port, int httpPort, ExecutorService executor, Function<String, Integer> userOfToken) throws IOException {
        this.front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.httpPort = httpPort;
        this.executor = executor;
        this.userOfToken = userOfToken;
        EngineIoServerOptions options = EngineIoServerOptions.newFromDefault();
        // A websocket whose token the backend does not know is closed before the handshake.
        options.setHandshakeInterceptor((query, headers) -> userOf(query) != null);
        engineIo = new EngineIoServer(options);
        SocketIoServer socketIo = new SocketIoServer(engineIo);
        // The client's Manager opens the default namespace; its address's path (/monitor) names no
        // namespace for socket.io-client's Manager.
        socketIo.namespace("/").on("connection", args -> connected((SocketIoSocket) args[0]));
    }

    InetAddress address() {
        return front.getInetAddress();
    }

    int port() {
        return front.getLocalPort();
    }

    void start() {
        executor.execute(this::accept);
    }

    void stop() {
        closeQuietly(front);
        engineIo.shutdown();
        synchronized (this) {
            for (Socket c : connections) closeQuietly(c);
            connections.clear();
            sockets.clear();
        }
    }

    // ---------------------------------------------------------------- the monitor's users

    synchronized List<Integer> clients() {
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, List<SocketIoSocket>> e : sockets.entrySet()) if (!e.getValue().isEmpty()) list.add(e.getKey());
        return list;
    }

    /** Sends {userId, type} to every socket of the user; returns how many it went to. */
    int request(int userId, int type) {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("type", type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        List<SocketIoSocket> list;
        synchronized (this) {
            list = new ArrayList<>(sockets.getOrDefault(userId, Collections.emptyList()));
        }
        // Sent outside the lock: the sockets' own threads take it to record answers.
        for (SocketIoSocket s : list) s.send(REQUEST, body);
        return list.size();
    }

    /** The lines the user's sockets answered, oldest first (a JSON array answer gives one line per element). */
    synchronized List<String> answers(int userId) {
        return new ArrayList<>(answers.getOrDefault(userId, Collections.emptyList()));
    }

    private Integer userOf(Map<String, String> query) {
        String token = query.get("token");
        return token == null ? null : userOfToken.apply(token);
    }

    private void connected(SocketIoSocket socket) {
        Integer userId = userOf(socket.getInitialQuery());
        if (userId == null) return;
        synchronized (this) {
            sockets.computeIfAbsent(userId, k -> new ArrayList<>()).add(socket);
        }
        socket.on(RESPONSE, args -> answered(userId, args));
        socket.on("disconnect", args -> {
            synchronized (MonitorChannel.this) {
                sockets.getOrDefault(userId, new ArrayList<>()).remove(socket);
            }
        });
    }

    private synchronized void answered(int userId, Object[] args) {
        List<String> lines = answers.computeIfAbsent(userId, k -> new ArrayList<>());
        for (Object arg : args) {
            if (arg instanceof JSONArray) {
                JSONArray array = (JSONArray) arg;
                for (int i = 0; i < array.length(); i++) lines.add(String.valueOf(array.opt(i)));
            } else {
                lines.add(String.valueOf(arg));
            }
        }
    }

    // ---------------------------------------------------------------- connections

    private void accept() {
        while (!front.isClosed()) {
            Socket connection;
            try {
                connection = front.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                connections.add(connection);
            }
            executor.execute(() -> serve(connection));
        }
    }

    private void serve(Socket connection) {
        try {
            InputStream in = connection.getInputStream();
            byte[] head = readHead(in);
            if (head == null) return;
            String[] lines = new String(head, StandardCharsets.ISO_8859_1).split("\r\n");
            String[] requestLine = lines[0].split(" ");
            Map<String, List<String>> headers = new LinkedHashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.computeIfAbsent(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), k -> new ArrayList<>())
                        .add(lines[i].substring(colon + 1).trim());
                }
            }
            if (requestLine.length == 3 && requestLine[0].equals("GET") && requestLine[1].startsWith(PATH)
                && "websocket".equalsIgnoreCase(first(headers, "upgrade"))) {
                webSocket(connection, in, requestLine[1], headers);
            } else {
                passThrough(connection, in, head);
            }
        } catch (IOException e) {
            // The peer went away.
        } finally {
            forget(connection);
        }
    }

    /** The request line and headers up to the empty line, or null at the end of the stream. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0 || head.size() >= MAX_HEAD) return null;
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toByteArray();
    }

    /** Copies the connection both ways to the HTTP server until both sides have ended. */
    private void passThrough(Socket connection, InputStream in, byte[] head) throws IOException {
        Socket upstream = new Socket(InetAddress.getLoopbackAddress(), httpPort);
        AtomicInteger open = new AtomicInteger(2);
        OutputStream up = upstream.getOutputStream();
        up.write(head);
        up.flush();
        executor.execute(() -> copy(upstream, connection, open));
        copy(in, up, connection, upstream, open);
    }

    private void copy(Socket from, Socket to, AtomicInteger open) {
        try {
            copy(from.getInputStream(), to.getOutputStream(), from, to, open);
        } catch (IOException e) {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void copy(InputStream in, OutputStream out, Socket from, Socket to, AtomicInteger open) {
        byte[] buffer = new byte[16 * 1024];
        try {
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
            if (open.decrementAndGet() == 0) {
                closeQuietly(from);
                closeQuietly(to);
            }
        } catch (IOException e) {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    /** Answers the upgrade and runs the websocket on this thread until it closes. */
    private void webSocket(Socket connection, InputStream in, String target, Map<String, List<String>> headers) throws IOException {
        String key = first(headers, "sec-websocket-key");
        OutputStream out = connection.getOutputStream();
        if (key == null) {
            out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            connection.close();
            return;
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
            + accept(key) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();

        int q = target.indexOf('?');
        Transport transport = new Transport(ParseQS.decode(q < 0 ? "" : target.substring(q + 1)), headers);
        Request request = new Request.Builder().url("http://" + address().getHostAddress() + ":" + port() + target).build();
        // No extension is agreed (the answer names none), so the frames are not compressed.
        RealWebSocket webSocket = new RealWebSocket(TaskRunner.INSTANCE, request, transport.listener, random, 0L,
            new WebSocketExtensions(), RealWebSocket.DEFAULT_MINIMUM_DEFLATE_SIZE);
        transport.webSocket = webSocket;
        webSocket.initReaderAndWriter("monitor " + connection.getRemoteSocketAddress(),
            new RealWebSocket.Streams(false, Okio.buffer(Okio.source(in)), Okio.buffer(Okio.sink(out))) {
                @Override
                public void close() throws IOException {
                    connection.close();
                }
            });
        engineIo.handleWebSocket(transport);
        try {
            webSocket.loopReader();
        } catch (IOException e) {
            webSocket.failWebSocket(e, null);
        }
    }

    private static String accept(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void forget(Socket connection) {
        connections.remove(connection);
    }

    private static String first(Map<String, List<String>> headers, String name) {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /** Engine.IO's view of one websocket. */
    private static final class Transport extends EngineIoWebSocket {

        private final Map<String, String> query;
        private final Map<String, List<String>> headers;
        private volatile RealWebSocket webSocket;

        final WebSocketListener listener = new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) {
                emit("message", text);
            }

            @Override
            public void onMessage(WebSocket ws, ByteString bytes) {
                emit("message", (Object) bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                emit("close");
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                emit("error", "write error", String.valueOf(t.getMessage()));
            }
        };

        Transport(Map<String, String> query, Map<String, List<String>> headers) {
            this.query = query;
            this.headers = headers;
        }

        @Override
        public Map<String, String> getQuery() {
            return query;
        }

        @Override
        public Map<String, List<String>> getConnectionHeaders() {
            return headers;
        }

        @Override
        public void write(String message) throws IOException {
            if (!webSocket.send(message)) throw new IOException("websocket closed");
        }

        @Override
        public void write(byte[] message) throws IOException {
            if (!webSocket.send(ByteString.of(message))) throw new IOException("websocket closed");
        }

        @Override
        public void close() {
            webSocket.close(1000, null);
        }
    }
}
