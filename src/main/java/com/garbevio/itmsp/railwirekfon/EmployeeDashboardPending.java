/*
 * Shows the signed-in user's pending subtasks, fetched from a server as a JSON array, in a
 * searchable list. onCreate reads the user's uid and district from the local SQLite store and
 * queues one Volley request. On success JSON_PARSE_DATA_AFTER_WEBCALL1 turns each element into an
 * AllTask, the adapter binds them, and a text watcher on the search box calls adapter.filter.
 * Tapping a row offers START or STOP. START runs startStep1, startStep2 and startStep3 (Play
 * services, network, location permissions) to start MyMAPService with selectedTaskId, then opens
 * EmployeeTaskCreation1 with the task's details. STOP stops the service. mAlreadyStartedService is
 * shared by both buttons and startStep3, and onRequestPermissionsResult resumes the chain at
 * startStep3 once permission is granted.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;
import Helper.SessionManager;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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

/**
 * The task list, adapter, request queue and service flag belong to this instance, so each new
 * visit to the screen rebuilds them in onCreate and starts with the flag false.
 */
public class EmployeeDashboardPending extends AppCompatActivity {

    ListView list;
    AllTaskViewAdapter adapter;
    public EditText editsearch;
    /**
     * The adapter keeps this same list object as its shown list, so the adapter's filter clears
     * and refills this list in place.
     */
    List<AllTask> AllTask1;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    JsonArrayRequest jsonArrayRequest;
    /**
     * A new queue is made on each web call, and onDestroy stops it.
     */
    RequestQueue requestQueue;

    // Session Manager Class
    private SessionManager session;

    // SQLite database handler
    private SQLiteHandler db;

    /**
     * The same code is passed to both requestPermissions calls and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private static String TAG = EmployeeDashboardPending.class.getSimpleName();
    /**
     * startStep3 sets this to true after startService, and STOP sets it back to false. START
     * finishes the activity only while it is true, and startStep3 does nothing while it is true.
     */
    private boolean mAlreadyStartedService = false;
    /** The id of the task whose START runs the location chain; startStep3 hands it to the service. */
    private String selectedTaskId;
    private Handler mHandler = new Handler();

    /**
     * JSON keys read from each element of the server's array. A key missing from an element makes
     * getString throw, and the parser then skips that whole element.
     */
    public static final String kraRecId = "id";
    public static final String kraParent_name = "parent_name";
    public static final String kra_name = "task_name";
    public static final String kra_start_date = "planned_start";
    public static final String kra_end_date = "planned_end";
    public static final String kra_assigned_date = "task_assigned_date";
    public static final String task_description = "task_description";
    public static final String kra_assigned_qty = "assigned_quantity";
    public static final String kra_completed_qty = "completed_qty";
    public static final String kra_balance_qty="balance_qty";
    public static final String kra_workcompleted="workcompleted";
    public static final String kra_subtaskstatus="status";
    public static final String kra_actual_end="actual_end";
    public static final String kra_actual_start="actual_start";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The toolbar is set up before the connectivity check, so it is in place even when the
        // check sends the user to the login screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employeedashboard1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Without a connection the login screen is started and onCreate returns, so no request is
        // sent.
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(this, R.string.err_internet_check, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, FirstLoginKFON.class);
            startActivity(intent);
            finish();
            return;
        }
        // The list is created only after the connectivity check passes, so it stays null on the
        // early-return path.
        AllTask1 = new ArrayList<AllTask>();
        list = (ListView) findViewById(R.id.listview1);
        db = new SQLiteHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());
        // If the uid or district key is absent, get returns null, and string concatenation then
        // puts the text null into that URL segment.
        HashMap<String, String> user = db.getUserDetails();
        String uid = user.get("uid");
        // The district value is sent as the second path segment of the request URL.
        String taskDistrict = user.get("district");

        //getting json data from server

        JSON_DATA_WEB_CALL(uid, taskDistrict);

        editsearch = (EditText) findViewById(R.id.search);

    }

    /**
     * requestQueue is still null when onCreate returned early for lack of a connection, hence the
     * null check before stop.
     */
    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }



    @Override
    public void onBackPressed() {

        // Finishes this screen directly, without calling the superclass.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each branch only starts a screen or logs out. Every item, handled or not, still goes on
        // to the superclass, whose result is returned.
        int id = item.getItemId();
        if (id == R.id.notification) {
            Intent intent = new Intent(getApplicationContext(), KFONAllnotification.class);
            startActivity(intent);
        }else if(id == R.id.issue_request){
            Intent intent= new Intent(getApplicationContext(),EmployeeFieldIssueOnTaskList.class);
            startActivity(intent);
        }
        else if (id == R.id.action_settings) {
            // The location service is stopped before the login data is cleared, so it does not
            // keep running after logout.
            stopService(new Intent(this, MyMAPService.class));

            logoutUser();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the user out: clears the login flag and the stored user data,
     * then opens the login screen.
     */
    public void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(EmployeeDashboardPending.this, FirstLoginKFON.class);
        // finish removes this screen from the back stack, so Back from the login screen does not
        // return here.
        startActivity(intent);
        finish();
    }


    /**
     * Builds the request URL as base, '/', uid, '/', district. For example a base ending in
     * "/list", uid "17" and district "5" give ".../list/17/5". A JsonArrayRequest made with only a
     * URL and two listeners sends a GET.
     */
    private void JSON_DATA_WEB_CALL(String uid, String district) {

        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_FE_SUBTASK_PENDING_LIST + '/' + uid + '/' + district,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {

                        // With an empty array no adapter is made and no watcher is attached, so
                        // the disabled search box can never call filter on the null adapter.
                        if(array.length() == 0) {
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }else {
                            // Parsing runs before the watcher is attached, so adapter is set by
                            // the time afterTextChanged can call it.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);
                            // Capture Text in EditText
                            editsearch.addTextChangedListener(new TextWatcher() {
                                public void afterTextChanged(Editable s) {
                                    // The text is lowercased here, and filter lowercases it again.
                                    // The second pass gives the same string.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }

                                public void beforeTextChanged(CharSequence s, int start,
                                                              int count, int after) {
                                }

                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Failures show a network error. The list stays empty, and the search box
                    // stays editable but has no watcher.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

                    }
                });

        // The request is added only after the queue exists. Volley starts a new queue's worker
        // threads when it is created, so the request is sent straight away.
        requestQueue = Volley.newRequestQueue(EmployeeDashboardPending.this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Builds one AllTask per array element, in array order. If any of the fourteen reads throws,
     * continue skips the add, so no half-filled task reaches the list. For example, three elements
     * where the second lacks "actual_end" leave AllTask1 with two tasks.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {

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
                task.setKra_completed_qty(json.getString(kra_completed_qty));
                task.setKra_balance_qty(json.getString(kra_balance_qty));
                task.setKra_workcompleted(json.getString(kra_workcompleted));
                task.setKrasubtaskstatus(json.getString(kra_subtaskstatus));
                task.setKra_actual_start(json.getString(kra_actual_start));
                task.setKra_actual_end(json.getString(kra_actual_end));


            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            AllTask1.add(task);
        }

        // The adapter is made once, after the loop. Its constructor copies AllTask1 into a
        // snapshot that filter later restores from.
        adapter = new AllTaskViewAdapter(EmployeeDashboardPending.this, AllTask1);


        list.setAdapter(adapter);
    }

    /**
     * Binds AllTask rows to the list. AllTaskList is the list shown and changed by filter, and
     * arraylist is the full copy taken at construction.
     */
    private class AllTaskViewAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater inflater;
        private List<AllTask> AllTaskList = null;
        /**
         * This list is filled once by the constructor and only read afterwards, so filtering never
         * loses tasks.
         */
        private ArrayList<AllTask> arraylist;

        /**
         * Leaves every field null. AllTask's constructors reach it through the implicit super()
         * call.
         */
        public AllTaskViewAdapter() {

        }

        public AllTaskViewAdapter(Context context,
                                  List<AllTask> allTaskList) {
            mContext = context;
            this.AllTaskList = allTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(allTaskList);
        }

        /**
         * Caches the row's TextViews in the view's tag, so a recycled row skips the findViewById
         * lookups.
         */
        public class ViewHolder {
            TextView tvKRAName;
            TextView tvParentName;
            TextView tvKRAAssignedDate;
            TextView tvTaskDescription;
            TextView tvsubTaskplannedstart;
            TextView tvSubtaskplannedend;
            TextView tvsubtaskAssignedqty;
            TextView tvsubtaskCompletedqty;
            TextView tvsubtsakstatus;
            TextView tvsubtaskactualstart;
            TextView tvsubtaskactualend;


        }

        @Override
        public int getCount() {
            // Counts the current, possibly filtered, list, so the ListView shows only matching
            // rows.
            return AllTaskList.size();
        }

        @Override
        public Object getItem(int position) {
            return AllTaskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the id, so ids change when the filter changes.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A null view means no row is free to recycle, so one is inflated and its holder is
            // stored in the tag. Otherwise the stored holder is read back.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.kfon_task_list_details, null);

                holder.tvKRAName = (TextView) view.findViewById(R.id.tvKRAName);
                holder.tvKRAAssignedDate = (TextView) view
                        .findViewById(R.id.tvKRAAssignedDate);
                holder.tvTaskDescription = (TextView) view.findViewById(R.id.tvTaskDescription);
                holder.tvsubTaskplannedstart = (TextView) view.findViewById(R.id.start_date_display);
                holder.tvSubtaskplannedend = (TextView) view.findViewById(R.id.end_date_display);
                holder.tvsubtaskAssignedqty = (TextView) view.findViewById(R.id.total_qty_display);
                holder.tvsubtaskCompletedqty = (TextView) view.findViewById(R.id.completed_qty_display);
                holder.tvsubtsakstatus = (TextView) view.findViewById(R.id.taskstatus);
                holder.tvsubtaskactualstart = (TextView) view.findViewById(R.id.actual_start_date_display);
                holder.tvsubtaskactualend = (TextView) view.findViewById(R.id.actual_end_date_display);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Set the results into TextViews
            holder.tvKRAName.setText(AllTaskList.get(position).getKra_name());
            // The view found by the tvKRAAssignedDate id is given the parent task name.
            holder.tvKRAAssignedDate.setText(AllTaskList.get(position).getKra_parentname());
            holder.tvTaskDescription.setText(AllTaskList.get(position).getTask_description());
            holder.tvsubTaskplannedstart.setText(AllTaskList.get(position).getKra_start_date());
            holder.tvSubtaskplannedend.setText(AllTaskList.get(position).getKra_end_date());
            holder.tvsubtaskAssignedqty.setText(AllTaskList.get(position).getKra_assigned_qty());
            holder.tvsubtaskCompletedqty.setText(AllTaskList.get(position).getKra_completed_qty());
            // Blue text is set only for the exact status string "Progress", compared with case.
            // Any other status goes through the else branch, in the row's plain text colour.
            if(AllTaskList.get(position).getKrasubtaskstatus().equals("Progress")) {
                holder.tvsubtsakstatus.setText(AllTaskList.get(position).getKrasubtaskstatus());
                holder.tvsubtsakstatus.setTextColor(Color.BLUE);
            }else{
                holder.tvsubtsakstatus.setText(AllTaskList.get(position).getKrasubtaskstatus());
                // Setting the colour in both branches matters for recycled rows: a row that last
                // showed "Progress" would otherwise stay blue. The completed-quantity view's
                // colours are reused because that view is never recoloured.
                holder.tvsubtsakstatus.setTextColor(holder.tvsubtaskCompletedqty.getTextColors());
            }

            // The exact string "0001-01-01" is shown as "Nil". Any other value, including an empty
            // string, is shown as received.
            if(AllTaskList.get(position).getKra_actual_start().equals("0001-01-01")){
                holder.tvsubtaskactualstart.setText("Nil");

            }else{
                holder.tvsubtaskactualstart.setText(AllTaskList.get(position).getKra_actual_start());

            }
            if(AllTaskList.get(position).getKra_actual_end().equals("0001-01-01")){
                holder.tvsubtaskactualend.setText("Nil");
            }else{
                holder.tvsubtaskactualend.setText(AllTaskList.get(position).getKra_actual_end());
            }

            // Listen for ListView Item Click
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Ask whether to start or stop the selected task

                    new AlertDialog.Builder(EmployeeDashboardPending.this)
                            .setIcon(R.mipmap.ic_launcher_round)
                            .setTitle("Task Action")
                            .setMessage("Are you sure you want to start or stop this task.?")
                            .setPositiveButton("START", null)
                            .setNegativeButton("STOP", null)
                            .setPositiveButton("START", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This location start-up chain runs first. It may show dialogs
                                    // or a permission request on this activity, which is then
                                    // finished a few lines below only once the service runs.
                                    selectedTaskId = AllTaskList.get(position).getKraRecId();
                                    // startStep1 returns without waiting for dialogs or permission
                                    // answers. The flag below is true only if the service started
                                    // right away, that is with Play services present, a network up
                                    // and both permissions already held.
                                    startStep1();
                                    // The seven extras here use the same keys and values as the
                                    // STOP branch, so EmployeeTaskCreation1 gets the same data
                                    // either way.
                                    Intent intent = new Intent(EmployeeDashboardPending.this, EmployeeTaskCreation1.class);
                                    // Pass the selected task's details
                                    intent.putExtra("id",
                                            (AllTaskList.get(position).getKraRecId()));
                                    intent.putExtra("parenttask_name",
                                            (AllTaskList.get(position).getKra_parentname()));
                                    intent.putExtra("task_name",
                                            (AllTaskList.get(position).getKra_name()));
                                    intent.putExtra("task_description",
                                            (AllTaskList.get(position).getTask_description()));
                                    intent.putExtra("task_assigned_date",
                                            (AllTaskList.get(position).getKra_assigned_date()));
                                    intent.putExtra("kra_assigned_qty",
                                            (AllTaskList.get(position).getKra_assigned_qty()));
                                    intent.putExtra("kra_balance_qty",
                                            (AllTaskList.get(position).getKra_balance_qty()));

                                    // Open
                                    startActivity(intent);
                                    // When the service did not start yet, this screen stays open
                                    // so a pending dialog, snackbar or permission result still has
                                    // its activity.
                                    if (mAlreadyStartedService) finish();
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("STOP", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing the flag before stopping lets a later START on this
                                    // instance run startStep3 and start the service again.
                                    mAlreadyStartedService = false;
                                    stopService(new Intent(EmployeeDashboardPending.this, MyMAPService.class));
                                    Intent intent = new Intent(EmployeeDashboardPending.this, EmployeeTaskCreation1.class);
                                    // Pass the selected task's details
                                    intent.putExtra("id",
                                            (AllTaskList.get(position).getKraRecId()));
                                    intent.putExtra("parenttask_name",
                                            (AllTaskList.get(position).getKra_parentname()));
                                    intent.putExtra("task_name",
                                            (AllTaskList.get(position).getKra_name()));
                                    intent.putExtra("task_description",
                                            (AllTaskList.get(position).getTask_description()));
                                    intent.putExtra("task_assigned_date",
                                            (AllTaskList.get(position).getKra_assigned_date()));
                                    intent.putExtra("kra_assigned_qty",
                                            (AllTaskList.get(position).getKra_assigned_qty()));
                                    intent.putExtra("kra_balance_qty",
                                            (AllTaskList.get(position).getKra_balance_qty()));

                                    // Open
                                    startActivity(intent);
                                    // Unlike START, STOP always finishes this screen after opening
                                    // the task screen.
                                    finish();
                                    dialog.dismiss();
                                    dialog.cancel();

                                }
                            })
                            .show();

                }
            });

            return view;
        }


        // Filters the list by task name, description or parent name
        public void filter(String charText) {
            // Matching is a case-insensitive substring test in the default locale, applied in
            // place to the shared shown list.
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            if (charText.length() == 0) {
                // Empty text restores every task from the snapshot, in the original order.
                AllTaskList.addAll(arraylist);
            }else{
                for (AllTask task : arraylist) {
                    // The else-if chain adds a task at most once, even when several fields match.
                    // For example, "fib" against a task named "Fibre laying" whose description
                    // also contains "fib" adds it once, through the name test.
                    if (task.getKra_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }else if (task.getTask_description().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }else if (task.getKra_parentname().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            // Tells the ListView to redraw, which rebinds every visible row against the refilled
            // list.
            notifyDataSetChanged();
        }

    }

    /**
     * First link of the START chain. When Play services is missing, the chain stops here, and
     * isGooglePlayServicesAvailable may already have shown the library's resolution dialog.
     */
    private void startStep1() {

        // Check that Google Play services is available
        if (isGooglePlayServicesAvailable()) {
            // Passing null to indicate that it is executing for the first time.
            startStep2(null);
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_google_playservice_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false only when there is no network. Then it shows the refresh prompt and does
     * nothing else. true means the permission check ran and either startStep3 was called or a
     * permission request was made.
     */
    private Boolean startStep2(DialogInterface dialog) {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (!(activeNetworkInfo != null && activeNetworkInfo.isConnected())) {
            promptInternetConnect();
            return false;
        }

        // The passed dialog is the refresh prompt. It is dismissed only after the network is
        // confirmed, and startStep1 passes null.
        if (dialog != null) {
            dialog.dismiss();
        }

        // Network is available, check for permissions
        boolean haspermission = checkPermissions();

        // Both permissions held means the service can start now. Otherwise the service starts
        // later from onRequestPermissionsResult.
        if (haspermission) {
            startStep3();
        } else {
            requestPermissions();
        }

        return true;
    }

    /**
     * Refresh retries startStep2 with this dialog. If the network is still down, startStep2 shows
     * a fresh prompt and returns false, so the retry can repeat as often as needed.
     */
    private void promptInternetConnect() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setTitle(R.string.title_alert_no_intenet);
        builder.setMessage(R.string.msg_alert_no_internet);

        String positiveText = getString(R.string.btn_label_refresh);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // By the time startStep2 returns true it has already started the service
                        // or asked for permissions. startStep3 is guarded by
                        // mAlreadyStartedService, so calling it again here does not start the
                        // service twice.
                        if (startStep2(dialog)) {

                            //Yes permission is already available start step 3
                            if (checkPermissions()) {
                                startStep3();
                            } else {
                                if (!checkPermissions()) {
                                    requestPermissions();
                                }
                            }
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Last link of the chain, reached from startStep2, the refresh prompt or the permission
     * callback.
     */
    private void startStep3() {

        // Starts the location service only once.

        if (!mAlreadyStartedService) {

            // While the flag is true, nothing here runs. A START on another row then does not send
            // the new task id, and the service keeps the one it was started with.
            Intent intent = new Intent(EmployeeDashboardPending.this, MyMAPService.class);
            // The extra carries the id of the task that START was tapped on.
            intent.putExtra("task_id", selectedTaskId);
            startService(intent);

            mAlreadyStartedService = true;
        }

    }



    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other status returns false. A status the
     * user can fix also shows the library's error dialog, with request code 2404.
     */
    public boolean isGooglePlayServicesAvailable() {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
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
     * Both fine and coarse location must be granted. Either one missing returns false and leads to
     * a request.
     */
    private boolean checkPermissions() {
        int permissionState1 = ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION);

        int permissionState2 = ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);

        return permissionState1 == PackageManager.PERMISSION_GRANTED &&
                permissionState2 == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Asks for both location permissions in one request. Either rationale flag is enough to show
     * the explanation snackbar first, and the request is sent only when its OK action is tapped.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale1 =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        boolean shouldProvideRationale2 =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale1 || shouldProvideRationale2) {
            // The snackbar is indefinite, so the request waits until the user taps OK.
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            showSnackbar(R.string.permission_rationale,
                    android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(EmployeeDashboardPending.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    });
        } else {
            // Without a rationale the request goes out at once. The system may answer it without a
            // dialog, and the result still arrives in onRequestPermissionsResult.
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(EmployeeDashboardPending.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Shows a {@link Snackbar}.
     *
     * @param mainTextStringId The id for the string resource for the Snackbar text.
     * @param actionStringId   The text of the action item.
     * @param listener         The listener associated with the Snackbar action.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        // The snackbar is attached to the activity's content view and stays until dismissed or its
        // action is tapped.
        Snackbar.make(
                findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        // Results with any other request code are ignored.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the request was interrupted. Nothing starts, and the
            // next START runs the chain again.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                Log.i(TAG, "Permission granted, updates requested, starting location updates");
                // Only the first result decides this branch, and that is the fine-location one, by
                // the order requested. For example, results {GRANTED, DENIED} still start the
                // service.
                startStep3();
            } else {


                // A denial offers a Settings action that opens this app's details screen, where
                // the permission can be granted by hand.
                showSnackbar(R.string.permission_denied_explanation,
                        R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        "com.garbevio.itmsp.railwirekfon", null);
                                intent.setData(uri);
                                // FLAG_ACTIVITY_NEW_TASK runs the system settings screen in its
                                // own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    /**
     * Holds one subtask as fourteen strings, each filled by JSON_PARSE_DATA_AFTER_WEBCALL1 from
     * its matching key. Dates and quantities stay as the server's text and are shown unchanged.
     */
    private class AllTask extends AllTaskViewAdapter {
        String kraRecId, kra_parentname, kra_name, kra_start_date, kra_end_date, kra_assigned_date, task_description, kra_assigned_qty, kra_completed_qty, kra_balance_qty, kra_workcompleted, krasubtaskstatus,kra_actual_start, kra_actual_end;

        /**
         * Takes the fourteen values in the same order as the field declaration.
         */
        public AllTask(String kraRecId, String kra_parentname, String kra_name, String kra_start_date, String kra_end_date, String kra_assigned_date, String task_description,
                       String kra_assigned_qty, String kra_completed_qty, String kra_balance_qty, String kra_workcompleted, String krasubtaskstatus, String kra_actual_start, String kra_actual_end) {
            this.kraRecId = kraRecId;
            this.kra_parentname = kra_parentname;
            this.kra_name = kra_name;
            this.kra_start_date = kra_start_date;
            this.kra_end_date = kra_end_date;
            this.kra_assigned_date = kra_assigned_date;
            this.task_description = task_description;
            this.kra_assigned_qty = kra_assigned_qty;
            this.kra_completed_qty = kra_completed_qty;
            this.kra_balance_qty = kra_balance_qty;
            this.kra_workcompleted = kra_workcompleted;
            this.krasubtaskstatus = krasubtaskstatus;
            this.kra_actual_start=kra_actual_start;
            this.kra_actual_end=kra_actual_end;
        }

        /**
         * Used by the parser. Every field stays null until its setter runs.
         */
        public AllTask() {

        }

        /**
         * This id becomes selectedTaskId, the service's "task_id" extra, and the "id" extra for
         * EmployeeTaskCreation1.
         */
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

        /**
         * The row title, and the first field filter tests.
         */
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

        /**
         * Shown in the row, sent as the "task_description" extra, and the second field filter
         * tests.
         */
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

        public String getKra_completed_qty() {
            return kra_completed_qty;
        }

        public void setKra_completed_qty(String kra_completed_qty) {
            this.kra_completed_qty = kra_completed_qty;
        }

        /**
         * Sent to EmployeeTaskCreation1 as the "kra_balance_qty" extra.
         */
        public String getKra_balance_qty() {
            return kra_balance_qty;
        }

        public void setKra_balance_qty(String kra_balance_qty) {
            this.kra_balance_qty = kra_balance_qty;
        }

        public String getKra_workcompleted() {
            return kra_workcompleted;
        }

        public void setKra_workcompleted(String kra_workcompleted) {
            this.kra_workcompleted = kra_workcompleted;
        }
        /**
         * getView compares this with "Progress", case-sensitive, to choose the status colour.
         */
        public String getKrasubtaskstatus() {
            return krasubtaskstatus;
        }

        public void setKrasubtaskstatus(String krasubtaskstatus) {
            this.krasubtaskstatus = krasubtaskstatus;
        }

        /**
         * getView shows "Nil" instead of the value when it is exactly "0001-01-01".
         */
        public String getKra_actual_start() {
            return kra_actual_start;
        }

        public void setKra_actual_start(String kra_actual_start) {
            this.kra_actual_start = kra_actual_start;
        }

        /**
         * Handled the same way as the actual start: "0001-01-01" is shown as "Nil".
         */
        public String getKra_actual_end() {
            return kra_actual_end;
        }

        public void setKra_actual_end(String kra_actual_end) {
            this.kra_actual_end = kra_actual_end;
        }



    }
}
