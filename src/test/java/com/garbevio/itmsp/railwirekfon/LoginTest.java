/*
 * Checks sign-in end to end. The splash screen hands over to the login screen, and each role's
 * credentials lead to its own home screen, with the server's user id and district saved in the
 * local SQLite user store. A wrong password, an incomplete server reply or an empty field leaves
 * that store empty. A stored session makes the login screen forward straight to the home screen,
 * and logging out clears the session.
 */
package com.garbevio.itmsp.railwirekfon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import Helper.SQLiteHandler;

public class LoginTest extends AppTest {

    /**
     * Builds a new handler on each call and returns the saved user row; the failure tests expect
     * this map to be empty.
     */
    private static HashMap<String, String> storedUser() {
        return new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails();
    }

    @Test
    public void launcherShowsSplashThenOpensLogin() {
        FragmentWelcomeSplash splash = Robolectric.buildActivity(FragmentWelcomeSplash.class).setup().get();
        // Advances the main looper by two seconds so the splash screen's delayed hand-off runs
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(FirstLoginKFON.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachRoleOpensItsHomeWithServerIdAndDistrictStored() {
        // Each row holds a username, a password, the simple class name of the expected home screen
        // and the user id the server returns; id 311 belongs to Kollam and the others to Thrissur.
        String[][] roles = {{"anil", "anil123", "FieldEngineerHome", "101"},
                {"pradeep", "pma123", "PMADashboardNew", "201"},
                {"latha", "dc456", "DCDashboardNew", "311"}};
        for (String[] role : roles) {
            // Signing out first clears the previous iteration's stored session, so each role signs
            // in from scratch.
            signOut();
            Intent home = signIn(role[0], role[1]);
            // The expected name is built from this test's package, giving for example the package
            // name plus ".PMADashboardNew" for the second row.
            assertEquals(getClass().getPackage().getName() + "." + role[2], home.getComponent().getClassName());
            assertEquals(role[3], storedUser().get("uid"));
            assertEquals(role[3].equals("311") ? "Kollam" : "Thrissur", storedUser().get("district"));
        }
    }

    @Test
    public void keyboardActionOnPasswordSignsIn() {
        FirstLoginKFON login = Robolectric.buildActivity(FirstLoginKFON.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("devika");
        EditText password = (EditText) login.findViewById(R.id.password);
        password.setText("dc123");
        // The keyboard shows the field's own label and sends its action id when one is given,
        // else the action in its options.
        EditorInfo info = new EditorInfo();
        InputConnection connection = password.onCreateInputConnection(info);
        connection.performEditorAction(info.actionLabel != null ? info.actionId : info.imeOptions & EditorInfo.IME_MASK_ACTION);
        // The editor action alone, with no button click, must start the DC home screen.
        assertEquals(DCDashboardNew.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordFailsAndStoresNothing() {
        FirstLoginKFON login = Robolectric.buildActivity(FirstLoginKFON.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("anil");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.cirLoginButton).performClick();
        // Waiting for the failure toast ensures the server's answer has arrived before checking
        // that nothing was started or stored.
        waitUntil(() -> "Login Failed.!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(storedUser().isEmpty());
    }

    @Test
    public void replyMissingAFieldFailsAndStoresNothing() {
        // An account without an email: the reply has an empty field, so six fields reach the app.
        server.tables.get("users").add(new HashMap<>(Map.of("id", "105", "name", "Joby Paul", "email", "", "role", "FE",
                "district", "Thrissur", "username", "joby", "password", "joby123")));
        // The account row is added to the server's users table before the login screen is built,
        // so the sign-in below finds it.
        FirstLoginKFON login = Robolectric.buildActivity(FirstLoginKFON.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("joby");
        ((EditText) login.findViewById(R.id.password)).setText("joby123");
        login.findViewById(R.id.cirLoginButton).performClick();
        waitUntil(() -> "Login Failed.!".equals(ShadowToast.getTextOfLatestToast()));
        // The short reply ends the same way as a wrong password: a failure toast and an empty
        // store.
        assertTrue(storedUser().isEmpty());
    }

    @Test
    public void emptyFieldAsksForCredentials() {
        FirstLoginKFON login = Robolectric.buildActivity(FirstLoginKFON.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("anil");
        login.findViewById(R.id.cirLoginButton).performClick();
        // With the password left empty, the check happens before any request, so the toast can be
        // read immediately; settle then runs pending work before confirming that no screen
        // started.
        assertEquals("Please Enter login credentials", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedSessionSkipsLogin() {
        // Leaves a stored session, so the login screen built next skips its form, forwards to the
        // field engineer home and finishes itself.
        signIn("anil", "anil123");
        FirstLoginKFON again = Robolectric.buildActivity(FirstLoginKFON.class).setup().get();
        assertEquals(FieldEngineerHome.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void logoutFromHomeClearsTheSession() {
        FieldEngineerHome home = open(signIn("anil", "anil123"));
        // The action_settings item acts as logout here: it returns to the login screen, empties
        // the store and finishes the home screen.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(FirstLoginKFON.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(storedUser().isEmpty());
        assertTrue(home.isFinishing());
    }
}
