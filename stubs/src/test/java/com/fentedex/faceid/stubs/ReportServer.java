/*
 * Construction does all the setup and starts serving at once, so a test creates one instance and
 * closes it after use; well-signed reports go into a blocking queue that awaitReport takes one at
 * a time, while answerWith changes the reply through a volatile field read on each request.
 */
package com.fentedex.faceid.stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the daily usage report server (https://analysis.example/api.php, pointed at this
 * machine by stubs/hosts): takes the POSTed "data" and "sig" fields, checks the signature the way
 * the app makes it (MD5 hex of prefix + data + suffix) and answers "0" to a good one and "1" to a
 * bad one, or the answer a test set. Its certificate for analysis.example is made by keytool and
 * becomes the one this JVM's HTTPS connections trust.
 */
public class ReportServer implements AutoCloseable {
    private static final String SIGN_PREFIX = "YOUR_SIGN_PREFIX";
    private static final String SIGN_SUFFIX = "YOUR_SIGN_SUFFIX";

    private static final char[] PASSWORD = "report".toCharArray();

    private final HttpsServer server;
    private final LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private volatile String answerToGoodReport = "0";

    public ReportServer() throws IOException {
        SSLContext tls = tls();
        // This replaces the default socket factory for every later HttpsURLConnection in this JVM,
        // not only those made to this server.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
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
            // A field missing from the body stays empty and is still hashed and compared, so such
            // a request is judged like any other.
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

    private static SSLContext tls() throws IOException {
        File keys = File.createTempFile("report", ".p12");
        keys.delete();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "report", "-keyalg", "RSA", "-validity", "2",
                    "-dname", "CN=analysis.example", "-ext", "SAN=dns:analysis.example",
                    "-storetype", "PKCS12", "-keystore", keys.getPath(),
                    "-storepass", new String(PASSWORD)).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) {
                store.load(in, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
            keyManagers.init(store, PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("SunX509");
            trustManagers.init(store);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            keys.delete();
        }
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
