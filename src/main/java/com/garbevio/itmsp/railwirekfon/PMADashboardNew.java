/*
 * Home screen with one button that opens PMAInspectionRequestedList and an options menu whose item
 * logs out. onCreate creates the database and session helpers that logoutUser uses, so it must run
 * before any logout.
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

/**
 * Home screen of an inspector (PMA), opened after login. It opens the district's inspection
 * requests.
 */
public class PMADashboardNew extends AppCompatActivity {
    private SQLiteHandler db;
    private SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pmadashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        findViewById(R.id.btnInspectionRequests).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PMADashboardNew.this, PMAInspectionRequestedList.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout, menu);
        // Returning true is what makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // In this menu the action_settings item is the logout entry.
        if (id == R.id.action_settings) {
            logoutUser();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the login flag and the stored user, then opens the login screen.
     */
    public void logoutUser() {
        // Both the login flag and the stored user row are cleared before the login screen starts,
        // so that screen finds no session; finish removes this dashboard so Back does not return
        // to it.
        session.setLogin(false);
        db.deleteUsers();
        Intent intent = new Intent(PMADashboardNew.this, FirstLoginKFON.class);
        startActivity(intent);
        finish();
    }
}
