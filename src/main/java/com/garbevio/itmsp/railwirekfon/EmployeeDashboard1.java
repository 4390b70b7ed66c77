/*
 * Shows a field employee the tasks the server returns for them, lets them search the list, and
 * starts or stops the location service when a task is opened. onCreate reads the stored user's uid
 * and district, JSON_DATA_WEB_CALL fetches the task array with Volley, and
 * JSON_PARSE_DATA_AFTER_WEBCALL1 turns it into AllTask objects that AllTaskViewAdapter binds to
 * the ListView. Tapping a row asks START or STOP. START runs startStep1 → startStep2 → startStep3,
 * which check Play services, network and location permissions before MyMAPService is started once.
 * STOP stops the service, and either choice then opens EmployeeTaskCreation1 with the task's
 * fields as extras.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;
import Helper.SessionManager;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeDashboard1 extends AppCompatActivity {
    /**
     * Not read anywhere in the shown code; onBackPressed finishes at once without timing.
     */
    private long backPressedTime=0;
    public EditText editsearch;
    /**
     * These constants are the JSON keys read from each task object in
     * JSON_PARSE_DATA_AFTER_WEBCALL1; renaming one changes which server field is read.
     */
    public static final String kraRecId="id";
    public static final String kraParent_name="parent_name";
    public static final String kra_name="task_name";
    public static final String task_description="task_description";
    public static final String kra_start_date="planned_start";
    public static final String kra_end_date="planned_end";
    public static final String kra_assigned_date="task_assigned_date";
    public static final String kra_assigned_qty="assigned_quantity";
    public static final String kra_balance_qty="balance_qty";
    public static final String kra_actual_start="actual_start";
    public static final String kra_actual_end="actual_end";
    ListView list;
    /**
     * Holds the parsed tasks; the adapter keeps this same list object as AllTaskList, so filtering
     * clears and refills it in place.
     */
    List<AllTask> AllTask1;
    ProgressDialog mProgressBar;
    RequestQueue requestQueue;
    JsonArrayRequest jsonArrayRequest;
    AllTaskViewAdapter adapter;
    private static String TAG = EmployeeDashboard1.class.getSimpleName();
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    private SessionManager session;
    private SQLiteHandler db;
    /**
     * Passed to ActivityCompat.requestPermissions and compared in onRequestPermissionsResult; both
     * places must use the same value, 34.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Last "result" extra received from MyMAPService's broadcast; only the value "Failure"
     * triggers any action.
     */
    public String result;
    private Handler mHandler = new Handler();

    /**
     * Guards startStep3 so that MyMAPService is started at most once per activity instance, even
     * when several paths call startStep3; STOP also sets it.
     */
    private boolean mAlreadyStartedService = false;
    /** The id of the task whose START runs the location chain; startStep3 hands it to the service. */
    private String selectedTaskId;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that onCreate
     * registered.
     */
    private BroadcastReceiver resultReceiver;
    /**
     * Builds the screen, then either leaves for the login screen when offline, or loads tasks for
     * the stored user and listens for results from the location service.
     */
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employeedashboard1);

        mProgressBar = new ProgressDialog(EmployeeDashboard1.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The connectivity check happens before the list, database and receiver are set up; the
        // early return skips all of them.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // Without an active connection, the user is sent to the login screen and this activity
        // finishes.
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(EmployeeDashboard1.this, R.string.err_internet_check, Toast.LENGTH_LONG).show();
            Intent i = new Intent(EmployeeDashboard1.this, FirstLoginKFON.class);
            startActivity(i);
            finish();
            return;
        }

        AllTask1=new ArrayList<>();
        list=findViewById(R.id.listview1);

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        // session manager
        session = new SessionManager(getApplicationContext());

        // Fetching user details from sqlite
        HashMap<String, String> user = db.getUserDetails();
        // The "uid" and "district" values from the local user row become the two path segments of
        // the task-list request.
        String empid=user.get("uid");
        String district=user.get("district");
        JSON_DATA_WEB_CALL(empid,district);
        // The search field is looked up after the request is queued; Volley delivers the response
        // on the main thread later, so editsearch is set by the time onResponse uses it.
        editsearch=(EditText)findViewById(R.id.search);

        LocalBroadcastManager.getInstance(this).registerReceiver(
                resultReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        // A "Failure" result from the service reruns the whole start chain from
                        // the Play services check; any other value, or a missing extra, is
                        // ignored.
                        result=intent.getStringExtra("result");
                        if(result!=null)
                        {
                            if("Failure".equals(result))
                            {
                                Log.d(TAG,"result"+result);
                                startStep1();
                            }
                        }
                    }
                }, new IntentFilter(MyMAPService.ACTION_LOCATION_BROADCAST)
        );
    }
    /**
     * Runs when the activity is destroyed, including after the finish() calls in the row dialog.
     */
    @Override
    protected void onDestroy() {
        // The receiver and the request queue are released with the screen, so a finished
        // dashboard restarts nothing.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        // requestQueue is only created inside JSON_DATA_WEB_CALL, so it can still be null here.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
    /**
     * The default back handling already finishes the activity; finish() is called again
     * afterwards.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.logout_all,menu);
        return true;
    }
    /**
     * Notification and issue-request items open their screens on top of this one; the settings
     * item logs out and finishes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id ==R.id.notification)
        {
            Intent intent = new Intent(EmployeeDashboard1.this, KFONAllnotification.class);
            startActivity(intent);
        }
        else if(id ==R.id.issue_request)
        {
            Intent intent = new Intent(EmployeeDashboard1.this, EmployeeFieldIssueOnTaskList.class);
            startActivity(intent);
        }

        else if (id == R.id.action_settings)
        {
            logoutUser();
        }

        // The superclass also receives each item, including the home/up arrow that onCreate
        // enabled.
        return super.onOptionsItemSelected(item);
    }
    // logout
    public void logoutUser() {
        // Clears the login flag and deletes the local user rows. The next launch then has no uid
        // or district to read, and the login screen is shown.
        session.setLogin(false);

        db.deleteUsers();
        // Launching the login activity
        Intent intent = new Intent(EmployeeDashboard1.this, FirstLoginKFON.class);
        startActivity(intent);
        finish();
    }

    // JSON Web Call to get the data
    private void JSON_DATA_WEB_CALL(String empid,String district) {
        // The URL is the configured base plus the employee id and district as path segments, for
        // example base + "/E12/D3" for uid "E12" and district "D3".
        String jsonurl = AppConfig.URL_FE_SUBTASK_LIST + "/" + empid + "/" + district;

        jsonArrayRequest = new JsonArrayRequest(jsonurl,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                    // An empty array means the employee has no tasks, so the search box is made
                    // inert and transparent and no adapter is created.
                    if(response.length() == 0)
                    {

                        editsearch.setFocusable(false);
                        editsearch.setEnabled(false);
                        editsearch.setCursorVisible(false);
                        editsearch.setKeyListener(null);
                        editsearch.setBackgroundColor(Color.TRANSPARENT);
                    }
                    else
                    {
                        // The TextWatcher is only attached after the adapter exists, so
                        // afterTextChanged never calls filter on a null adapter.
                        JSON_PARSE_DATA_AFTER_WEBCALL1(response);

                        editsearch.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence arg0, int arg1,
                                                          int arg2, int arg3) {
                            }

                            @Override
                            public void afterTextChanged(Editable arg0) {
                                // When user changed the Text
                                String text = editsearch.getText().toString()
                                        .toLowerCase(Locale.getDefault());

                                // Each edit re-filters from the adapter's full copy, so deleting
                                // characters widens the list again.
                                adapter.filter(text);
                            }
                        });
                    }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a request failure only a toast is shown; the list stays empty and the
                        // search box stays enabled.
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                });

         // A new queue is created for each call and kept in the field so onDestroy can stop it.
         requestQueue = Volley.newRequestQueue( EmployeeDashboard1.this );
        requestQueue.add(jsonArrayRequest);


    }


    /**
     * Builds one AllTask per array element and installs a new adapter over the results.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){
        Log.d(TAG, "Array"+array);
        // Each element must carry all eleven keys; a missing key makes getString throw.
        for(int i = 0; i<array.length(); i++){
            AllTask task = new AllTask();
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                task.setKraRecId(json.getString(kraRecId));
                task.setKra_parentname(json.getString(kraParent_name));
                task.setKra_name(json.getString(kra_name));
                task.setKra_start_date(json.getString(kra_start_date));
                task.setKra_end_date(json.getString(kra_end_date));
                task.setKra_assigned_date(json.getString(kra_assigned_date));
                task.setTask_description(json.getString(task_description));
                task.setKra_assigned_qty(json.getString(kra_assigned_qty));
                task.setKra_balance_qty(json.getString(kra_balance_qty));
                task.setKra_actual_start(json.getString(kra_actual_start));
                task.setKra_actual_end(json.getString(kra_actual_end));

            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSONException the partly filled task is dropped and the loop goes on, so
                // one bad element does not hide the others.
                continue;
            }
            AllTask1.add(task);
        }
        // The adapter snapshots the list at this point as its unfiltered copy, so parsing must
        // finish before it is built.
        adapter = new AllTaskViewAdapter(EmployeeDashboard1.this,AllTask1);
        list.setAdapter(adapter);
    }
    /**
     * First step of the start chain: without Play services it stops here with a toast, after
     * isGooglePlayServicesAvailable has shown its own dialog if the problem can be fixed.
     */
    private void startStep1() {
        if (isGooglePlayServicesAvailable()) {
            startStep2(null);
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_google_playservice_available, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns false and shows the no-internet dialog when offline. Otherwise it dismisses the
     * given dialog (null when called from startStep1), starts the service if both location
     * permissions are held, or asks for them, and returns true.
     */
    private Boolean startStep2(DialogInterface dialog) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (!(activeNetwork != null && activeNetwork.isConnected())) {
            promptInternetConnect();
            return false;
        }
        if (dialog != null) {
            dialog.dismiss();
        }

        if (checkPermissions()) {
            startStep3();
        } else {
            requestPermissions();
        }
        return true;
    }
    /**
     * Shows a dialog whose Refresh button re-runs startStep2 with itself, so the dialog is only
     * dismissed once a connection exists.
     */
    private void promptInternetConnect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EmployeeDashboard1.this);
        builder.setTitle(R.string.title_alert_no_intenet);
        builder.setMessage(R.string.msg_alert_no_internet);

        String positiveText = getString(R.string.btn_label_refresh);
            builder.setPositiveButton(positiveText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // startStep2 has already started the service or requested permissions
                            // when it returns true; the checks below repeat that. The
                            // mAlreadyStartedService flag keeps a second startStep3 from starting
                            // another service.
                            if (startStep2(dialog)) {
                                if (checkPermissions()) {
                                    startStep3();
                                } else if (!checkPermissions()) {
                                    requestPermissions();
                                }
                            }
                        }
                    });

        builder.create().show();
    }

    /**
     * Last step of the chain: it starts MyMAPService with the selected task id and sets the flag.
     * That flag also makes the START handler finish this activity.
     */
    private void startStep3() {
        if (!mAlreadyStartedService) {
            Intent intent = new Intent(EmployeeDashboard1.this, MyMAPService.class);
            // The extra carries the id of the task that START was tapped on.
            intent.putExtra("task_id", selectedTaskId);
            startService(intent);
            mAlreadyStartedService = true;
        }
    }
    public boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Any status other than SUCCESS returns false; a dialog with request code 2404 is shown
        // only when the user can fix the problem.
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(this, status, 2404).show();
            }
            return false;
        }
        return true;
    }
    /**
     * Both fine and coarse location must be granted; either one missing returns false and leads to
     * a permission request.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionState1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED && permissionState1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both branches request the same two permissions with REQUEST_PERMISSIONS_REQUEST_CODE. The
     * first waits until the user taps OK on an indefinite snackbar.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale1 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean shouldProvideRationale2 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale1 || shouldProvideRationale2) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            showSnackbar(R.string.permission_rationale, android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request permission
                    ActivityCompat.requestPermissions(EmployeeDashboard1.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_PERMISSIONS_REQUEST_CODE);
                }
            });
        } else {
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(EmployeeDashboard1.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * The snackbar is indefinite, so it stays until its action is tapped or it is replaced.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId, View.OnClickListener listener) {
        Snackbar.make(
                findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener)
                .show();
    }

    /**
     * Only the answer to this activity's request code is handled. On a grant the chain resumes at
     * startStep3, so the network and Play services checks are not repeated.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the request was interrupted; nothing is started and no
            // snackbar is shown.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                Log.i(TAG, "Permission granted, updates requested, starting location updates");
                startStep3();
            } else {
                // Permission denied: offer a shortcut to the app settings screen.
                showSnackbar(R.string.permission_denied_explanation, R.string.settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(  Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The settings screen is opened for the package name written here,
                                // which must match the app's package for the right details page to
                                // appear.
                                Uri uri = Uri.fromParts("package", "com.garbevio.itmsp.railwirekfon", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }



    /**
     * Binds tasks to rows of the fe_task_list layout and filters them. AllTaskList is the shown,
     * mutable list; arraylist is the full copy taken at construction.
     */
    private class AllTaskViewAdapter extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * Same object as the activity's AllTask1, so filter changes what both see.
         */
        private List<AllTask> AllTaskList = null;
        /**
         * Unfiltered copy used as the source for every filter pass; later changes to AllTaskList
         * do not alter it.
         */
        private ArrayList<AllTask> arraylist;
        Context mContext;

        public AllTaskViewAdapter() {

        }

        /**
         * The context must be the activity, since getView opens AlertDialogs from the inflater's
         * context owner, EmployeeDashboard1.this.
         */
        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater =LayoutInflater.from( mContext );

            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Counts the currently filtered rows, not the full set.
         */
        @Override
        public int getCount() {
            return AllTaskList.size();
        }

        @Override
        public Object getItem(int position) {
            return AllTaskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; it is not stable across filtering.
            return position;
        }

        /**
         * Caches the four TextViews of a row so recycled views skip findViewById.
         */
        public class ViewHolder {
            TextView tvParentName;
            TextView tvKRAName;
            TextView tvKRAAssignedDate;
            TextView tvTaskDescription;
        }

        /**
         * Reuses convertView when the ListView supplies one and reads its ViewHolder from the tag;
         * otherwise inflates a row and stores a new holder in it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate( R.layout.fe_task_list, null);
                // Locate the TextViews in fe_task_list.xml

                holder.tvParentName = (TextView) convertView.findViewById(R.id.parent_taskname);
                holder.tvKRAName = (TextView) convertView.findViewById(R.id.tvKRAName);
                holder.tvKRAAssignedDate = (TextView) convertView.findViewById(R.id.tvKRAAssignedDate);
                holder.tvTaskDescription = (TextView) convertView.findViewById(R.id.tvTaskDescription);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // Set the results into TextViews

            holder.tvParentName.setText(AllTaskList.get(position).getKra_parentname());
            holder.tvKRAName.setText(AllTaskList.get(position).getKra_name());
            holder.tvKRAAssignedDate.setText(AllTaskList.get(position).getKra_assigned_date());
            // The click listener is replaced on every bind, so a recycled row always acts on the
            // task at its current position.
            holder.tvTaskDescription.setText(AllTaskList.get(position).getTask_description());
            // Listen for ListView Item Click
            convertView.setOnClickListener(new View.OnClickListener() {
                // The later setPositiveButton and setNegativeButton calls replace the ones with
                // null listeners, so the START and STOP handlers below are the ones that run.
                @Override
                public void onClick(View arg0) {
                    // Ask whether to start or stop the task, then open EmployeeTaskCreation1 with its data
                    new AlertDialog.Builder(EmployeeDashboard1.this)
                            .setIcon(R.mipmap.ic_launcher_round)
                            .setTitle("Task Action")
                            .setMessage("Are you sure you want to start or stop this task.?")
                            .setPositiveButton("START",null)
                            .setNegativeButton("STOP", null)
                            .setPositiveButton("START", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The location chain is started before this activity finishes.
                                    // Any permission prompt or dialog it opens belongs to this
                                    // activity, so it stays open until the service has started.
                                    selectedTaskId = AllTaskList.get(position).getKraRecId();
                                    // With network, Play services and permissions already in
                                    // place, the chain reaches startStep3 inside this call, and
                                    // the flag is true by the check below. Otherwise a dialog or
                                    // permission prompt is pending and the flag is still false.
                                    startStep1();
                                    Intent i = new Intent(EmployeeDashboard1.this, EmployeeTaskCreation1.class);
                                    i.putExtra("id", (AllTaskList.get(position).getKraRecId()));
                                    i.putExtra("parenttask_name", (AllTaskList.get(position).getKra_parentname()));
                                    i.putExtra("task_name", (AllTaskList.get(position).getKra_name()));
                                    i.putExtra("task_description", (AllTaskList.get(position).getTask_description()));
                                    i.putExtra("task_assigned_date", (AllTaskList.get(position).getKra_assigned_date()));
                                    i.putExtra("kra_assigned_qty", (AllTaskList.get(position).getKra_assigned_qty()));
                                    i.putExtra("kra_balance_qty", (AllTaskList.get(position).getKra_balance_qty()));

                                    // The task screen opens whether or not the service started;
                                    // only finishing this activity depends on it.
                                    startActivity(i);
                                    // finish() closes the dashboard once the service runs, so Back
                                    // from the next screen does not return here.
                                    if (mAlreadyStartedService) finish();
                                    // dismiss and cancel both close the dialog; when finish() ran
                                    // first the dialog is closed with the activity anyway.
                                    dialog.dismiss();
                                    dialog.cancel();

                                }
                            })
                            .setNegativeButton("STOP",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Setting the flag keeps any later startStep3 on this instance
                                    // from starting the service again.
                                    mAlreadyStartedService=true;
                                    // Stopping a service that is not running has no effect, so
                                    // STOP works on any task.
                                    stopService(new Intent(EmployeeDashboard1.this, MyMAPService.class));
                                    Intent i = new Intent(EmployeeDashboard1.this, EmployeeTaskCreation1.class);
                                    i.putExtra("id", (AllTaskList.get(position).getKraRecId()));
                                    i.putExtra("parenttask_name", (AllTaskList.get(position).getKra_parentname()));
                                    i.putExtra("task_name", (AllTaskList.get(position).getKra_name()));
                                    i.putExtra("task_description", (AllTaskList.get(position).getTask_description()));
                                    // Unlike START, the task_assigned_date extra here carries the
                                    // task's planned end date.
                                    i.putExtra("task_assigned_date", (AllTaskList.get(position).getKra_end_date()));
                                    i.putExtra("kra_assigned_qty", (AllTaskList.get(position).getKra_assigned_qty()));
                                    i.putExtra("kra_balance_qty", (AllTaskList.get(position).getKra_balance_qty()));
                                    startActivity(i);
                                    // STOP always finishes the dashboard, since it waits for no
                                    // permission or dialog.
                                    finish();
                                    dialog.dismiss();
                                    dialog.cancel();

                                }
                            })
                            .show();

                }
            });

            // The same view is returned each time so the ListView can recycle it.
            return convertView;
        }

        // Filters the list by task name, description or parent name
        public void filter(String charText) {
            // Lower-cases with the default locale, the same way the task fields are lower-cased
            // below, so matching ignores case.
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing first means each call rebuilds the shown list from arraylist instead of
            // narrowing the previous result.
            AllTaskList.clear();
            // An empty query restores every task in its original order.
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                for (AllTask task : arraylist) {

                    // Fields are tried in the order name, description, parent name; the else-if
                    // chain adds a task once even when several fields match, e.g. "fiber" in both
                    // name and description still yields one row.
                    if (task.getKra_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                    else if(task.getTask_description().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        AllTaskList.add(task);
                    }
                    else if(task.getKra_parentname().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        AllTaskList.add(task);
                    }

                }
            }
            // Redraws the ListView with the new contents of AllTaskList.
            notifyDataSetChanged();
        }
    }
    /**
     * Plain holder for the eleven string fields of one task, filled by the parser through its
     * setters and read by the adapter and the dialog handlers.
     */
    private class AllTask extends AllTaskViewAdapter
    {

        String kraRecId, kra_name,kra_start_date,kra_end_date,task_description,kra_assigned_date,kra_parentname,kra_assigned_qty,kra_balance_qty,kra_actual_start,kra_actual_end;

        /**
         * The argument order differs from the field declaration order: parent name comes second
         * and assigned date before description.
         */
        public AllTask(String kraRecId, String kra_parentname, String kra_name, String kra_start_date, String kra_end_date,String kra_assigned_date,String task_description,String kra_assigned_qty,String kra_balance_qty,String kra_actual_start,String kra_actual_end)
        {
            this.kraRecId = kraRecId;
            this.kra_parentname=kra_parentname;
            this.kra_name = kra_name;
            this.kra_start_date = kra_start_date;
            this.kra_end_date = kra_end_date;
            this.kra_assigned_date=kra_assigned_date;
            this.task_description=task_description;
            this.kra_assigned_qty=kra_assigned_qty;
            this.kra_balance_qty=kra_balance_qty;
            this.kra_actual_start=kra_actual_start;
            this.kra_actual_end=kra_actual_end;
        }

        /**
         * Used by the parser, which fills each field afterwards; fields not set stay null.
         */
        public AllTask()
        {

        }

        public String getKraRecId() {
            return kraRecId;
        }
        public void setKraRecId(String kraRecId) {
            this.kraRecId = kraRecId;
        }

        public String getKra_parentname() {
            return kra_parentname;
        }
        public void setKra_parentname(String kra_parentname) {
            this.kra_parentname = kra_parentname;
        }
        public String getKra_name() {
            return kra_name;
        }

        public void setKra_name(String kra_name) {
            this.kra_name = kra_name;
        }

        public String getKra_start_date() {
            return kra_start_date;
        }

        public void setKra_start_date(String kra_start_date) {
            this.kra_start_date = kra_start_date;
        }

        public String getKra_end_date() {
            return kra_end_date;
        }

        public void setKra_end_date(String kra_end_date) {
            this.kra_end_date = kra_end_date;
        }

        public String getKra_assigned_date() {
            return kra_assigned_date;
        }

        public void setKra_assigned_date(String kra_assigned_date) {
            this.kra_assigned_date = kra_assigned_date;
        }

        public String getTask_description() {
            return task_description;
        }

        public void setTask_description(String task_description) {
            this.task_description = task_description;
        }

        public String getKra_assigned_qty() {
            return kra_assigned_qty;
        }

        public void setKra_assigned_qty(String kra_assigned_qty) {
            this.kra_assigned_qty = kra_assigned_qty;
        }

        public String getKra_balance_qty() {
            return kra_balance_qty;
        }

        public void setKra_balance_qty(String kra_balance_qty) {
            this.kra_balance_qty = kra_balance_qty;
        }

        public String getKra_actual_start() {
            return kra_actual_start;
        }

        public void setKra_actual_start(String kra_actual_start) {
            this.kra_actual_start = kra_actual_start;
        }

        public String getKra_actual_end() {
            return kra_actual_end;
        }

        public void setKra_actual_end(String kra_actual_end) {
            this.kra_actual_end = kra_actual_end;
        }
    }
}
