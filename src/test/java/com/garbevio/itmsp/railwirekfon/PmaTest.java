/*
 * Tests the project manager's side of inspection requests. requestsOf signs in and opens the
 * inspection request list from the home screen, and that list holds only the signed-in user's
 * district. A decision made on one request is saved and then read back in both the manager's list
 * and the field engineer's requested list. signOut is called between sign-ins whenever a test
 * switches accounts.
 */
package com.garbevio.itmsp.railwirekfon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The PMA's inspection work: the district's requests and a decision on one. */
public class PmaTest extends AppTest {

    private Activity requestsOf(String user, String password) {
        // Signs in with the given account, opens its home screen and returns the inspection
        // request list opened from there.
        return openFrom(open(signIn(user, password)), R.id.btnInspectionRequests);
    }

    @Test
    public void listShowsOnlyTheDistrictsRequests() {
        // The first account's district has two requests in this order; after signing out, the
        // second account sees only the single request from its own district.
        assertEquals(Arrays.asList("Cable pulling Vadakkanchery | " + server.today.minusDays(28) + " | " + server.today.minusDays(9) + " | Completed",
                "Duct laying Chalakudy | " + server.today.minusDays(15) + " | " + server.today + " | Progress"),
                rowTexts(requestsOf("pradeep", "pma123")));
        signOut();
        assertEquals(Arrays.asList("Aerial fibre Kottiyam | " + server.today.minusDays(3) + " | " + server.today.plusDays(8) + " | Progress"),
                rowTexts(requestsOf("sunil", "pma456")));
    }

    @Test
    public void homeMenuHoldsOnlyLogout() {
        PMADashboardNew home = open(signIn("pradeep", "pma123"));
        // The menu is read from the toolbar, and its only item must lead back to the login screen.
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertEquals(1, menu.size());
        shadowOf(home).clickMenuItem(menu.getItem(0).getItemId());
        assertEquals(FirstLoginKFON.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void approvingAnFeRequestChangesTheStatusBothSee() {
        Activity list = requestsOf("pradeep", "pma123");
        rows(list).get(1).performClick();
        Activity details = open(shadowOf(list).getNextStartedActivity());
        // Row 1 offers 250. Choosing approve and submitting changes that request's status from
        // Progress to Completed in the list started afterwards.
        assertEquals("Offered quantity: 250", text(details.findViewById(R.id.tvOfferedQty)));
        details.findViewById(R.id.rbApprove).performClick();
        details.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> "Inspection Approved Successfully.!".equals(ShadowToast.getTextOfLatestToast()));
        List<String> pma = rowTexts(open(shadowOf(details).getNextStartedActivity()));
        assertEquals("Duct laying Chalakudy | " + server.today.minusDays(15) + " | " + server.today + " | Completed", pma.get(1));
        signOut();

        // Signing in as the field engineer shows identical text at index 1 of the requested list,
        // so both roles read the same stored status.
        List<String> fe = rowTexts(openFrom(open(signIn("anil", "anil123")), R.id.btnInspectionRequested));
        assertEquals(pma.get(1), fe.get(1));
    }

    @Test
    public void rejectionWithoutRemarksSendsNothing() {
        Activity list = requestsOf("pradeep", "pma123");
        rows(list).get(1).performClick();
        Activity details = open(shadowOf(list).getNextStartedActivity());
        // A rejection with empty remarks is stopped on the screen: the toast is immediate, the
        // screen stays open and the second inspection row keeps mq_status Progress.
        details.findViewById(R.id.rbReject).performClick();
        details.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter Remarks", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(details.isFinishing());
        assertEquals("Progress", server.tables.get("inspections").get(1).get("mq_status"));
    }
}
