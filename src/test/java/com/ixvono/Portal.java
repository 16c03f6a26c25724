package com.ixvono;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvono.activities.ContentActivity;
import com.ixvono.activities.LoginActivity;
import com.ixvono.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.PortalBackend;

/**
 * Test helper: the backend stand-in from stubs/ for the whole run (started before Constants reads
 * its address), and the steps a user takes to reach a screen.
 */
public final class Portal {

    public static final String EMAIL = "client@ixvono.test";
    public static final String PASSWORD = "secret1";

    public static final PortalBackend BACKEND;
    public static final String ADDRESS;

    static {
        try {
            BACKEND = new PortalBackend(PortalBackend.DATA_FILE);
            ADDRESS = BACKEND.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("ixvono.backend", ADDRESS);
    }

    private Portal() {
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the action and returns the text of the toast it shows, once the app has shown it. */
    public static String toastOf(Runnable action) {
        int before = ShadowToast.shownToastCount();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Creates an account on the backend directly, as another device would. */
    public static void register(String email, String password) {
        try {
            URL url = new URL(ADDRESS + "/api/PortalServices/Register?email=" + email + "&password=" + password
                    + "&name=Test&mobileNumber=0500000000&groupId=1");
            url.openStream().close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(null, position, 0);
    }

    /**
     * Runs the action while another server stands at the backend's address and answers every call
     * with the given status and body; the stand-in is back afterwards.
     */
    public static void whileBackendAnswers(int code, String body, Runnable action) {
        int port = Integer.parseInt(ADDRESS.substring(ADDRESS.lastIndexOf(':') + 1));
        BACKEND.stop();
        try {
            HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            other.createContext("/", exchange -> {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            other.start();
            try {
                action.run();
            } finally {
                other.stop(0);
                BACKEND.start(port);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Sends the shown page's request, opens the drawer's other page before the reply comes, and
     * waits until the reply has reached the page that is gone.
     */
    public static void leaveBeforeReply(ContentActivity content, Runnable send, int otherPage) {
        View progress = content.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView()
                .findViewById(R.id.layout_parent_progress);
        send.run();
        tapItem(content.findViewById(R.id.list_slider_menu), otherPage);
        waitUntil(() -> progress.getVisibility() != View.VISIBLE);
    }

    /** Starts the launcher and waits until it shows the catalogue. */
    public static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.grid_business_categories);
        waitUntil(() -> grid.getAdapter() != null);
        return main;
    }

    public static ContentActivity openBusinessCategory() {
        return openCategory(R.id.grid_business_categories);
    }

    /** From the launcher, opens the first category of the given grid. */
    public static ContentActivity openCategory(int gridId) {
        MainActivity main = launch();
        tapItem(main.findViewById(gridId), 0);
        return Robolectric.buildActivity(ContentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Logs in through the drawer's login item and hands the result back to the content screen. */
    public static void logIn(ContentActivity content, String email, String password) {
        ListView drawer = content.findViewById(R.id.list_slider_menu);
        tapItem(drawer, 10);
        Intent intent = shadowOf(content).getNextStartedActivityForResult().intent;
        shadowOf(content).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        shadowOf(content).receiveResult(intent, shadowOf(login).getResultCode(), null);
    }
}
