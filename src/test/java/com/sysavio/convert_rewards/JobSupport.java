/*
 * Shared setup for Robolectric tests that talk to a backend over HTTP. startBackend resets the
 * view-model factory and seeds a backend object, loaded by reflection, from a temp data file. It
 * serves that object on a free loopback port and points the JVM HTTP proxy there. Tests then drive
 * work and call waitFor, which pumps the main looper until their callback's effect shows.
 * backendState reads the backend's fields afterwards. The server and backend are static, so one
 * backend serves one test at a time.
 */
package com.sysavio.convert_rewards;

import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend of stubs/backend on a free local port (the app keeps its
 * own host names and reaches it through the JVM proxy setting), a registered user, and waiting for
 * the answers that Retrofit posts to the main looper.
 */
public final class JobSupport {

    public static final String PHONE = "+919876543210";
    /**
     * Non-null only between startBackend and stopBackend.
     */
    private static HttpServer server;
    /**
     * Kept after stopBackend, so backendState can still read the last backend's state.
     */
    private static Object backend;

    private JobSupport() {
    }

    /** A fresh backend seeded with these data-file lines (format at the top of BackendServer). */
    public static void startBackend(String... dataLines) throws Exception {
        // Calling start twice stops the first server, so its port is never left bound.
        stopBackend();
        // Each test stands for a new process: the view model factory must not keep an earlier
        // test's Application.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // An empty dataLines array writes an empty file, so the backend starts with no data.
        File data = File.createTempFile("backend", ".txt");
        data.deleteOnExit();
        Files.write(data.toPath(), Arrays.asList(dataLines));
        // The backend class sits in the default package, so it can only be reached by reflection.
        // It must implement HttpHandler for the cast below.
        Class<?> type = Class.forName("BackendServer");
        backend = type.getConstructor().newInstance();
        Method load = type.getDeclaredMethod("load", String.class);
        load.setAccessible(true);
        load.invoke(backend, data.getPath());
        // Port 0 lets the OS pick a free port, and binding to loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", (HttpHandler) backend);
        server.start();
        // Requests keep the app's own host names and are routed to this port through the proxy
        // settings. These properties stay set after stopBackend.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public static void stopBackend() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** A field of the running backend's state, such as "users" or "feedback". */
    public static Object backendState(String field) throws Exception {
        Field f = backend.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(backend);
    }

    /** Saves the user as a finished registration does. */
    public static void registerUser(Context context, String name, String country) {
        PremiumCustomerPrefs.saveUserDetails(context, PHONE, name, "1", "user@example.com", country, false);
    }

    public static void noNetwork(Context context) {
        // Clearing all networks makes the ConnectivityManager report no active network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds with a 10 ms sleep give about ten seconds. Each round idles the main
        // looper first, so callbacks Retrofit posted there run before the condition is checked.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }
}
