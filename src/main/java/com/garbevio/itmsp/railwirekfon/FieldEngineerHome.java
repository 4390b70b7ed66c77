/*
 * Wires each home button to a screen by position: onCreate walks BUTTONS and gives every button a
 * listener that starts the screen at the same index of SCREENS. For the two month lists it also
 * adds the current year-month. The options menu opens the notifications or the field issue list,
 * or stops the map service and logs out. The SQLite handler and the session are created in
 * onCreate and are used only by logoutUser, so logout relies on onCreate having run.
 */
package com.garbevio.itmsp.railwirekfon;

import Helper.SQLiteHandler;
import Helper.SessionManager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Home screen of a field engineer (FE), opened after login. Each button opens one of the FE's
 * lists.
 */
public class FieldEngineerHome extends AppCompatActivity {
    /** The home's buttons and, at the same index, the screen each one opens. */
    private static final int[] BUTTONS = {
            R.id.btnSubTasks,
            R.id.btnAssignedToday,
            R.id.btnPendingToday,
            R.id.btnProgressToday,
            R.id.btnCompletedToday,
            R.id.btnPendingSubTasks,
            R.id.btnCompletedSubTasks,
            R.id.btnUpdatesMade,
            R.id.btnPendingUpdates,
            R.id.btnApprovedUpdates,
            R.id.btnRejectedUpdates,
            R.id.btnOnHoldUpdates,
            R.id.btnInspectionRequest,
            R.id.btnInspectionRequested,
            R.id.btnMaterialRequest,
            R.id.btnMaterialIssue,
            R.id.btnKsebLink,
            R.id.btnNewTasks,
            R.id.btnUpcomingTasks,
            R.id.btnCompletedTasks,
            R.id.btnPendingTasks,
            R.id.btnDelayedTasks,
            R.id.btnTodayTasks,
            R.id.btnTodayCompleted,
            R.id.btnMonthTotal,
            R.id.btnMonthCompleted};
    /**
     * Must hold one entry per button, in the same order as BUTTONS. The loop in onCreate reads
     * SCREENS[i] for every index of BUTTONS, so a shorter array throws
     * ArrayIndexOutOfBoundsException and a reordered one sends buttons to the wrong screens.
     */
    private static final Class<?>[] SCREENS = {
            EmployeeDashboard1.class,
            EmployeeDashboardAssignedToday.class,
            EmployeeDashboardPendingToday.class,
            EmployeeDashboardProgressToday.class,
            EmployeeDashboardCompletedToday.class,
            EmployeeDashboardPending.class,
            EmployeeDashboardCompleted.class,
            EmployeeTaskCreatedList.class,
            KfonPendingtaskmomentList.class,
            EmployeeDashboardApprovedtaskmomentList.class,
            EmployeeRejectedSubtaskList.class,
            EmployeeOnHoldSubtaskList.class,
            InspectionRequestList.class,
            InspectionRequestedList.class,
            MaterialRequest.class,
            MaterialIssueList.class,
            LinkDetailsKSEBNotification.class,
            KFONNewTasks.class,
            KFONPendingTasks.class,
            KFONCompletedTasks.class,
            KfonPendingallTaskList.class,
            KfonTaskDelayedAllList.class,
            KfonTotalTaskslist.class,
            KfonTodayTotalCompleted.class,
            KfonTaskMonthTotalList.class,
            KfonTaskMonthCompletedList.class};

    private SQLiteHandler db;
    private SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id in BUTTONS: findViewById returns null for a missing
        // one, and the setOnClickListener call in the loop then throws.
        setContentView(R.layout.fieldengineerhome);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, which is where the menu built in onCreateOptionsMenu
        // is shown.
        setSupportActionBar(toolbar);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        for (int i = 0; i < BUTTONS.length; i++) {
            // Copied into a final local so each anonymous listener keeps its own screen; the loop
            // counter itself can't be captured.
            final Class<?> screen = SCREENS[i];
            findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FieldEngineerHome.this, screen);
                    // The month lists ask the server for one month, given as year-month.
                    if (screen == KfonTaskMonthTotalList.class || screen == KfonTaskMonthCompletedList.class) {
                        // Formatted when the button is tapped, not when the home opens, so a home
                        // left open past a month's end sends the new month. Locale.US keeps the
                        // digits ASCII, and the pattern gives four digits, a dash and two digits,
                        // so the third month is written "03".
                        intent.putExtra("month_year", new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date()));
                    }
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the notification, issue_request and action_settings items of this menu are handled
        // below; returning true lets the menu show.
        getMenuInflater().inflate(R.menu.logout_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.notification) {
            startActivity(new Intent(FieldEngineerHome.this, KFONAllnotification.class));
        } else if (id == R.id.issue_request) {
            startActivity(new Intent(FieldEngineerHome.this, EmployeeFieldIssueOnTaskList.class));
        } else if (id == R.id.action_settings) {
            // The map service is stopped here before logging out; logoutUser itself does not stop
            // it.
            stopService(new Intent(this, MyMAPService.class));
            logoutUser();
        }
        // The superclass result is returned for every item, whether it was handled above or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the login flag and the stored user, then opens the login screen.
     */
    public void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        Intent intent = new Intent(FieldEngineerHome.this, FirstLoginKFON.class);
        startActivity(intent);
        // Finishing the home removes it from the back stack, so Back from the login screen does
        // not return to it.
        finish();
    }
}
