/*
 * Drives the field engineer's update and request screens under Robolectric. Each test starts from
 * the home screen opened in the @Before method. It opens a list, taps a row (sometimes followed by
 * a dialog button) and opens the activity that tap started. It then saves through the save helper
 * and rereads a list or the server's tables to confirm what was stored. Dates are compared
 * relative to server.today, so the expected row texts hold whatever day the suite runs.
 */
package com.garbevio.itmsp.railwirekfon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The FE's update and request screens, each opened from its list as the FE anil, saving to the
 * server stand-in, and the list that reads the save.
 */
public class FeUpdatesTest extends AppTest {
    private FieldEngineerHome home;

    @Before
    public void signInFieldEngineer() {
        home = open(signIn("anil", "anil123"));
    }

    /**
     * Opens the list behind the home screen button with the given view id.
     */
    private Activity fromHome(int button) {
        return openFrom(home, button);
    }

    /** Types the value into the field, submits, and waits for the server's answer toast. */
    private static void save(Activity screen, int field, String value, String toast) {
        ((EditText) screen.findViewById(field)).setText(value);
        // Submitting sends the typed value. The wait below holds only once the latest toast equals
        // the expected text exactly, so a different answer, such as the failure toast, does not
        // satisfy it.
        screen.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String dialogMessage() {
        // Reads the text of the standard android.R.id.message view in the most recently shown
        // dialog, so a dialog must have been shown before this is called.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void subTaskUpdateFromStopIsRecordedAsAMovement() {
        Activity list = fromHome(R.id.btnPendingSubTasks);
        rows(list).get(0).performClick();
        // In this list the update screen starts only after the row's dialog is answered with its
        // negative button; the next line opens the activity that was started.
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        Activity update = open(shadowOf(list).getNextStartedActivity());
        assertEquals("Strand Ollur section", text(update.findViewById(R.id.tvTaskName)));
        assertEquals("Balance quantity: 250", text(update.findViewById(R.id.tvBalanceQty)));

        // Entering 30 against the shown balance of 250 is accepted, and the screen then moves on
        // to the employee dashboard.
        save(update, R.id.etWorkCompleted, "30", "Sub Task Updated Successfully.!");
        assertEquals(EmployeeDashboard1.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        List<String> movements = rowTexts(fromHome(R.id.btnPendingUpdates));
        // The new movement is the last row of the pending updates list, dated today and carrying
        // the 30 just entered.
        assertEquals("Aerial fibre Ollur to Puthur | " + server.today + " | 30 | In-Progress", movements.get(movements.size() - 1));
        // 180 is 400 less the earlier balance of 250, plus the 30 saved; the first sub task row
        // must now show 400 and 180 side by side.
        assertTrue(rowTexts(fromHome(R.id.btnPendingSubTasks)).get(0).contains("| 400 | 180 |"));
    }

    @Test
    public void subTaskUpdateOverTheBalanceIsRefused() {
        // Opens the update screen directly with id 5, not through the list; 29 is above that sub
        // task's balance, so the server answers with the failure toast.
        Intent intent = new Intent(home, EmployeeTaskCreation1.class).putExtra("id", "5");
        Activity update = open(intent);
        save(update, R.id.etWorkCompleted, "29", "Sub Task Update Failed.!");
        // On failure nothing is started and the screen stays open for another try.
        assertNull(shadowOf(update).getNextStartedActivity());
        assertFalse(update.isFinishing());
    }

    @Test
    public void taskUpdateFromTodaysTasksCompletesTheTask() {
        Activity list = fromHome(R.id.btnTodayTasks);
        // Row 1 of today's tasks starts the task detail screen straight away, with no dialog in
        // between.
        rows(list).get(1).performClick();
        Activity update = open(shadowOf(list).getNextStartedActivity());
        assertEquals(KfonTaskDetailView.class, update.getClass());
        assertEquals("Estimated quantity: 80", text(update.findViewById(R.id.tvEstimatedQty)));
        assertEquals("End: " + server.today.plusDays(4), text(update.findViewById(R.id.tvEndDate)));
        // Entering the full estimated quantity of 80 completes the task: the screen finishes and
        // the task appears in the completed list.
        save(update, R.id.etActualQty, "80", "Task Updated Successfully.!");
        assertTrue(update.isFinishing());
        // The completed row shows a start three days ago and an end in four days, with 80 in both
        // quantity columns and nothing after 'Status: '.
        assertTrue(rowTexts(fromHome(R.id.btnCompletedTasks)).contains("Pole erection Mannuthy | " + server.today.minusDays(3)
                + " | " + server.today.plusDays(4) + " | 80 | 80 | Status: "));
    }

    @Test
    public void todaysTasksRefuseCompletedAndUnmeasuredTasks() {
        Activity list = fromHome(R.id.btnTodayTasks);
        // Rows 2 and 3 are each refused with an explanatory dialog, and neither starts an
        // activity, so the started-activity queue is still empty at the end.
        rows(list).get(2).performClick();
        assertEquals("Task completed further update cannot be done.!", dialogMessage());
        rows(list).get(3).performClick();
        assertEquals("Total Quantity is empty you cannot update this task.!", dialogMessage());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void rejectedUpdateCorrectedGoesBackToReview() {
        Activity list = fromHome(R.id.btnRejectedUpdates);
        rows(list).get(1).performClick();
        // Answering the dialog with the positive button starts the correction screen for the
        // rejected update, which holds a work-completed value of 5.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        Activity correct = open(shadowOf(list).getNextStartedActivity());
        assertEquals(KfonPendingTaskmovementDetailedView.class, correct.getClass());
        assertEquals("Work completed: 5", text(correct.findViewById(R.id.tvWorkCompleted)));
        // Changing 5 to 8 saves the update, and the screen starts the pending movements list
        // instead of finishing.
        save(correct, R.id.etWorkCompleted, "8", "Update Saved Successfully.!");
        Activity pending = open(shadowOf(correct).getNextStartedActivity());
        assertEquals(KfonPendingtaskmomentList.class, pending.getClass());
        assertTrue(rowTexts(pending).contains("Pole erection Mannuthy | " + server.today + " | 8 | In-Progress"));
        // The corrected update leaves the rejected list, leaving one row there.
        assertEquals(1, rowTexts(fromHome(R.id.btnRejectedUpdates)).size());
    }

    @Test
    public void onHoldUpdateCorrectedLeavesTheOnHoldList() {
        Activity list = fromHome(R.id.btnOnHoldUpdates);
        rows(list).get(1).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        Activity correct = open(shadowOf(list).getNextStartedActivity());
        // The correction screen shows the row's ESRI mapping state before anything is saved.
        assertEquals("ESRI feature mapped", text(correct.findViewById(R.id.tvEsri)));
        save(correct, R.id.etWorkCompleted, "50", "Update Saved Successfully.!");
        Activity onHold = open(shadowOf(correct).getNextStartedActivity());
        assertEquals(EmployeeOnHoldSubtaskList.class, onHold.getClass());
        // After the save only one update stays on hold, and the corrected one reappears among
        // pending updates with today's date and 50.
        assertEquals(1, rowTexts(onHold).size());
        assertTrue(rowTexts(fromHome(R.id.btnPendingUpdates)).contains("Duct laying Chalakudy | " + server.today + " | 50 | In-Progress"));
    }

    @Test
    public void inspectionRequestShowsInTheRequestedList() {
        Activity list = fromHome(R.id.btnInspectionRequest);
        rows(list).get(0).performClick();
        Activity request = open(shadowOf(list).getNextStartedActivity());
        assertEquals("Aerial fibre Ollur to Puthur", text(request.findViewById(R.id.tvTaskName)));
        // Offering 150 sends the inspection request, and the screen finishes instead of starting
        // another.
        save(request, R.id.etOfferedQty, "150", "Inspection Requested Successfully.!");
        assertTrue(request.isFinishing());
        List<String> requested = rowTexts(fromHome(R.id.btnInspectionRequested));
        // The new request is expected at index 2 of the requested list, with a start eight days
        // ago, an end in two days and status Progress.
        assertEquals("Aerial fibre Ollur to Puthur | " + server.today.minusDays(8) + " | " + server.today.plusDays(2) + " | Progress",
                requested.get(2));
    }

    @Test
    public void materialRequestNeedsAQuantity() {
        Activity list = fromHome(R.id.btnMaterialRequest);
        rows(list).get(1).performClick();
        Activity request = open(shadowOf(list).getNextStartedActivity());
        assertEquals("Estimated quantity: 600", text(request.findViewById(R.id.tvEstimatedQty)));
        // An empty quantity is caught before any request: the toast is read at once without
        // waiting, and settle runs pending work before the check that no materialrequests table
        // exists.
        request.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter Quantity", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(server.tables.get("materialrequests"));
        save(request, R.id.etQuantity, "12", "Material Requested Successfully.!");
        // The stored quantity is the string "12" exactly as typed.
        assertEquals("12", server.tables.get("materialrequests").get(0).get("quantity"));
        assertTrue(request.isFinishing());
    }

    @Test
    public void ksebNotificationIsSentAndShown() {
        Activity list = fromHome(R.id.btnKsebLink);
        rows(list).get(0).performClick();
        // Confirming the row's dialog starts the notify screen, which shows the task's baseline
        // start of twelve days ago.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        Activity notify = open(shadowOf(list).getNextStartedActivity());
        assertEquals("Baseline start: " + server.today.minusDays(12), text(notify.findViewById(R.id.tvBaselineStart)));
        save(notify, R.id.etMessage, "Power shutdown needed on Sunday", "KSEB Notified Successfully.!");
        // After the save the notify screen starts the list again, and that list's first row now
        // ends with '| Notified'.
        Activity again = open(shadowOf(notify).getNextStartedActivity());
        assertTrue(rowTexts(again).get(0).endsWith("| Notified"));
        // The notifications screen is opened by an explicit intent, not from the home screen; its
        // first row combines the task name with the message typed above.
        List<String> notifications = rowTexts(open(new Intent(home, KFONAllnotification.class)));
        assertTrue(notifications.get(0).startsWith("KSEB notified for Aerial fibre Ollur to Puthur: Power shutdown needed on Sunday"));
    }
}
