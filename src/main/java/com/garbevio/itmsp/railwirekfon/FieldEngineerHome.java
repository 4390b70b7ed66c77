package com.garbevio.itmsp.railwirekfon;

import Helper.SQLiteHandler;
import Helper.SessionManager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Home screen of a field engineer (FE), opened after login.
 */
public class FieldEngineerHome extends AppCompatActivity {
    private SQLiteHandler db;
    private SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fieldengineerhome);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            logoutUser();
        }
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
        finish();
    }
}
