/*
 * Starts the S3 stand-in: S3Proxy (org.gaul:s3proxy 2.6.0 from Maven Central, which the build
 * copies to target/s3proxy/s3proxy.jar), an S3-compatible server, in its own JVM: it bundles the
 * AWS SDK for Java, whose com.amazonaws classes clash with the app's AWS SDK for Android on one
 * class path. It serves the S3 API (objects, multipart uploads with ETags) over plain HTTP on the
 * loopback address at a free port, keeps the objects in memory (jclouds' "transient" store) and
 * checks no signature, so the session credentials that the backend stand-in hands out are taken
 * (their session-token header is let through).
 * The app uses it when the system property dictate.s3.endpoint is set to endpoint().
 */
package s3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class S3Server {

    private final Process process;
    private final String endpoint;

    private S3Server(Process process, String endpoint) {
        this.process = process;
        this.endpoint = endpoint;
    }

    /**
     * Starts S3Proxy on a free loopback port and creates the given buckets. The jar is the system
     * property dictate.s3proxy.jar, else target/s3proxy/s3proxy.jar.
     */
    public static S3Server start(String... buckets) {
        return start(0, buckets);
    }

    public static S3Server start(int port, String... buckets) {
        try {
            File jar = new File(System.getProperty("dictate.s3proxy.jar", "target/s3proxy/s3proxy.jar"));
            if (!jar.isFile()) throw new IllegalStateException("S3Proxy jar not found: " + jar.getAbsolutePath());
            if (port == 0) {
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
            }
            String endpoint = "http://127.0.0.1:" + port;
            File properties = File.createTempFile("s3proxy", ".conf");
            properties.deleteOnExit();
            // The app signs with session credentials: their x-amz-security-token header is let through.
            Files.write(properties.toPath(), ("s3proxy.authorization=none\n"
                + "s3proxy.ignore-unknown-headers=true\n"
                + "s3proxy.endpoint=" + endpoint + "\n"
                + "jclouds.provider=transient\n"
                + "jclouds.identity=local\n"
                + "jclouds.credential=local\n").getBytes(StandardCharsets.UTF_8));
            File log = File.createTempFile("s3proxy", ".log");
            log.deleteOnExit();
            Process process = new ProcessBuilder(
                    new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-jar", jar.getAbsolutePath(), "--properties", properties.getAbsolutePath())
                .redirectErrorStream(true)
                .redirectOutput(log)
                .start();
            S3Server server = new S3Server(process, endpoint);
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
            server.awaitReady(log);
            for (String bucket : buckets) server.createBucket(bucket);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("S3 stand-in could not start", e);
        }
    }

    /** Waits up to a minute for the server to answer. */
    private void awaitReady(File log) throws IOException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            if (!process.isAlive()) {
                throw new IllegalStateException("S3Proxy stopped: " + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
            }
            try {
                request("GET", "/").disconnect();
                return;
            } catch (IOException notYet) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
            }
        }
        stop();
        throw new IllegalStateException("S3Proxy did not answer within a minute");
    }

    /** e.g. http://127.0.0.1:41234: the value for dictate.s3.endpoint. */
    public String endpoint() {
        return endpoint;
    }

    /** Creates the bucket; one that exists already is kept. */
    public void createBucket(String name) {
        try {
            HttpURLConnection c = request("PUT", "/" + name);
            int code = c.getResponseCode();
            c.disconnect();
            if (code != 200 && code != 409) throw new IllegalStateException("bucket " + name + ": HTTP " + code);
        } catch (IOException e) {
            throw new IllegalStateException("bucket " + name, e);
        }
    }

    /** The object's bytes, or null when there is none. */
    public byte[] object(String bucket, String key) {
        try {
            HttpURLConnection c = request("GET", "/" + bucket + "/" + key);
            try {
                if (c.getResponseCode() == 404) return null;
                try (InputStream in = c.getInputStream()) {
                    return in.readAllBytes();
                }
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new IllegalStateException("object " + bucket + "/" + key, e);
        }
    }

    private HttpURLConnection request(String method, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + path).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(2000);
        c.setReadTimeout(10000);
        if (method.equals("PUT")) {
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(0);
        }
        c.getResponseCode();
        return c;
    }

    public void stop() {
        process.destroy();
    }

    /** Runs by itself: {@code [port [bucket...]]}; prints the endpoint and serves until stopped. */
    public static void main(String[] args) throws InterruptedException {
        String[] buckets = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[0];
        S3Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, buckets);
        System.out.println(server.endpoint());
        server.process.waitFor();
    }
}
