/*
 * Connects Robolectric tests to the stub server by reflection. The classes are loaded through the
 * system class loader and called by name, so all sandboxes share one server instead of each seeing
 * its own copy of the class. start() stores the server object in a static field that pushNews and
 * call then use, so start() must run first in each test class. The property changes are
 * process-wide, and unreachable and withRouteSetting put them back in finally blocks.
 */
package com.zenmeno.finance.testing;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test harness for the stand-in servers (stubs/server, com.zenmeno.stub.StubServer).
 * <ul>
 * <li>{@link #start()}: starts the server once per JVM on free ports and points this JVM at it: {@code http.proxyHost/Port},
 * {@code https.proxyHost/Port}, {@code javax.net.ssl.trustStore*} (its test certificate) and the quote UDP address
 * {@code quote.udp.host/port} (read by UDPtools.initUDP). The app's URLs stay as written. Call it before the code under
 * test first uses the network (e.g. in {@code @Before}); further calls do nothing.</li>
 * <li>{@link #pushNews(String)}: sends a live-news JSON item to every UDP subscriber.</li>
 * <li>{@link #unreachable(String, Step)}: runs a step while one scheme's requests find no server, for failure paths.</li>
 * <li>{@link #withRouteSetting(String, String, int, Step)}: runs a step with one of a route's int settings changed.</li>
 * <li>{@link #waitFor(Callable)}: idles Robolectric's main looper until a condition holds (30 s at most), for jobs
 * that run on a background thread and post their result to the main thread.</li>
 * </ul>
 * The server is loaded by the system class loader, outside Robolectric's sandbox: it is one instance per JVM and runs
 * on real time. Routes are the com.zenmeno.stub.routes.*Routes classes; data lives in stubs/data.
 */
public final class StubServers {
    /**
     * Null until start() runs; pushNews and call dereference it.
     */
    private static Object server;

    private StubServers() {
    }

    public static synchronized void start() throws Exception {
        // Passing true for initialize runs the server class's static setup. The lock is taken on
        // that system-loaded class because StubServers itself may be loaded once per sandbox, so
        // its own monitor would not exclude the other copies.
        Class<?> type = Class.forName("com.zenmeno.stub.StubServer", true, ClassLoader.getSystemClassLoader());
        synchronized (type) {
            // A non-null result from running() is reused, so a second start() call does not create
            // a second server.
            server = type.getMethod("running").invoke(null);
            if (server == null) {
                server = type.getConstructor(File.class).newInstance(new File("stubs/data"));
                type.getMethod("start", long.class).invoke(server, 500L);
            }
        }
        // The properties are set on every call, not only when the server is created, so each test
        // begins pointed at the server's ports.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(call("httpPort")));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(call("httpsProxyPort")));
        System.setProperty("javax.net.ssl.trustStore", String.valueOf(call("trustStore")));
        System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("quote.udp.host", "127.0.0.1");
        System.setProperty("quote.udp.port", String.valueOf(call("udpPort")));
    }

    public static void pushNews(String json) throws Exception {
        server.getClass().getMethod("pushNews", String.class).invoke(server, json);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 30,000,000,000 ns, which is 30 s, on the monotonic nanoTime clock, so
        // changes to the wall clock do not shorten or stretch it.
        long end = System.nanoTime() + 30_000_000_000L;
        do {
            // Idles before each check so that results posted from background threads are applied
            // before the condition is read. The 20 ms sleep lets those threads run in real time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        } while (System.nanoTime() < end);
        throw new AssertionError("condition not met within 30 s");
    }

    /** A step of a test that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs step with the proxy of one scheme ("http" or "https") at port 1, where nothing answers, so that scheme's
     * requests fail; the server's port is set back afterwards.
     */
    public static void unreachable(String scheme, Step step) throws Exception {
        // For "https" this is "https.proxyPort", the key that start() sets.
        String key = scheme + ".proxyPort";
        String port = System.getProperty(key);
        System.setProperty(key, "1");
        try {
            step.run();
        } finally {
            // Restored in finally, so a failing step still leaves later requests pointed at the
            // server.
            System.setProperty(key, port);
        }
    }

    /**
     * Runs step with the public static int field of route com.zenmeno.stub.routes.&lt;route&gt; (such as
     * HomeRoutes.newsPageSize) at value; its old value is set back afterwards.
     */
    public static void withRouteSetting(String route, String field, int value, Step step) throws Exception {
        // Loaded through the system class loader, so the field changed is the one the running
        // server reads.
        Field setting = Class.forName("com.zenmeno.stub.routes." + route, true, ClassLoader.getSystemClassLoader())
                .getField(field);
        // The old value is saved first and put back in finally, even when the step throws.
        int old = setting.getInt(null);
        setting.setInt(null, value);
        try {
            step.run();
        } finally {
            setting.setInt(null, old);
        }
    }

    /**
     * Calls a public no-argument method of the running server by name.
     */
    private static Object call(String method) throws Exception {
        return server.getClass().getMethod(method).invoke(server);
    }
}
