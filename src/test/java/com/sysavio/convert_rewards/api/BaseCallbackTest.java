/*
 * Checks how BaseCallback turns each kind of HTTP outcome into onSuccess or onError. A local
 * HttpServer answers each path from the ANSWERS table, and the JVM proxy routes the app's requests
 * to it. request sends one call through ApiRequest with a Recorder, pumps the main looper until
 * the Recorder has written a line, and returns that line. The tests also cover a refused
 * connection, the crash report written for a non-JSON body, and the exception BaseCallback throws
 * when no network is available.
 */
package com.sysavio.convert_rewards.api;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.convert_rewards.JobSupport;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.util.ProgressDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** BaseCallback's outcomes through real requests to a small server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class BaseCallbackTest {

    // path, status, body (null: no body), what reaches the callback
    private static final String[][] ANSWERS = {
            {"ok.php", "200", "{\"error\": false, \"message\": \"done\"}", "success 200 done"},
            {"refused.php", "200", "{\"error\": \"true\", \"message\": \"Unknown user\"}", "error 200 Unknown user"},
            {"bad.php", "400", "{\"error\": true, \"message\": \"Missing fields\"}", "error 400 Missing fields"},
            {"expired.php", "401", "{\"error\": true, \"message\": \"Session expired\"}", "error 401 Session expired"},
            {"crash.php", "500", "{\"error\": true, \"message\": \"trace\"}", "error 500 @something"},
            {"gone.php", "404", null, "error 404 Not Found"},
            {"text.php", "200", "<b>Fatal error</b>", "error 200 @something"},
    };

    private final Context context = RuntimeEnvironment.getApplication();
    // filled by the callbacks, which Retrofit runs on the main looper
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    @Before
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only the path suffix is matched, so whatever host or prefix the app builds in
                // front of the file name still reaches this server.
                String path = exchange.getRequestURI().getPath();
                for (String[] answer : ANSWERS) {
                    if (path.endsWith("/" + answer[0])) {
                        byte[] body = answer[2] == null ? new byte[0] : answer[2].getBytes(StandardCharsets.UTF_8);
                        // In HttpServer, a length of -1 means no body, while 0 would mean chunked.
                        // The null body of gone.php therefore goes out as an empty 404.
                        exchange.sendResponseHeaders(Integer.parseInt(answer[1]), body.length == 0 ? -1 : body.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(body);
                        }
                    }
                }
                // A path that is not in the table gets no headers, only a closed exchange.
                exchange.close();
            }
        });
        server.start();
        setProxyPort(server.getAddress().getPort());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void answersReachOnSuccessOrOnErrorAndABodyNotJsonIsReported() throws Exception {
        String somethingWrong = context.getString(R.string.something_went_wrong);
        for (String[] answer : ANSWERS) {
            assertEquals(answer[0], answer[3].replace("@something", somethingWrong), request(answer[0]));
        }

        // After all seven answers there is exactly one report. Only the 200 answer whose body is
        // not JSON writes one, and the 500 answer with a JSON body does not.
        File[] reports = new File(context.getFilesDir(), context.getString(R.string.app_name) + "/ACR").listFiles();
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        // The report holds the full URL, the posted parameters and the raw body.
        assertTrue(report, report.contains("http://api.example/text.php"));
        assertTrue(report, report.contains("phone_number") && report.contains(JobSupport.PHONE));
        assertTrue(report, report.contains("<b>Fatal error</b>"));
    }

    @Test
    public void refusedConnectionAndNoNetwork() throws Exception {
        // The port comes from a socket that has just been closed, so nothing listens there. The
        // connection is refused, and the callback gets code 0 with the failed_to_connect text.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        setProxyPort(closed.getLocalPort());
        assertEquals("error 0 " + context.getString(R.string.failed_to_connect_with_server), request("ok.php"));

        JobSupport.noNetwork(context);
        // A network that went away between the listing and the lookup has no info.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .addNetwork(ShadowNetwork.newInstance(7), null);
        ProgressDialog dialog = new ProgressDialog(context, null);
        try {
            // With no network, the BaseCallback constructor throws instead of building the
            // callback.
            new Recorder(dialog);
            fail("no network must throw");
        } catch (Exception e) {
            assertEquals(context.getString(R.string.no_internet_connection), e.getMessage());
        }
        // The dialog is already shown when the constructor throws.
        assertTrue(dialog.isShowing());
    }

    private String request(String path) throws Exception {
        // Results are cleared before each call, so index 0 is this request's own outcome.
        results.clear();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone_number", JobSupport.PHONE);
        // The phone parameter is what later shows up in the crash report.
        ApiRequest.create(context).setUrl(path).setParams(params).enqueue(new Recorder(null));
        JobSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        return results.get(0);
    }

    private static void setProxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * An inner class, so it writes into this test's results list. A null dialog means no progress
     * UI is shown.
     */
    private class Recorder extends BaseCallback {

        Recorder(ProgressDialog dialog) throws Exception {
            super(context, dialog);
        }

        @Override
        protected void onSuccess(int resultCode, JSONObject response) {
            results.add("success " + resultCode + " " + response.optString("message"));
        }

        @Override
        protected void onError(int resultCode, String error) {
            results.add("error " + resultCode + " " + error);
        }
    }
}
