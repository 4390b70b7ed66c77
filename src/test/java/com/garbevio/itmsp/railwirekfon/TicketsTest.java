/*
 * Covers the field engineer's notifications and issue tickets. The @Before method opens the field
 * engineer home, and menu items from it lead to the notification list and the ticket task list.
 * raise fills and submits the ticket creation screen once its subject spinner has items. The
 * history list it leads to is read back to check the new rows, and an empty comment is shown to
 * leave the tickets table at three rows.
 */
package com.garbevio.itmsp.railwirekfon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TicketsTest extends AppTest {

    /**
     * Opened before every test; each menu click below starts from this instance.
     */
    private FieldEngineerHome home;

    @Before
    public void signInFieldEngineer() {
        home = open(signIn("anil", "anil123"));
    }

    @Test
    public void notificationsFromTheMenuShowOnlyTheUsersNotifications() {
        shadowOf(home).clickMenuItem(R.id.notification);
        // Only two notifications belong to this user: a sub task assignment dated today, then an
        // inspection approval.
        List<String> rows = rowTexts(open(shadowOf(home).getNextStartedActivity()));
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("Sub task Strand Puthur section assigned to you | " + server.today));
        assertTrue(rows.get(1).startsWith("Inspection of Cable pulling north approved"));
    }

    /** Fills in the creation screen once its spinners have loaded and submits it. */
    private Intent raise(Intent creation, String comments) {
        EmployeeFieldIssueCreation screen = open(creation);
        Spinner subject = (Spinner) screen.findViewById(R.id.spSubject);
        // Waits until the subject spinner has an adapter with at least one item before filling in
        // and submitting the form.
        waitUntil(() -> subject.getAdapter() != null && subject.getAdapter().getCount() > 0);
        ((EditText) screen.findViewById(R.id.etComments)).setText(comments);
        screen.findViewById(R.id.btnSubmit).performClick();
        // The started activity is taken right after the click, so the caller can see where the
        // screen navigates once the ticket is raised.
        Intent next = nextStarted(screen);
        assertEquals("Ticket Raised Successfully.!", ShadowToast.getTextOfLatestToast());
        return next;
    }

    @Test
    public void ticketsWithAndWithoutTaskShowInHistory() {
        shadowOf(home).clickMenuItem(R.id.issue_request);
        EmployeeFieldIssueOnTaskList tasks = open(shadowOf(home).getNextStartedActivity());
        rows(tasks).get(1).performClick();
        // Row 1's intent carries the task name in the "taskname" extra, and that name reappears in
        // the history row for the ticket.
        Intent forTask = shadowOf(tasks).getNextStartedActivity();
        assertEquals("Strand Puthur section", forTask.getStringExtra("taskname"));
        raise(forTask, "Strand damaged by a truck");

        // The create ticket button starts the same creation screen without a task; after raising,
        // that screen starts the ticket history list.
        tasks.findViewById(R.id.btnCreateTicket).performClick();
        Intent history = raise(shadowOf(tasks).getNextStartedActivity(), "Need a ladder");
        assertEquals(EmployeeFieldIssueTicketList.class.getName(), history.getComponent().getClassName());

        List<String> rows = rowTexts(open(history));
        // The history lists the newest ticket first: ticket 5 without a task, then ticket 4 tied
        // to the task. Each row is passed as the assertion message so a failure prints it.
        assertEquals(4, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("5 \\| Need a ladder \\| " + server.today + " \\| In-Progress"));
        assertTrue(rows.get(1), rows.get(1).startsWith("4 | Task | :  | Strand Puthur section | Strand damaged by a truck"));
    }

    @Test
    public void emptyCommentSendsNothing() {
        // Opens the creation screen with empty task extras, as for a ticket not tied to a task.
        Intent creation = new Intent(RuntimeEnvironment.getApplication(), EmployeeFieldIssueCreation.class)
                .putExtra("task_id", "").putExtra("taskname", "").putExtra("estimated_qty", "");
        EmployeeFieldIssueCreation screen = open(creation);
        Spinner subject = (Spinner) screen.findViewById(R.id.spSubject);
        waitUntil(() -> subject.getAdapter() != null && subject.getAdapter().getCount() > 0);
        // Submitting with no comment is refused on the screen: nothing is started, the screen
        // stays open and the tickets table keeps its three rows.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter Comments", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertEquals(3, server.tables.get("tickets").size());
    }
}
