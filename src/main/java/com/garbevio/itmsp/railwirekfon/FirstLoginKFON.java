/*
 * Signs a user in and routes them to the dashboard for their role. onCreate first checks the saved
 * session and stored role and starts FieldEngineerHome, PMADashboardNew or DCDashboardNew for FE,
 * PMA or DC. Otherwise both the password field's keyboard action and the login button lead to
 * attemptLogin. attemptLogin runs UserLoginTask, which posts the credentials as a form body on a
 * background thread and returns the reply text or a marker word. onPostExecute splits a good reply
 * on "-", saves the session and user row, and opens the matching dashboard. Failures clear the
 * stored login and show a toast.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;
import Helper.SessionManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;

public class FirstLoginKFON extends AppCompatActivity {
    ProgressDialog mProgressBar;
    // LogCat tag
    private static String TAG = FirstLoginKFON.class.getSimpleName();
    public String username;
    /**
     * uid and role are filled from the stored user row in onCreate. onCreate uses local variables
     * for username and district instead of these fields.
     */
    public String uid;
    public String role;
    public String district;
    private SQLiteHandler db;
    private SessionManager session;
    private EditText mUsernameView;
    private EditText mPasswordView;
    private TextView tvForgotPass;
    Intent myIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login_kfon_new);
        mProgressBar = new ProgressDialog(this);

        // SQLite database handler
        db = new SQLiteHandler(getApplicationContext());
        // session manager
        session = new SessionManager(getApplicationContext());

        // Fetching stored user details from SQLite
        HashMap<String, String> user = db.getUserDetails();
        String name = user.get("name");
        String user_email = user.get("email");
        uid = user.get("uid");
        role = user.get("role");
        String district = user.get("district");
        String username = user.get("user");

        // The login flag is checked together with each role in turn, so a logged-in user whose
        // role matches none of FE, PMA or DC stays on the form. finish() does not end onCreate, so
        // the views below are still wired before the activity closes.
        if (session.isLoggedIn() && role.equals("FE")) {
            Intent intent = new Intent(FirstLoginKFON.this, FieldEngineerHome.class);
            startActivity(intent);
            finish();
        }
        else if (session.isLoggedIn() && role.equals("PMA")) {
            Intent intent = new Intent(FirstLoginKFON.this, PMADashboardNew.class);
            startActivity(intent);
            finish();
        }
        else if (session.isLoggedIn() && role.equals("DC")) {
            Intent intent = new Intent(FirstLoginKFON.this, DCDashboardNew.class);
            startActivity(intent);
            finish();
        }

        mUsernameView = (EditText) findViewById(R.id.username);
        mPasswordView = (EditText) findViewById(R.id.password);
        // The keyboard action on the password field also submits. An action id equal to
        // R.id.cirLoginButton, or IME_NULL (sent for the Enter key), calls attemptLogin and
        // consumes the event.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.cirLoginButton || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        Button btnLogin = (Button) findViewById(R.id.cirLoginButton);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    private long backPressedTime = 0;

    @Override
    public void onBackPressed() {
        // Back clears the login flag and the stored user rows before the default handling closes
        // the screen.
        logoutUser();
        super.onBackPressed();
    }

    /**
     * Unlike EmployeeTaskCreatedList.logoutUser, this only clears state and starts no activity. It
     * is also used after a failed login reply.
     */
    public void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
    }

    private void attemptLogin() {
        // Reset errors.
        mUsernameView.setError(null);
        mPasswordView.setError(null);
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Both fields must be non-empty. Whitespace-only input passes this check and is sent as
        // typed.
        if (!username.isEmpty() && !password.isEmpty()) {
            mProgressBar.hide();
            // A new task is created for each attempt, since an AsyncTask instance can execute only
            // once.
            UserLoginTask mAuthTask = new UserLoginTask();
            mAuthTask.execute(username, password);
        } else {
            Toast.makeText(getApplicationContext(), "Please Enter login credentials", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Overload with no arguments. It stops the service held in myIntent, if one is set, and then
     * clears the field.
     */
    private void stopService(){
        if (myIntent != null) {
            Log.d(TAG, "Services Stopped");
            stopService(myIntent);
        }
        myIntent = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs the login POST off the main thread. doInBackground returns the raw reply body or one of
     * the markers exception and unsuccessful, and onPostExecute acts on it on the main thread.
     */
    private class UserLoginTask extends AsyncTask<String, String, String> {

        /**
         * Held as fields so that the catch and finally blocks can disconnect the same connection.
         */
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected String doInBackground(String... args) {

            try {
                url = new URL(AppConfig.URL_FIRSTLOGIN);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // onPostExecute does not test for this marker. It contains no "-", so it counts as
                // one token and falls into the Login Failed branch.
                return "exception";
            }

            try {
                // Setup HttpURLConnection to send and receive data
                conn = (HttpURLConnection) url.openConnection();
                // POST with input and output both enabled and caching off. setDoOutput must be set
                // before getOutputStream is called.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                // Build the form-encoded request body
                Uri.Builder uri = new Uri.Builder()
                        .appendQueryParameter("username", args[0])
                        .appendQueryParameter("password", args[1]);
                // Uri.Builder percent-encodes each value, so username "a b" and password "p&q"
                // become username=a%20b&password=p%26q.
                String query = uri.build().getEncodedQuery();

                // Open connection for sending data
                OutputStream os = conn.getOutputStream();
                // The body is written as UTF-8 and flushed before the streams are closed.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);

                writer.flush();
                writer.close();
                os.close();
                conn.connect();

            } catch (IOException e) {
                e.printStackTrace();
                // On failure the connection is released and the caller gets unsuccessful, which
                // shows Network Error.
                conn.disconnect();
                return "unsuccessful";
            }

            try {

                // Any status other than 200, such as 201 or 500, also returns unsuccessful.
                int response_code = conn.getResponseCode();
                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {

                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    // No charset is given, so the platform default is used, which is UTF-8 on
                    // Android.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // readLine drops line breaks, so a multi-line reply is joined into one string
                    // before it is tokenized.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    // Pass data to onPostExecute method
                    return (result.toString());

                } else {

                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "unsuccessful";

            } finally {
                // Runs after both the body return and the error returns of this block, so the
                // connection is released once the response has been requested.
                conn.disconnect();
            }


        }

        @Override
        protected void onPostExecute(String result) {

            // unsuccessful covers both transport failures and non-200 statuses. It clears any
            // stored login and shows Network Error.
            Log.d(TAG, "Result:" + result);

            //this method will be running on UI thread
            if (result.equalsIgnoreCase("unsuccessful")) {
                logoutUser();
                mProgressBar.hide();
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
            } else if (result.equalsIgnoreCase("Failure") || new StringTokenizer(result, "-").countTokens() < 7) {
                // This branch covers an explicit Failure reply and any reply with fewer than seven
                // "-" fields. StringTokenizer skips empty tokens, so "a--b" counts 2.
                logoutUser();
                mProgressBar.hide();
                Toast.makeText(getApplicationContext(), "Login Failed.!", Toast.LENGTH_LONG).show();
            } else {
                // A successful reply is expected as seven fields separated by "-", in this order:
                // status, user id, name, email, role, district, username. A reply with fewer
                // fields fails above. A "-" inside any value, such as a hyphenated email address,
                // shifts every later field.
                StringTokenizer stringTokenizer = new StringTokenizer(result, "-");
                String status = stringTokenizer.nextToken();
                String Fk_userid = stringTokenizer.nextToken();
                String User_name = stringTokenizer.nextToken();
                String User_email = stringTokenizer.nextToken();
                String role = stringTokenizer.nextToken();
                String district = stringTokenizer.nextToken();
                // Any tokens after the seventh are ignored.
                String user_name = stringTokenizer.nextToken();

                // The role is matched case-insensitively, so fe also leads to FieldEngineerHome.
                // Any other role saves nothing, starts no activity and shows no toast.
                if (!status.isEmpty() && role.equalsIgnoreCase("FE")) {
                    mProgressBar.hide();
                    // set user session
                    session.setLogin(true);
                    // Inserting row in users table
                    db.addUser(User_name, User_email, Fk_userid, role, district, user_name);
                    Intent intent = new Intent(FirstLoginKFON.this, FieldEngineerHome.class);
                    // NEW_TASK together with CLEAR_TASK removes this login screen and everything
                    // below it from the back stack, so back from the dashboard does not return
                    // here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else if (!status.isEmpty() && role.equalsIgnoreCase("PMA")) {
                    mProgressBar.hide();
                    // set user session
                    session.setLogin(true);
                    // Inserting row in users table
                    db.addUser(User_name, User_email, Fk_userid, role, district, user_name);
                    Intent intent = new Intent(FirstLoginKFON.this, PMADashboardNew.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else if (!status.isEmpty() && role.equalsIgnoreCase("DC")) {
                    mProgressBar.hide();
                    // set user session
                    session.setLogin(true);
                    // Inserting row in users table
                    db.addUser(User_name, User_email, Fk_userid, role, district, user_name);
                    Intent intent = new Intent(FirstLoginKFON.this, DCDashboardNew.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }
    }
}
