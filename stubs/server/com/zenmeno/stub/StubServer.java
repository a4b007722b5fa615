package com.zenmeno.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (they cannot be reached here). It is the JVM's proxy:
 * <ul>
 * <li>HTTP proxy ({@link #httpPort()}): requests come with absolute URLs, so the app's hosts and paths stay as written;</li>
 * <li>HTTPS proxy ({@link #httpsProxyPort()}): answers {@code CONNECT host:443} and pipes the bytes to a local HTTPS
 * server whose certificate (made with keytool at start-up, see {@link #trustStore()}) names the hosts of
 * stubs/data/https-hosts.txt;</li>
 * <li>UDP quote and live-news push ({@link #udpPort()}).</li>
 * </ul>
 * Each request becomes a {@link StubRequest} offered to the route classes com.zenmeno.stub.routes.*Routes that exist
 * (404 when none answers). Routes reach the running server with {@link #running()}.
 * <p>
 * UDP datagrams, UTF-8 text. Client to server: {@code "SUB <subscription>"} subscribes (or renews; sent again as a
 * keep-alive, a subscriber silent for 60 s is dropped), {@code "UNSUB"} ends it. The subscription is an exchange key, a
 * code, codes or keys joined by '|', or "EX|CODE" entries joined by ',' (see {@link QuoteBook#select}); an empty one
 * receives news only. Server to client: one JSON object per datagram, a quote object ({@link QuoteBook}) for each
 * subscribed instrument when it is subscribed and whenever its price moves, and each live-news item of
 * {@link #pushNews(String)} to every subscriber.
 * <p>
 * Run on its own: {@code java -cp target/test-classes com.zenmeno.stub.StubServer [dataDir]} prints the ports and
 * the JVM settings that point an app at it.
 */
public class StubServer {
    static final String[] ROUTES = {"QuoteRoutes", "AlertRoutes", "NewsRoutes", "LiveRoutes", "CalendarRoutes",
            "AccountRoutes", "HomeRoutes", "OrderRoutes", "StartRoutes"};
    static final String STORE_PASSWORD = "stubpass";
    private static volatile StubServer running;

    private final File dataDir;
    private final List<Route> routes = new ArrayList<>();
    private final Map<SocketAddress, Subscriber> subscribers = new ConcurrentHashMap<>();
    private final Map<String, Map<?, ?>> pushedNews = new ConcurrentHashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket connectProxy;
    private DatagramSocket udp;
    private File trustStore;
    private QuoteBook quotes;
    private volatile boolean stopped;

    static class Subscriber {
        final Set<QuoteBook.Instrument> instruments;
        volatile long seen = System.currentTimeMillis();

        Subscriber(Set<QuoteBook.Instrument> instruments) {
            this.instruments = instruments;
        }
    }

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The server started last in this JVM (null before any). */
    public static StubServer running() {
        return running;
    }

    /** A file under the data folder (stubs/data), e.g. data("quote/instruments.csv"). */
    public File data(String path) {
        return new File(dataDir, path);
    }

    /** The rows of a tab-separated data file (data(path)), blank lines and '#' comments left out, in file order. */
    public List<String[]> rows(String path) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data(path).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        }
        return rows;
    }

    /** Up to size rows after the row whose id column holds after ("0": from the start; an unknown id: none). */
    public static List<String[]> page(List<String[]> rows, int idColumn, String after, int size) {
        int start = "0".equals(after) ? 0 : rows.size();
        for (int i = 0; i < rows.size() && start == rows.size(); i++) {
            if (rows.get(i)[idColumn].equals(after)) start = i + 1;
        }
        return rows.subList(start, Math.min(rows.size(), start + size));
    }

    public QuoteBook quotes() {
        return quotes;
    }

    /** Starts everything on free loopback ports (UDP on all interfaces); tickMillis is the price step interval. */
    public StubServer start(long tickMillis) throws Exception {
        quotes = new QuoteBook(data("quote"));
        for (String name : ROUTES) {
            try {
                routes.add((Route) Class.forName("com.zenmeno.stub.routes." + name).getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException absent) {
                // that area has no routes yet
            }
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(daemon("stub-http")));
        http.start();

        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool(daemon("stub-https")));
        https.start();

        connectProxy = new ServerSocket(0, 50, loopback);
        thread("stub-connect", this::acceptConnects);

        udp = new DatagramSocket(0);
        thread("stub-udp", this::receiveUdp);
        thread("stub-ticker", () -> {
            while (!stopped) {
                try {
                    Thread.sleep(tickMillis);
                } catch (InterruptedException e) {
                    return;
                }
                pushQuotes(quotes.tick());
            }
        });
        running = this;
        return this;
    }

    public void stop() {
        stopped = true;
        http.stop(0);
        https.stop(0);
        try {
            connectProxy.close();
        } catch (IOException ignored) {
        }
        udp.close();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsProxyPort() {
        return connectProxy.getLocalPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    /** The PKCS12 store holding the test certificate (password {@link #STORE_PASSWORD}); the JVM trusts it as its trust store. */
    public File trustStore() {
        return trustStore;
    }

    // ---------------------------------------------------------------- HTTP and HTTPS

    private void handle(HttpExchange exchange) throws IOException {
        StubResponse response;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
                if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            StubRequest request = new StubRequest(exchange.getRequestMethod(), host, uri.getRawPath(), uri.getRawQuery(),
                    body, exchange.getRequestHeaders().getFirst("Content-Type"));
            response = answer(request);
        } catch (Exception e) {
            response = new StubResponse(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** The first route's answer to the request, or 404. */
    public StubResponse answer(StubRequest request) throws Exception {
        for (Route route : routes) {
            StubResponse response = route.handle(request);
            if (response != null) return response;
        }
        return StubResponse.notFound();
    }

    private void acceptConnects() {
        while (!stopped) {
            try {
                Socket client = connectProxy.accept();
                thread("stub-connect-client", () -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int ch = in.read();
                if (ch < 0) return;
                head.append((char) ch);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                Thread back = thread("stub-connect-back", () -> pipe(server, c));
                pipe(c, server);
                back.join();
            }
        } catch (Exception ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private SSLContext sslContext() throws Exception {
        List<String> hosts = new ArrayList<>();
        for (String line : Files.readAllLines(data("https-hosts.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) hosts.add("dns:" + line.trim());
        }
        trustStore = File.createTempFile("stub-cert", ".p12");
        trustStore.delete();
        trustStore.deleteOnExit();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=" + hosts.get(0).substring(4), "-ext", "SAN=" + String.join(",", hosts),
                "-storetype", "PKCS12", "-keystore", trustStore.getPath(), "-storepass", STORE_PASSWORD,
                "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
        String output = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + output);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // ---------------------------------------------------------------- UDP

    private void receiveUdp() {
        byte[] buffer = new byte[8192];
        while (!stopped) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
            SocketAddress from = packet.getSocketAddress();
            if (text.equals("UNSUB")) {
                subscribers.remove(from);
            } else if (text.startsWith("SUB")) {
                String subscription = text.substring(3).trim();
                Subscriber old = subscribers.get(from);
                Subscriber now = new Subscriber(quotes.select(subscription));
                subscribers.put(from, now);
                if (old == null || !old.instruments.equals(now.instruments)) {
                    for (QuoteBook.Instrument in : now.instruments) send(from, in.json());
                }
            }
        }
    }

    private void pushQuotes(Collection<QuoteBook.Instrument> moved) {
        long expired = System.currentTimeMillis() - 60000;
        for (Map.Entry<SocketAddress, Subscriber> e : subscribers.entrySet()) {
            if (e.getValue().seen < expired) {
                subscribers.remove(e.getKey());
                continue;
            }
            for (QuoteBook.Instrument in : moved) {
                if (e.getValue().instruments.contains(in)) send(e.getKey(), in.json());
            }
        }
    }

    /**
     * Sends a live-news item (a JSON object, e.g. with "newstitle") to every UDP subscriber and keeps it by its
     * "newsid" for its page ({@link #pushedNews(String)}).
     */
    public void pushNews(String json) {
        Map<?, ?> item = new Gson().fromJson(json, Map.class);
        if (item.get("newsid") != null) pushedNews.put(String.valueOf(item.get("newsid")), item);
        for (SocketAddress to : subscribers.keySet()) send(to, json);
    }

    /** The pushed live-news item of a newsid, null if none was pushed. */
    public Map<?, ?> pushedNews(String newsid) {
        return pushedNews.get(newsid);
    }

    private void send(SocketAddress to, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        try {
            udp.send(new DatagramPacket(bytes, bytes.length, to));
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- helpers and main

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) >= 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    private static Thread thread(String name, Runnable body) {
        Thread t = daemon(name).newThread(body);
        t.start();
        return t;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(new File(args.length > 0 ? args[0] : "stubs/data")).start(1000);
        System.out.println("Stand-in server running. JVM settings for the app:");
        System.out.println("-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.httpPort()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.httpsProxyPort()
                + " -Djavax.net.ssl.trustStore=" + s.trustStore() + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD
                + " -Djavax.net.ssl.trustStoreType=PKCS12 -Dquote.udp.host=127.0.0.1 -Dquote.udp.port=" + s.udpPort());
        Thread.currentThread().join();
    }
}
