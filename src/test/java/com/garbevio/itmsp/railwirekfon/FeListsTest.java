/*
 * Tests every list the field engineer opens from the home screen, each against the rows seeded
 * into the local TaskServer. Most tests go through check, which signs in, opens one list, compares
 * the first text of each row and then types a query and compares the narrowed rows. Other tests
 * cover a row missing a key, a server that has stopped, an empty list, Back, and the colours and
 * visibility of status labels, including on a reused row view. Queries are typed in lower case
 * against capitalised names, so the searches ignore case.
 */
package com.garbevio.itmsp.railwirekfon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Each FE list, opened from FieldEngineerHome as the signed-in FE anil: its rows from the server
 * stand-in, and its search box narrowing them.
 */
public class FeListsTest extends AppTest {

    /**
     * Signs in again each time and opens a new home from that intent, so each list starts from a
     * fresh screen.
     */
    private Activity fromHome(String user, String password, int button) {
        return openFrom(open(signIn(user, password)), button);
    }

    /**
     * Opens the screen from the home and checks that it lists the rows (by their first text), then
     * that typing the query leaves just the filtered ones.
     */
    private Activity check(int button, List<String> rows, String query, String... filtered) {
        Activity screen = fromHome("anil", "anil123", button);
        // Compares the first shown text of every row, in order; duplicates count, as in the
        // sub-task list where one name appears twice.
        assertEquals(rows, column(screen, 0));
        ((EditText) screen.findViewById(R.id.search)).setText(query);
        // A row can pass the filter on a text other than its first one: "strand" keeps rows named
        // "Aerial fibre", so the search also looks at other fields.
        assertEquals(Arrays.asList(filtered), column(screen, 0));
        return screen;
    }

    @Test
    public void subTasks() {
        check(R.id.btnSubTasks, Arrays.asList("Aerial fibre Ollur to Puthur", "Aerial fibre Ollur to Puthur", "Splicing Kuttanellur POP",
                "Duct laying Chalakudy", "Pole erection Mannuthy", "Aerial fibre Kodakara", "Cable pulling Vadakkanchery",
                "Pole erection Mannuthy", "Pole erection Kodungallur", "Duct laying Kodakara"),
                "strand", "Aerial fibre Ollur to Puthur", "Aerial fibre Ollur to Puthur", "Aerial fibre Kodakara");
    }

    @Test
    public void assignedToday() {
        // "more" matches no shown name, yet keeps "Pole erection lot B", which again shows the
        // search reaching fields beyond the name.
        check(R.id.btnAssignedToday, Arrays.asList("Strand Puthur section", "Pole erection lot B"), "more", "Pole erection lot B");
    }

    @Test
    public void pendingToday() {
        check(R.id.btnPendingToday, Arrays.asList("Strand Ollur section", "Strand Puthur section", "Pole erection lot A", "Pole erection lot B"),
                "ollur", "Strand Ollur section", "Strand Puthur section");
    }

    @Test
    public void progressToday() {
        check(R.id.btnProgressToday, Arrays.asList("Pole erection lot A", "Pole erection lot B"), "more", "Pole erection lot B");
    }

    @Test
    public void completedToday() {
        check(R.id.btnCompletedToday, Arrays.asList("Duct Chalakudy east", "Poles Kodungallur"), "duct", "Duct Chalakudy east");
    }

    @Test
    public void pendingSubTasks() {
        check(R.id.btnPendingSubTasks, Arrays.asList("Strand Ollur section", "Strand Puthur section", "Splice closures",
                "Pole erection lot A", "Strand Kodakara", "Pole erection lot B", "Duct Kodakara"),
                "kodakara", "Strand Kodakara", "Duct Kodakara");
    }

    @Test
    public void completedSubTasks() {
        check(R.id.btnCompletedSubTasks, Arrays.asList("Duct Chalakudy east", "Cable pulling north", "Poles Kodungallur"),
                "cable", "Cable pulling north");
    }

    @Test
    public void updatesMade() {
        check(R.id.btnUpdatesMade, Arrays.asList("Aerial fibre Ollur to Puthur", "Splicing Kuttanellur POP"), "splice", "Splicing Kuttanellur POP");
    }

    @Test
    public void pendingUpdates() {
        check(R.id.btnPendingUpdates, Arrays.asList("Aerial fibre Ollur to Puthur", "Splicing Kuttanellur POP"), "aerial", "Aerial fibre Ollur to Puthur");
    }

    @Test
    public void approvedUpdates() {
        check(R.id.btnApprovedUpdates, Arrays.asList("Aerial fibre Ollur to Puthur", "Pole erection Kodungallur"), "pole", "Pole erection Kodungallur");
    }

    @Test
    public void rejectedUpdates() {
        check(R.id.btnRejectedUpdates, Arrays.asList("Splicing Kuttanellur POP", "Pole erection Mannuthy"), "mannuthy", "Pole erection Mannuthy");
    }

    @Test
    public void onHoldUpdates() {
        check(R.id.btnOnHoldUpdates, Arrays.asList("Pole erection Mannuthy", "Duct laying Chalakudy"), "duct", "Duct laying Chalakudy");
    }

    @Test
    public void inspectionRequest() {
        Activity screen = check(R.id.btnInspectionRequest, Arrays.asList("Aerial fibre Ollur to Puthur", "Splicing Kuttanellur POP", "Duct laying Chalakudy",
                "Pole erection Mannuthy", "Cable pulling Vadakkanchery", "Pole erection Mannuthy", "Pole erection Kodungallur"),
                "mannuthy", "Pole erection Mannuthy", "Pole erection Mannuthy");
        // These sub tasks are still in progress.
        assertEquals(Arrays.asList("Not Ready for Inspection", "Not Ready for Inspection"), column(screen, 3));
    }

    @Test
    public void inspectionRequested() {
        check(R.id.btnInspectionRequested, Arrays.asList("Cable pulling Vadakkanchery", "Duct laying Chalakudy"), "duct", "Duct laying Chalakudy");
    }

    @Test
    public void materialRequest() {
        check(R.id.btnMaterialRequest, Arrays.asList("Strand Kodakara", "Duct Kodakara"), "strand", "Strand Kodakara");
    }

    @Test
    public void materialIssue() {
        check(R.id.btnMaterialIssue, Arrays.asList("Aerial fibre Kodakara", "Duct laying Kodakara"), "duct", "Duct laying Kodakara");
    }

    @Test
    public void ksebLinkRowsShowTheirBaselineDates() {
        Activity screen = check(R.id.btnKsebLink, Arrays.asList("Aerial fibre Ollur to Puthur", "Splicing Kuttanellur POP", "Cable pulling Vadakkanchery"),
                "aerial", "Aerial fibre Ollur to Puthur");
        String row = rowTexts(screen).get(0);
        // Each row shows the name, two dates around today, two baseline dates and a status, all
        // worked out from server.today: ten days back and ahead, then twelve back and eight ahead.
        assertEquals("Aerial fibre Ollur to Puthur | " + server.today.minusDays(10) + " | " + server.today.plusDays(10) + " | "
                + server.today.minusDays(12) + " | " + server.today.plusDays(8) + " | Pending", row);
    }

    @Test
    public void newTasks() {
        check(R.id.btnNewTasks, Arrays.asList("Aerial fibre Ollur to Puthur", "Pole erection Mannuthy", "Duct laying Chalakudy",
                "Route survey Guruvayur", "Pole erection Kodungallur"), "pole", "Pole erection Mannuthy", "Pole erection Kodungallur");
    }

    @Test
    public void upcomingTasks() {
        check(R.id.btnUpcomingTasks, Arrays.asList("OLT installation Irinjalakuda", "Aerial fibre Kodakara", "Duct laying Kodakara"),
                "kodakara", "Aerial fibre Kodakara", "Duct laying Kodakara");
    }

    @Test
    public void completedTasks() {
        check(R.id.btnCompletedTasks, Arrays.asList("Duct laying Chalakudy", "Cable pulling Vadakkanchery", "Pole erection Kodungallur"),
                "cable", "Cable pulling Vadakkanchery");
    }

    @Test
    public void pendingTasks() {
        check(R.id.btnPendingTasks, Arrays.asList("Aerial fibre Ollur to Puthur", "Pole erection Mannuthy", "Splicing Kuttanellur POP",
                "Route survey Guruvayur", "Splicing Mala POP"), "splicing", "Splicing Kuttanellur POP", "Splicing Mala POP");
    }

    @Test
    public void delayedTasks() {
        check(R.id.btnDelayedTasks, Arrays.asList("Splicing Kuttanellur POP", "Splicing Mala POP"), "mala", "Splicing Mala POP");
    }

    @Test
    public void todayTasks() {
        check(R.id.btnTodayTasks, Arrays.asList("Aerial fibre Ollur to Puthur", "Pole erection Mannuthy", "Duct laying Chalakudy",
                "Route survey Guruvayur", "Pole erection Kodungallur"), "survey", "Route survey Guruvayur");
    }

    @Test
    public void todayCompleted() {
        check(R.id.btnTodayCompleted, Arrays.asList("Duct laying Chalakudy", "Pole erection Kodungallur"), "duct", "Duct laying Chalakudy");
    }

    /** The month lists get this month from the home; the rows near a month's edge vary with the day. */
    @Test
    public void monthTotal() {
        // The month lists depend on the current day, so this test checks membership, not a fixed
        // row order.
        Activity screen = fromHome("anil", "anil123", R.id.btnMonthTotal);
        List<String> rows = rowTexts(screen);
        // The bars around the name mean the sub task sits between other texts, not first in the
        // row; rows.toString() becomes the failure message so the actual rows show when it fails.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains("| Strand Ollur section |")));
        assertFalse(rows.toString(), rows.stream().anyMatch(r -> r.contains("Kodakara")));
        ((EditText) screen.findViewById(R.id.search)).setText("backbone");
        // Here the sub-task name is the third text (column 2), and the query matches a field that
        // none of these names contain.
        assertEquals(Arrays.asList("Strand Ollur section", "Strand Puthur section", "Pole erection lot A", "Pole erection lot B",
                "Poles Kodungallur"), column(screen, 2));
    }

    @Test
    public void monthCompleted() {
        Activity screen = fromHome("anil", "anil123", R.id.btnMonthCompleted);
        assertTrue(rowTexts(screen).get(0).startsWith("Duct laying Chalakudy | Thrissur Access Ring | Duct Chalakudy east"));
        ((EditText) screen.findViewById(R.id.search)).setText("backbone");
        assertEquals(Arrays.asList("Poles Kodungallur"), column(screen, 2));
    }

    @Test
    public void rowMissingAKeyIsLeftOut() throws Exception {
        // Only this URL is pointed at a one-off server; the second object lacks esri_ft, so the
        // screen must drop it and show only "Aerial fibre".
        answer("URL_FE_SUBTASK_APPROVED_MOVEMENT_LIST", "["
                + "{\"id\":\"1\",\"taskid\":\"T1\",\"taskname\":\"Aerial fibre\",\"task_date\":\"2026-12-01\",\"workcompleted\":\"40\",\"status\":\"1\",\"esri_ft\":\"\"},"
                + "{\"id\":\"2\",\"taskid\":\"T2\",\"taskname\":\"Pole erection\",\"task_date\":\"2026-12-02\",\"workcompleted\":\"10\",\"status\":\"1\"}]");
        Activity screen = fromHome("anil", "anil123", R.id.btnApprovedUpdates);
        assertEquals(Arrays.asList("Aerial fibre"), column(screen, 0));
    }

    @Test
    public void failedLoadShowsANetworkError() {
        Intent home = signIn("anil", "anil123");
        // The server stops after sign-in, so each list load fails and must report a network error
        // toast.
        server.stop();
        for (int button : new int[]{R.id.btnUpcomingTasks, R.id.btnMaterialRequest}) {
            // Reset each pass so the wait cannot be satisfied by the toast of the previous screen.
            ShadowToast.reset();
            openFrom(open(home), button);
            waitUntil(() -> "Network Error.!".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void emptyListDisablesSearch() {
        // This engineer has no completed sub tasks: the search box ends up disabled with no key
        // listener, and the list gets no adapter.
        Activity screen = fromHome("beena", "beena123", R.id.btnCompletedSubTasks);
        EditText search = (EditText) screen.findViewById(R.id.search);
        waitUntil(() -> !search.isEnabled());
        assertEquals(null, search.getKeyListener());
        assertEquals(null, ((ListView) screen.findViewById(R.id.listview1)).getAdapter());
    }

    @Test
    public void backGoesToTheHome() {
        Activity screen = fromHome("anil", "anil123", R.id.btnCompletedTasks);
        screen.onBackPressed();
        // Back starts the home screen and closes the list instead of just returning to the
        // previous screen.
        assertEquals(FieldEngineerHome.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static TextView status(View row) {
        return (TextView) row.findViewById(R.id.taskstatus);
    }

    @Test
    public void taskStatusColoursAndHides() {
        List<View> rows = rows(fromHome("anil", "anil123", R.id.btnNewTasks));
        assertEquals(Color.BLUE, status(rows.get(0)).getCurrentTextColor());
        // A row with no status hides both the label and its taskstatus_view with GONE, so neither
        // keeps space.
        assertEquals(View.GONE, status(rows.get(1)).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.taskstatus_view).getVisibility());
        assertEquals(Color.GREEN, status(rows.get(2)).getCurrentTextColor());
    }

    @Test
    public void pendingTaskRowReusedForInProgressShowsItsStatus() {
        Activity screen = fromHome("anil", "anil123", R.id.btnPendingTasks);
        rows(screen);
        ListView list = (ListView) screen.findViewById(R.id.listview1);
        // Position 1 is built first and has its status hidden; that same view is then reused for
        // position 0.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, status(row).getVisibility());
        row = list.getAdapter().getView(0, row, list);
        // The reused row must be made visible again, showing that the adapter sets visibility on
        // every bind and not only when the row hides.
        assertEquals(View.VISIBLE, status(row).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.taskstatus_view).getVisibility());
        assertEquals("In-Progress", status(row).getText().toString());
    }

    @Test
    public void movementStatusesAndFeatureMark() {
        List<View> pending = rows(fromHome("anil", "anil123", R.id.btnPendingUpdates));
        assertEquals(Color.BLUE, status(pending.get(0)).getCurrentTextColor());
        // The company view marks a feature: INVISIBLE keeps its space on the first pending row,
        // while the second row shows it.
        assertEquals(View.INVISIBLE, pending.get(0).findViewById(R.id.company).getVisibility());
        assertEquals(View.VISIBLE, pending.get(1).findViewById(R.id.company).getVisibility());
        List<View> rejected = rows(fromHome("anil", "anil123", R.id.btnRejectedUpdates));
        assertEquals(Color.RED, status(rejected.get(0)).getCurrentTextColor());
        List<View> onHold = rows(fromHome("anil", "anil123", R.id.btnOnHoldUpdates));
        assertEquals("On-Hold", status(onHold.get(0)).getText().toString());
        // Each movement status has its own colour: pending blue, rejected red, on hold magenta
        // with the text "On-Hold".
        assertEquals(Color.MAGENTA, status(onHold.get(0)).getCurrentTextColor());
    }
}
