package com.fentedex.faceid.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the daily usage report server (http://analysis.example/api.php, pointed at this
 * machine by stubs/hosts): takes the POSTed "data" and "sig" fields, checks the signature the way
 * the app makes it (MD5 hex of prefix + data + suffix) and answers "0" to a good one and "1" to a
 * bad one, or the answer a test set.
 */
public class ReportServer implements AutoCloseable {
    private static final String SIGN_PREFIX = "YOUR_SIGN_PREFIX";
    private static final String SIGN_SUFFIX = "YOUR_SIGN_SUFFIX";

    private final HttpServer server;
    private final LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private volatile String answerToGoodReport = "0";

    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/api.php", exchange -> {
            String body = read(exchange.getRequestBody());
            String data = "";
            String sig = "";
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (pair.startsWith("data=")) data = value;
                if (pair.startsWith("sig=")) sig = value;
            }
            boolean good = "POST".equals(exchange.getRequestMethod()) && md5(SIGN_PREFIX + data + SIGN_SUFFIX).equals(sig);
            if (good) reports.add(data);
            byte[] answer = (good ? answerToGoodReport : "1").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** What the server answers to a well-signed report ("0" accepts it). */
    public void answerWith(String answer) {
        answerToGoodReport = answer;
    }

    /** The JSON of the next well-signed report, or null when none arrives in time. */
    public String awaitReport(long seconds) throws InterruptedException {
        return reports.poll(seconds, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
