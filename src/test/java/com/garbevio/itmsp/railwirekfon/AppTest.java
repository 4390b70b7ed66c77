package com.garbevio.itmsp.railwirekfon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import Appconfig.AppConfig;
import Helper.SQLiteHandler;
import Helper.SessionManager;
import taskserver.TaskServer;

/**
 * Base of the screen tests: a fresh server stand-in on 127.0.0.1 for each test, with AppConfig's
 * URLs pointed at it, and helpers to wait for the app's background answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected TaskServer server;
    private HttpServer other;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port, and the seed is loaded again for each test, so no test sees
        // another's changes.
        server = TaskServer.start(0, "stubs/seed.txt");
        pointAppAt("http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        // Set only when a test called answer.
        if (other != null) other.stop(0);
    }

    /** Points one AppConfig URL, path kept, at a server on 127.0.0.1 that answers with the body. */
    protected void answer(String urlField, String body) throws IOException, ReflectiveOperationException {
        // Every path gets status 200 and the same body, whatever the request.
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is in UTF-8 bytes, not characters. For example, "Success" is 7 bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        // Only this one field moves. All other URLs still reach the task server.
        pointAt(AppConfig.class.getField(urlField), "http://127.0.0.1:" + other.getAddress().getPort());
    }

    /** Rewrites the host part of every AppConfig URL. */
    static void pointAppAt(String base) throws IllegalAccessException {
        for (Field f : AppConfig.class.getFields()) {
            // Only static String fields are rewritten. Fields of other types are left as they are.
            if (f.getType() == String.class && Modifier.isStatic(f.getModifiers())) pointAt(f, base);
        }
    }

    /** Rewrites the host part of one AppConfig URL, its path kept. */
    private static void pointAt(Field f, String base) throws IllegalAccessException {
        f.set(null, ((String) f.get(null)).replaceFirst("^(https://tasks\\.example|http://127\\.0\\.0\\.1:\\d+)", base));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Volley answers on other threads and is delivered through the main looper, so the looper
        // is idled again every 20 ms until the wall clock passes ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked once more after the deadline before the test fails.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the app's requests run for a while, for checks that nothing arrives. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 700;
        // Uses 700 ms of wall time while the looper keeps delivering, so late answers still land
        // before the caller checks.
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Waits for the activity to start another screen and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        // The peek leaves the intent in place, and the get below then takes it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs in through the login screen and returns the intent of the home it opens. */
    protected static Intent signIn(String username, String password) {
        FirstLoginKFON login = Robolectric.buildActivity(FirstLoginKFON.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Screens started earlier in the test are not the one this sign-in opens.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        login.findViewById(R.id.cirLoginButton).performClick();
        return nextStarted(login);
    }

    /** Clears the stored session, as a logout does. */
    protected static void signOut() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(false);
        new SQLiteHandler(RuntimeEnvironment.getApplication()).deleteUsers();
    }

    /** Waits for the screen's list (listview1) to get rows and returns a fresh view of each row. */
    protected static List<View> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview1);
        // Waits for at least one row. An empty list ends in a timeout.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<View> rows = new ArrayList<>();
        // A null convertView makes the adapter build a new row, so no row view is shared.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    /** The texts a view shows (its visible TextViews), joined by " | ". */
    protected static String text(View view) {
        // A TextView counts with its own text, even an empty one, and an EditText shows what was
        // typed. Example row: "Strand Kottiyam | Ravi Shankar | <date>".
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = text(((ViewGroup) view).getChildAt(i));
                // Empty texts are dropped so no separator is doubled.
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? " | " : "").append(t);
            }
        }
        return sb.toString();
    }

    /** The texts of every row of the screen's list. */
    protected static List<String> rowTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(screen)) texts.add(text(row));
        return texts;
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE) of the dialog shown last. */
    protected static void tapDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs the tap's effects before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The n-th shown text (from 0) of each row of the screen's list. */
    protected static List<String> column(Activity screen, int n) {
        List<String> out = new ArrayList<>();
        // A text that itself holds " | " shifts the columns after it. A row with fewer than n+1
        // texts throws.
        for (String row : rowTexts(screen)) out.add(row.split(" \\| ")[n]);
        return out;
    }

    /** Taps the view and opens the screen that the tap starts. */
    protected static <T extends Activity> T openFrom(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        return open(shadowOf(screen).getNextStartedActivity());
    }

    /** Starts the screen the intent names, as the app would, and runs it to the resumed state. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name its component explicitly.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so the calling test fails without declaring the exception.
            throw new AssertionError(e);
        }
    }
}
