/*
 * Drives the app from the splash screen through a sign-in against the local TaskServer that
 * AppTest starts, printing the class, title and texts of each screen reached. The splash is run,
 * the main looper is advanced two seconds so the splash's next screen starts, and the login screen
 * is opened from that intent. Credentials come from system properties, empty when absent. After
 * the tap, the method stops at the first toast or opens the started home screen and prints it once
 * its requests have had time to answer.
 */
package com.garbevio.itmsp.railwirekfon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a user would (README): the server stand-in on 127.0.0.1, the launcher, then
 * a sign-in with -Dlogin.user and -Dlogin.password. Prints each screen reached and its texts.
 * Not part of the test run; started alone with -Dtest=AppStart.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(FragmentWelcomeSplash.class).setup().get();
        print(screen);
        // Advancing looper time, not waiting on the wall clock, is what lets a start the splash
        // has posted for later run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen = open(shadowOf(screen).getNextStartedActivity());
        print(screen);
        ((EditText) screen.findViewById(R.id.username)).setText(System.getProperty("login.user", ""));
        ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("login.password", ""));
        screen.findViewById(R.id.cirLoginButton).performClick();
        // Copied into a local that is never reassigned so the lambda below can capture it; screen
        // itself is reassigned later.
        Activity login = screen;
        // Either outcome ends the wait: a started screen means the sign-in went through, a toast
        // means the app reported a problem.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Intent home = shadowOf(login).getNextStartedActivity();
        screen = open(home);
        // Gives the home screen's own requests time to fill its views before they are printed.
        settle();
        print(screen);
    }

    private static void print(Activity screen) {
        System.out.println("== Screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped with all its children, so only what a user would
        // see gets printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so input boxes show their prompt; views with
            // neither print nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
