/*
 * Fetches the approved task movements of the logged-in user from a web endpoint, shows them in a
 * list and lets the user filter that list by task name. onCreate checks for a network connection,
 * reads the user's uid from the local SQLite user details and passes it to JSON_DATA_WEB_CALL,
 * which sends one JSON array request. The response either disables the search box when it is
 * empty, or is parsed into AllTask rows that feed an adapter and a search box watcher. The
 * activity and the adapter share one list object, and the adapter also keeps its own full copy to
 * filter from. The menu opens the notification or issue screens, or logs the user out.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;
import Helper.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeDashboardApprovedtaskmomentList extends AppCompatActivity {

    /**
     * The rows shown on screen. The same instance becomes the adapter's data list, so each filter
     * call clears and refills this list as well.
     */
    List<AllTask> AllTask;
    private static String TAG = EmployeeDashboardApprovedtaskmomentList.class.getSimpleName();
    JsonArrayRequest jsonArrayRequest ;
    RequestQueue requestQueue ;
    AllTaskViewAdapter adapter;
    ListView list;
    private SQLiteHandler db;
    private SessionManager session;
    public EditText editsearch;
    /**
     * JSON keys read from each element of the response array. Each one is required, because
     * parsing uses getString.
     */
    public static final String taskRecId = "taskid";
    public static final String taskName = "taskname";
    public static final String taskStartDate = "task_date";
    public static final String taskCompletedQty = "workcompleted";
    public static final String taskStatus ="status";
    public static final String taskMovId ="id";
    public static final String taskEsriFt ="esri_ft";



    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_movement_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Internet Connection
        ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo NI = cm.getActiveNetworkInfo();
        // Without a connection the splash screen is started and onCreate returns, so no request
        // is sent.
        if (NI==null || !NI.isConnected())
        {
            Toast.makeText(EmployeeDashboardApprovedtaskmomentList.this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(EmployeeDashboardApprovedtaskmomentList.this,FragmentWelcomeSplash.class);
            startActivity(intent);
            finish();
            return;
        }
        // Created before the request is sent so that the parse step always has a list to add to.
        AllTask = new ArrayList<AllTask>();
        list = (ListView) findViewById(R.id.listview1);
        db = new SQLiteHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());


        // Fetching user details from sqlite
        HashMap<String, String> user = db.getUserDetails();

        String uid = user.get("uid");

        // The request is asynchronous, and Volley delivers its callbacks on the main thread.
        // onCreate therefore finishes, and editsearch below is assigned, before onResponse can
        // touch it.
        JSON_DATA_WEB_CALL(uid);
        editsearch = (EditText) findViewById(R.id.search);



    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling, so this screen is closed rather than
        // kept in the back stack.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logout_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.notification) {
            Intent notificationAll= new Intent(this,KFONAllnotification.class);
            startActivity(notificationAll);

        }else if (id == R.id.issue_request) {
            Intent intent = new Intent(this, EmployeeFieldIssueOnTaskList.class);
            startActivity(intent);
        } else if (id == R.id.action_settings) {
            // Logout finishes this activity and starts the login screen, and the location service
            // is stopped straight after.
            logoutUser();
            stopService(new Intent(this, MyMAPService.class));
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences Clears the user data from sqlite users table
     * */
    public void logoutUser() {
        // The login flag is cleared and the stored user rows are deleted before the login screen
        // starts. A later read of the user details will then not find the old uid.
        session.setLogin(false);

        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(EmployeeDashboardApprovedtaskmomentList.this, FirstLoginKFON.class);
        startActivity(intent);
        finish();
    }

    private void JSON_DATA_WEB_CALL(String uid ) {

        // The uid is appended as a path segment to the endpoint, for example uid 42 gives the base
        // URL followed by /42.
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_FE_SUBTASK_APPROVED_MOVEMENT_LIST+"/"+ uid,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // With no rows, no adapter is ever set and the list stays empty. The
                        // search box is made non-editable and transparent so it cannot be used.
                        if ( array.length() == 0) {
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }else{
                            // Parsing creates the adapter before the watcher is attached, so
                            // adapter is never null when afterTextChanged calls filter.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);
                            // Capture Text in EditText
                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void afterTextChanged(Editable arg0) {
                                    // The text is lowercased with the default locale on every
                                    // change, and filter runs again on each keystroke.
                                    String text = editsearch.getText().toString()
                                            .toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }

                                @Override
                                public void beforeTextChanged(CharSequence arg0, int arg1,
                                                              int arg2, int arg3) {
                                }

                                @Override
                                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                                          int arg3) {
                                }

                            });
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only shows a toast. Nothing is retried, so the list stays empty
                // until the screen is opened again.
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

            }
        });

        // A new queue is made for each call and kept in the field, so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(EmployeeDashboardApprovedtaskmomentList.this);
        requestQueue.add(jsonArrayRequest);
    }

    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){
        // Each element is parsed on its own. For example, if three elements arrive and the second
        // lacks "status", only the first and third become rows.
        for(int i = 0; i<array.length(); i++) {
            AllTask task = new AllTask();
            JSONObject json = null;
            try {
                // getString throws on a missing key, so that element is skipped.
                json = array.getJSONObject(i);
                task.setId(json.getString(taskMovId));
                task.setTask_id(json.getString(taskRecId));
                task.setTask_name(json.getString(taskName));
                task.setTask_start_date(json.getString(taskStartDate));
                task.setTask_completed_qty(json.getString(taskCompletedQty));
                task.setTask_status(json.getString(taskStatus));
                task.setEsriFt(json.getString(taskEsriFt));

            } catch (JSONException e) {

                e.printStackTrace();
                continue;
            }
            AllTask.add(task);
        }
        // The adapter receives this list itself, not a copy, which is why filtering changes
        // AllTask too.
        adapter = new AllTaskViewAdapter(EmployeeDashboardApprovedtaskmomentList.this, AllTask);
        list.setAdapter(adapter);
    }

    // Define and initialize the Adapter
    private class AllTaskViewAdapter extends BaseAdapter {

        // Declare Variables
        Context mContext;
        LayoutInflater inflater;
        private List<AllTask> data = null;
        private ArrayList<AllTask> arraylist;

        public AllTaskViewAdapter() {
        }

        /**
         * data is the caller's list and is changed in place by filter. arraylist is a snapshot of
         * every row taken here, and each filter call rebuilds data from it.
         */
        public AllTaskViewAdapter(Context context,
                              List<AllTask> notificationList) {
            mContext = context;
            this.data = notificationList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(notificationList);
        }

        // Filter tasks by name
        public void filter(String charText) {

            charText = charText.toLowerCase(Locale.getDefault());
            // data is cleared first so the result holds only matching rows. arraylist is
            // untouched, so earlier filters never narrow later ones.
            data.clear();

            if (charText.length() == 0) {
                data.addAll(arraylist);
            }

            else
            {
                for (AllTask task : arraylist)
                {
                    if (task.getTask_name().toLowerCase(Locale.getDefault())
                            .contains(charText))
                    {
                        data.add(task);
                    }
                }
            }

            // Tells the ListView that data changed, so it asks getCount and getView again.
            notifyDataSetChanged();
        }

        /**
         * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
         */
        public class ViewHolder {
            TextView tvName;
            TextView tvStartDate;
            TextView tvTotalQty;
            TextView tvStatus;
            ImageView imEsri;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids follow the current filtered order and change
            // after a filter.
            return position;
        }
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A null view means no recycled row is available. A new row is inflated and its holder
            // is stored in the tag, and later calls read the holder back from it.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.kfontask_movement_list_details, null);
                holder.imEsri = (ImageView) view.findViewById(R.id.company);
                holder.tvName = (TextView) view.findViewById(R.id.taskname_display);
                holder.tvStartDate = (TextView) view.findViewById(R.id.updated_date_display);
                holder.tvTotalQty = (TextView) view.findViewById(R.id.completed_qty_display);
                holder.tvStatus = (TextView) view.findViewById(R.id.taskstatus);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The icon is reset to hidden first, because a recycled row may still show it from an
            // earlier task. It ends INVISIBLE, which keeps its space in the layout.
            holder.imEsri.setVisibility(ImageView.GONE);
            holder.imEsri.setVisibility(View.INVISIBLE);
            holder.tvName.setText(data.get(position).getTask_name());
            holder.tvStartDate.setText(data.get(position).getTask_start_date());
            holder.tvTotalQty.setText(data.get(position).getTask_completed_qty());
            // The status cell always shows "Approved" in green. The parsed task_status value is
            // not used here.
            holder.tvStatus.setText( "Approved" );
            holder.tvStatus.setTextColor(Color.GREEN);

            // Show the ESRI icon only when the task has an ESRI value
            if ( !data.get(position).getEsriFt().equals("null") &&  !data.get(position).getEsriFt().isEmpty() ) {
                holder.imEsri.setVisibility(ImageView.VISIBLE);
            }

            return view;
        }

    }

    /**
     * Holds one response element, with all seven fields kept as the strings getString returned.
     * Rows are built with the empty constructor and then filled through the setters during
     * parsing.
     */
    private class AllTask extends AllTaskViewAdapter {

        String id;
        String task_id;
        String task_name;
        String task_start_date;
        String task_completed_qty;
        String task_status;
        String esriFt;

        public AllTask(String id, String task_id, String task_name, String task_start_date , String task_completed_qty, String task_status, String esriFt) {
            this.id = id;
            this.task_id = task_id;
            this.task_name = task_name;
            this.task_start_date = task_start_date;
            this.task_completed_qty = task_completed_qty;
            this.task_status = task_status;
            this.esriFt = esriFt;
        }

        public AllTask() {

        }
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public String getTask_name() {
            return task_name;
        }

        public void setTask_name(String task_name) {
            this.task_name = task_name;
        }

        public String getTask_start_date() {
            return task_start_date;
        }

        public void setTask_start_date(String task_start_date) {
            this.task_start_date = task_start_date;
        }

        public String getTask_completed_qty() {
            return task_completed_qty;
        }

        public void setTask_completed_qty(String task_completed_qty) {
            this.task_completed_qty = task_completed_qty;
        }

        public String getTask_status() {
            return task_status;
        }

        public void setTask_status(String task_status) {
            this.task_status = task_status;
        }

        public String getEsriFt() {
            return esriFt;
        }

        public void setEsriFt(String esriFt) {
            this.esriFt = esriFt;
        }
    }

}
