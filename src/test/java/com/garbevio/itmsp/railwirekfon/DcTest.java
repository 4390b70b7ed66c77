/*
 * Tests the district coordinator's dashboard, the district task list, sub task creation and the
 * incomplete list, signing in through the login screen and comparing rows with the data seeded
 * into the local TaskServer. Dates are built from server.today, so the expected rows do not depend
 * on the day the tests run. The longest test chains three users: a coordinator creates a sub task,
 * a field engineer updates it, and the coordinator then sees the update. It signs out between
 * users because the session stays stored.
 */
package com.garbevio.itmsp.railwirekfon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The district coordinator's screens, from DCDashboardNew, against the server stand-in. */
public class DcTest extends AppTest {

    /**
     * Setting the text also fires the screen's text watchers, so typing into a search box filters
     * the list at once.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void dashboardListsWhatThisDcCreated() {
        DCDashboardNew dashboard = open(signIn("latha", "dc456"));
        // A coordinator with a single seeded sub task sees only that row, dated three days before
        // the server's today.
        assertEquals(List.of("Strand Kottiyam | Ravi Shankar | " + server.today.minusDays(3)), rowTexts(dashboard));
        signOut();
        dashboard = open(signIn("devika", "dc123"));
        assertEquals(11, rowTexts(dashboard).size());
        type(dashboard, R.id.search, "strand");
        // The lower-case query "strand" matches names starting "Strand", so the search ignores
        // case; 3 of the 11 rows remain.
        assertEquals(List.of("Strand Ollur section", "Strand Puthur section", "Strand Kodakara"), column(dashboard, 0));
    }

    /** Creates a sub task from the district task list; returns the creation screen. */
    private Activity createSubTask(DCDashboardNew dashboard, String name, String quantity) {
        Activity tasks = openFrom(dashboard, R.id.fml1);
        // Checked first so a change in the seed order fails here rather than creating the sub task
        // on the wrong task.
        assertEquals("Pole erection Kunnamkulam", column(tasks, 0).get(8));
        rows(tasks).get(8).performClick();
        Activity create = open(shadowOf(tasks).getNextStartedActivity());
        assertEquals("Task ID: TSR1009", text(create.findViewById(R.id.tvTaskId)));
        Spinner fe = (Spinner) create.findViewById(R.id.spFieldEngineer);
        // The engineer spinner is filled by a server answer, so the test waits for its two entries
        // and then picks index 1.
        waitUntil(() -> fe.getAdapter() != null && fe.getAdapter().getCount() == 2);
        fe.setSelection(1);
        type(create, R.id.etSubTaskName, name);
        type(create, R.id.etQuantity, quantity);
        // LocalDate.toString gives the yyyy-MM-dd form, three days after the server's today.
        type(create, R.id.etPlannedEnd, server.today.plusDays(3).toString());
        create.findViewById(R.id.btnSubmit).performClick();
        return create;
    }

    @Test
    public void subTaskCreatedForAnFeIsUpdatedAndTheDcSeesTheUpdate() {
        DCDashboardNew dashboard = open(signIn("devika", "dc123"));
        Activity create = createSubTask(dashboard, "Poles Kunnamkulam lot B", "20");
        // A finishing creation screen shows that the server accepted the sub task.
        waitUntil(() -> "Sub Task Created Successfully.!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(create.isFinishing());
        signOut();

        FieldEngineerHome home = open(signIn("beena", "beena123"));
        Activity list = openFrom(home, R.id.btnPendingSubTasks);
        // The new sub task is the second row of the engineer's pending list.
        assertEquals("Poles Kunnamkulam lot B", column(list, 0).get(1));
        rows(list).get(1).performClick();
        // Here the negative dialog button opens the update screen instead of starting tracking.
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        Activity update = open(shadowOf(list).getNextStartedActivity());
        type(update, R.id.etWorkCompleted, "6");
        update.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> "Sub Task Updated Successfully.!".equals(ShadowToast.getTextOfLatestToast()));
        signOut();

        dashboard = open(signIn("devika", "dc123"));
        List<String> created = rowTexts(dashboard);
        // The newest sub task comes last, dated today since it was just created.
        assertEquals("Poles Kunnamkulam lot B | Beena Thomas | " + server.today, created.get(created.size() - 1));
        rows(dashboard).get(created.size() - 1).performClick();
        Activity updates = open(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(List.of("Poles Kunnamkulam lot B | " + server.today), rowTexts(updates));
        rows(updates).get(0).performClick();
        Activity details = open(shadowOf(updates).getNextStartedActivity());
        assertEquals("Task ID: TSR1009", text(details.findViewById(R.id.tvTaskId)));
        // Id 13 follows the 12 seeded sub tasks that emptyNameSendsNothing counts.
        assertEquals("Sub task ID: 13", text(details.findViewById(R.id.tvSubTaskId)));
    }

    @Test
    public void incompleteListLeavesOutCompletedSubTasks() {
        DCDashboardNew dashboard = open(signIn("devika", "dc123"));
        Activity incomplete = openFrom(dashboard, R.id.incompletebtn);
        assertEquals(List.of("Strand Ollur section", "Strand Puthur section", "Splice closures", "Pole erection lot A",
                "Strand Kodakara", "Poles Kunnamkulam lot", "Pole erection lot B", "Duct Kodakara"), column(incomplete, 0));
        type(incomplete, R.id.search, "lot");
        assertEquals(List.of("Pole erection lot A", "Poles Kunnamkulam lot", "Pole erection lot B"), column(incomplete, 0));
        rows(incomplete).get(0).performClick();
        // The first filtered row passes the sub task id "5" to the next screen.
        assertEquals("5", shadowOf(incomplete).getNextStartedActivity().getStringExtra("task_id"));
    }

    @Test
    public void emptyNameSendsNothing() {
        DCDashboardNew dashboard = open(signIn("devika", "dc123"));
        Activity create = createSubTask(dashboard, "", "20");
        assertEquals("Please Enter Sub Task Name and Quantity", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(create.isFinishing());
        // The table still holds its 12 seeded rows, so nothing was posted.
        assertEquals(12, server.tables.get("subtasks").size());
    }
}
