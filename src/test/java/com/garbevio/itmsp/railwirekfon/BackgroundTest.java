/*
 * Tests the location service, the notification service and the broadcast receivers, each started
 * from what sets them off in the app: a dialog button, a failed server answer, a boot or a
 * connectivity broadcast. Robolectric does not run started services by itself, so each test takes
 * the recorded start intent and builds the service from it. Results are checked through the
 * shadows of the application, the notification and alarm managers and the toasts, and through the
 * rows the local TaskServer stored.
 */
package com.garbevio.itmsp.railwirekfon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import Helper.SQLiteHandler;
import playservices.DevicePlayServices;

/** The background parts, each from its real trigger. */
public class BackgroundTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver from listenForResults with the "result" extra of each local broadcast
     * the location service sends.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Must be called before the service starts, or early broadcasts are missed; only broadcasts
     * sent through LocalBroadcastManager reach it.
     */
    private void listenForResults() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra("result"));
            }
        }, new IntentFilter(MyMAPService.ACTION_LOCATION_BROADCAST));
    }

    /**
     * Signs in as the seeded FE and opens a new sub-task list each call, so a second call gives a
     * fresh dashboard.
     */
    private EmployeeDashboard1 subTasks() {
        return openFrom(open(signIn("anil", "anil123")), R.id.btnSubTasks);
    }

    /**
     * Feeds one GPS fix to the shadow location manager, which hands it to the listeners registered
     * at that moment; the time is set to now so the fix is current.
     */
    private static void simulateLocation(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    @Test
    public void startTracksTheLocationAndStopEndsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        listenForResults();
        EmployeeDashboard1 dashboard = subTasks();
        rows(dashboard).get(0).performClick();
        // The positive button of the row's dialog starts tracking for that sub task.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        String taskId = shadowOf(dashboard).getNextStartedActivity().getStringExtra("id");
        // With both location permissions already granted, the dashboard closes at once after
        // starting the service.
        assertTrue(dashboard.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyMAPService.class.getName(), started.getComponent().getClassName());
        // Built from the recorded intent so the service gets the same extras; startCommand(0, 1)
        // means no flags and start id 1.
        ServiceController<MyMAPService> service = Robolectric.buildService(MyMAPService.class, started).create().startCommand(0, 1);

        simulateLocation(10.4733, 76.2311);
        // The service broadcasts "Success" only after the server accepted the point, so the table
        // can be read right after.
        waitUntil(() -> results.contains("Success"));
        Map<String, String> point = server.tables.get("coordinates").get(0);
        assertEquals("101", point.get("uid"));
        assertEquals("10.4733", point.get("latitude"));
        assertEquals(taskId, point.get("task_id"));
        // One fix must give exactly one stored row.
        assertEquals(1, server.tables.get("coordinates").size());

        dashboard = subTasks();
        rows(dashboard).get(0).performClick();
        // The negative button of the same dialog stops the service.
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MyMAPService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // After destroy the listener is gone; settle leaves time for any late request, and the
        // table must still hold the single first row.
        service.destroy();
        simulateLocation(10.48, 76.24);
        settle();
        assertEquals(1, server.tables.get("coordinates").size());
    }

    @Test
    public void startWithoutPermissionWaitsForTheAnswer() {
        Intent home = signIn("anil", "anil123");
        // Both list screens are checked, as each must handle the permission answer itself.
        for (int button : new int[]{R.id.btnSubTasks, R.id.btnPendingSubTasks}) {
            Activity dashboard = openFrom(open(home), button);
            rows(dashboard).get(0).performClick();
            tapDialog(DialogInterface.BUTTON_POSITIVE);
            String taskId = shadowOf(dashboard).getNextStartedActivity().getStringExtra("id");
            // Without permission no service starts before the user answers.
            assertNull(shadowOf(app).getNextStartedService());
            // The screen that asked stays to take the answer.
            assertFalse(dashboard.isFinishing());
            ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // The answer is delivered by calling the callback directly, since no system dialog
            // runs in this test.
            dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertEquals(taskId, shadowOf(app).getNextStartedService().getStringExtra("task_id"));
            // Denied again so the next loop pass starts without permission and asks once more.
            shadowOf(app).denyPermissions(asked.requestedPermissions);
        }
    }

    /**
     * The stored user has uid 999, which the server's seed data does not contain, so saving a
     * point fails and the service broadcasts "Failure".
     */
    @Test
    public void serverFailureIsBroadcastAndRestartsTheChecks() {
        // A stored user that the server does not know.
        new SQLiteHandler(app).addUser("Former Engineer", "former@kfon.example", "999", "FE", "Thrissur", "former");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        listenForResults();
        // A closed dashboard restarts nothing; the open one does.
        Robolectric.buildActivity(EmployeeDashboard1.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(EmployeeDashboard1.class).setup();
        Robolectric.buildService(MyMAPService.class, new Intent(app, MyMAPService.class).putExtra("task_id", "id"))
                .create().startCommand(0, 1);
        simulateLocation(10.5, 76.2);
        waitUntil(() -> results.contains("Failure"));
        assertEquals(MyMAPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Exactly one restart is recorded after the failure, showing that the destroyed dashboard
        // started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutPlayServicesStartStartsNothing() {
        // The availability flag is static and shared by every test, so finally sets it back even
        // when an assertion fails.
        DevicePlayServices.setAvailable(false);
        try {
            EmployeeDashboard1 dashboard = subTasks();
            rows(dashboard).get(0).performClick();
            tapDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals(app.getString(R.string.no_google_playservice_available), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedService());
            // Without Play services no service starts, but the tap still opens the creation
            // screen.
            assertEquals(EmployeeTaskCreation1.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        } finally {
            DevicePlayServices.setAvailable(true);
        }
    }

    @Test
    public void bootShowsOneNotificationPerNewServerNotification() {
        signIn("anil", "anil123");
        // The boot receiver shows a toast and starts the notification service, which is then built
        // from that intent by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Booting Completed", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlaramMyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AlaramMyService.class, started).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(nm).size() > 0);
        settle();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // The seed data holds one notification that is new for this user, so exactly one is shown;
        // tapping it opens the notification list.
        assertEquals(1, shown.size());
        assertEquals("Sub task Strand Puthur section assigned to you", shadowOf(shown.get(0)).getContentText().toString());
        assertEquals(KFONAllnotification.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The service also schedules an alarm for its next run.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // A second run finds nothing new.
        Robolectric.buildService(AlaramMyService.class, started).create().startCommand(0, 2);
        settle();
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void connectivityLossShowsAToast() {
        // EXTRA_NO_CONNECTIVITY set to true makes the broadcast report a lost connection.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Internet Connection Lost", ShadowToast.getTextOfLatestToast());
    }
}
