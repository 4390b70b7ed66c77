/*
 * Shows the signed-in user's sub-task movement records in a searchable list. onCreate checks
 * connectivity, reads the user id and district from the local SQLite user row and passes them to
 * JSON_DATA_WEB_CALL, which fetches a JSON array with Volley. The response is parsed into AllTask
 * objects, which AllTaskViewAdapter displays. The search box is wired only after a non-empty
 * response, and each edit calls the adapter's filter, which rebuilds the shown list from a copy
 * taken when the adapter was built. The options menu logs out by clearing the session and the
 * stored user rows.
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

public class EmployeeTaskCreatedList extends AppCompatActivity {

    ListView list;
    RequestQueue requestQueue;
    JsonArrayRequest jsonArrayRequest;

    /**
     * Backing list shared with the adapter. The adapter keeps this same reference, and filter
     * clears and refills it, so its contents change as the user searches.
     */
    List<AllTask> AllTask1;
    /**
     * Null until the first non-empty response is parsed. The search watcher that calls filter on
     * it is added only after that.
     */
    AllTaskViewAdapter adapter;
    public EditText editsearch;

    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();


    public String sub_task_id;
    public String sub_task_name;
    public String sub_task_qty;
    public String sub_task_description;
    public String sub_task_assigned_date;

    /**
     * Keys read from each response object, one JSONObject.getString call per AllTask field.
     */
    public static final String emp_sub_task_movement_id = "id";
    public static final String emp_sub_task_detailid = "pk_subtaskid";
    public static final String emp_taskid = "taskid";
    public static final String emp_sub_taskname = "taskname";
    public static final String emp_sub_subtaskname = "sub_taskname";
    public static final String emp_sub_task_date = "task_date";
    public static final String emp_sub_task_start_date = "task_start_date";
    public static final String emp_sub_task_start_address = "task_start_address";
    public static final String emp_sub_task_stop_date = "task_stop_date";
    public static final String emp_sub_task_stop_address = "task_stop_address";
    public static final String emp_sub_task_workcompleted= "workcompleted";
    public static final String emp_sub_task_status= "status";

    private SQLiteHandler db;
    private SessionManager session;
    private static String TAG = EmployeeTaskCreatedList.class.getSimpleName();
    private long backPressedTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employeedashboard1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); // Using the toolbar as the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Connectivity is checked before anything reads the user row or builds the request.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // With no active connection the activity hands over to the login screen and finishes, and
        // no request is queued.
        if(networkInfo == null || !networkInfo.isConnected()){
            Toast.makeText(EmployeeTaskCreatedList.this, R.string.err_internet_check, Toast.LENGTH_LONG).show();
            startActivity(new Intent(EmployeeTaskCreatedList.this, FirstLoginKFON.class));
            finish();
            return;
        }

        // Created before the request is queued, so the parser has a list to append to.
        AllTask1 = new ArrayList<AllTask>();
        list = (ListView) findViewById(R.id.listview1);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // The stored user row supplies the two path segments of the request URL. If either value
        // is null, Java string concatenation puts the text null into that segment.
        HashMap<String, String> user = db.getUserDetails();
        String id = user.get("uid");
        String district = user.get("district");

        JSON_DATA_WEB_CALL(id, district);

        // Assigned after the request is queued. Volley delivers responses on the main thread, so
        // onCreate finishes before onResponse can touch editsearch.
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
        // The default back handling finishes this activity, and the dashboard is then started
        // explicitly, so back always lands on FieldEngineerHome.
        super.onBackPressed();
        startActivity(new Intent(EmployeeTaskCreatedList.this, FieldEngineerHome.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the logout menu, whose action_settings item triggers logout below.
        getMenuInflater().inflate(R.menu.logout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.action_settings){
            // Stops MyMAPService and then logs out. The event still goes on to super afterwards.
            stopService(new Intent(EmployeeTaskCreatedList.this, MyMAPService.class));
            logoutUser();
        }
        return super.onOptionsItemSelected(item);
    }

    public void logoutUser() {
        // Clears the login flag and the stored user rows, so FirstLoginKFON shows its form instead
        // of redirecting to a dashboard.
        session.setLogin(false);
        db.deleteUsers();
        // Launching the login activity
        Intent intent = new Intent(EmployeeTaskCreatedList.this, FirstLoginKFON.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds and queues one GET for the user's records. Results arrive asynchronously in
     * onResponse or onErrorResponse on the main thread.
     */
    private void JSON_DATA_WEB_CALL(String id, String district){
        // For uid 42 and district D1 the URL is AppConfig.URL_FE_SUBTASK_MOVEMENT_LIST followed by
        // /42/D1. The values are concatenated without URL encoding.
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_FE_SUBTASK_MOVEMENT_LIST+"/"+id+"/"+district,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // An empty array leaves nothing to search.
                        if(array.length() == 0) {
                            // Removing focus, key input and the cursor and clearing the background
                            // makes the field inert. No watcher is attached in this branch.
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }else {
                            // Parsing runs first, so the adapter exists before any text change can
                            // reach afterTextChanged.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);

                            // Of the three callbacks, only afterTextChanged acts.
                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start,
                                                              int count, int after) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Reads the whole field rather than the Editable s. filter
                                    // lowercases again, so the result is the same either way.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener(){
            // Failures show a network error. The list stays empty and the search field stays
            // active with no watcher.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
            }
        });
        // A new queue is created for each call. It is kept in requestQueue so that onDestroy can
        // stop it.
        requestQueue = Volley.newRequestQueue(EmployeeTaskCreatedList.this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Appends one AllTask per element of the array. A missing key throws JSONException, and that
     * element is skipped.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){
        for(int i = 0; i<array.length(); i++) {
            AllTask task = new AllTask();
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                task.setEmp_sub_task_movement_id(json.getString(emp_sub_task_movement_id));
                task.setEmp_sub_task_detailid(json.getString(emp_sub_task_detailid));
                task.setEmp_taskid(json.getString(emp_taskid));
                task.setEmp_sub_taskname(json.getString(emp_sub_taskname));
                task.setEmp_sub_subtaskname(json.getString(emp_sub_subtaskname));
                task.setEmp_sub_task_date(json.getString(emp_sub_task_date));
                task.setEmp_sub_task_start_date(json.getString(emp_sub_task_start_date));
                task.setEmp_sub_task_start_address(json.getString(emp_sub_task_start_address));
                task.setEmp_sub_task_stop_date(json.getString(emp_sub_task_stop_date));
                task.setEmp_sub_task_stop_address(json.getString(emp_sub_task_stop_address));
                task.setEmp_sub_task_workcompleted(json.getString(emp_sub_task_workcompleted));
                task.setEmp_sub_task_status(json.getString(emp_sub_task_status));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            // Reached only when every getString succeeded, because the catch continues past this
            // line. AllTask1 therefore holds only complete records, in response order: a 5-element
            // array in which one element lacks status gives 4 rows.
            AllTask1.add(task);
        }
        // Built after the loop. The adapter copies AllTask1 into its own arraylist as the
        // unfiltered source, while keeping AllTask1 itself as the displayed list.
        adapter = new AllTaskViewAdapter(EmployeeTaskCreatedList.this, AllTask1);
        list.setAdapter(adapter);
    }


    /**
     * Displays a mutable list and filters it in place against a snapshot taken at construction.
     */
    private class AllTaskViewAdapter extends BaseAdapter{

        Context mContext;
        LayoutInflater inflater;
        /**
         * The list shown. It is the same object as the activity's AllTask1, so filter changes it
         * for both.
         */
        private List<AllTask> AllTaskList = null;
        /**
         * Snapshot taken in the constructor. filter always rebuilds from it, so entries removed by
         * one query come back for a wider one.
         */
        private ArrayList<AllTask> arraylist;

        /**
         * Sets no fields. AllTask's constructors call it implicitly because AllTask extends this
         * class.
         */
        public AllTaskViewAdapter(){}

        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Caches a row's TextViews in the view's tag, so recycled rows skip findViewById.
         */
        public class ViewHolder{
            TextView tvKRAName;
            TextView tvKRAAssignedDate;
            TextView tvTaskDescription;
            TextView tvRecId;
        }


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
            // The row position doubles as the id, so ids shift as filtering changes the list.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates only when ListView has no recycled row to offer. Otherwise the holder
            // stored in the tag is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.fe_task_mmt_list, null);
                // Locate the TextViews in fe_task_mmt_list.xml
                holder.tvKRAName = (TextView) view.findViewById(R.id.tvKRAName);
                holder.tvKRAAssignedDate = (TextView) view.findViewById(R.id.tvKRAAssignedDate);
                holder.tvTaskDescription = (TextView) view.findViewById(R.id.tvTaskDescription);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }
            // Set the results into TextViews
            holder.tvKRAName.setText(AllTaskList.get(position).getEmp_sub_taskname());
            holder.tvKRAAssignedDate.setText(AllTaskList.get(position).getEmp_sub_subtaskname());
            holder.tvTaskDescription.setText(AllTaskList.get(position).getEmp_sub_task_date());

            // The returned row shows taskname, sub_taskname and task_date of the entry at this
            // position in the current, possibly filtered, list.
            return view;
        }

        // Filters the list by sub task name
        public void filter(String charText) {
            // Lowercases with the default locale, matching how each candidate is lowercased below.
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing first means each call rebuilds the list from the snapshot, so both
            // narrowing and widening a query work.
            AllTaskList.clear();
            // An empty query restores every snapshot entry in its original order.
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                for (AllTask task : arraylist) {
                    // Substring match on the sub_taskname value. For example, query net keeps
                    // "Network survey" and "Cabinet check" but drops "Splicing".
                    if (task.getEmp_sub_subtaskname()
                            .toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            // Tells the ListView to redraw from the refilled list.
            notifyDataSetChanged();
        }

    }

    /**
     * Plain holder for one response record, with twelve string fields and their getters and
     * setters. The parser fills it field by field through the no-argument constructor.
     */
    private class AllTask extends AllTaskViewAdapter {

        String emp_sub_task_movement_id, emp_sub_task_detailid, emp_taskid, emp_sub_taskname, emp_sub_subtaskname, emp_sub_task_date, emp_sub_task_start_date,emp_sub_task_start_address,emp_sub_task_stop_date,emp_sub_task_stop_address,emp_sub_task_workcompleted,emp_sub_task_status;

        /**
         * Sets all twelve fields in the same order as the JSON key constants declared at the top
         * of the activity.
         */
        public AllTask(String emp_sub_task_movement_id, String emp_sub_task_detailid, String emp_taskid, String emp_sub_taskname, String emp_sub_subtaskname, String emp_sub_task_date, String emp_sub_task_start_date, String emp_sub_task_start_address, String emp_sub_task_stop_date, String emp_sub_task_stop_address, String emp_sub_task_workcompleted, String emp_sub_task_status) {
            this.emp_sub_task_movement_id = emp_sub_task_movement_id;
            this.emp_sub_task_detailid = emp_sub_task_detailid;
            this.emp_taskid = emp_taskid;
            this.emp_sub_taskname = emp_sub_taskname;
            this.emp_sub_subtaskname = emp_sub_subtaskname;
            this.emp_sub_task_date = emp_sub_task_date;
            this.emp_sub_task_start_date = emp_sub_task_start_date;
            this.emp_sub_task_start_address = emp_sub_task_start_address;
            this.emp_sub_task_stop_date = emp_sub_task_stop_date;
            this.emp_sub_task_stop_address = emp_sub_task_stop_address;
            this.emp_sub_task_workcompleted = emp_sub_task_workcompleted;
            this.emp_sub_task_status = emp_sub_task_status;
        }

        public AllTask() {

        }

        public String getEmp_sub_task_movement_id() {
            return emp_sub_task_movement_id;
        }

        public void setEmp_sub_task_movement_id(String emp_sub_task_movement_id) {
            this.emp_sub_task_movement_id = emp_sub_task_movement_id;
        }

        public String getEmp_sub_task_detailid() {
            return emp_sub_task_detailid;
        }

        public void setEmp_sub_task_detailid(String emp_sub_task_detailid) {
            this.emp_sub_task_detailid = emp_sub_task_detailid;
        }

        public String getEmp_taskid() {
            return emp_taskid;
        }

        public void setEmp_taskid(String emp_taskid) {
            this.emp_taskid = emp_taskid;
        }

        public String getEmp_sub_taskname() {
            return emp_sub_taskname;
        }

        public void setEmp_sub_taskname(String emp_sub_taskname) {
            this.emp_sub_taskname = emp_sub_taskname;
        }

        public String getEmp_sub_subtaskname() {
            return emp_sub_subtaskname;
        }

        public void setEmp_sub_subtaskname(String emp_sub_subtaskname) {
            this.emp_sub_subtaskname = emp_sub_subtaskname;
        }

        public String getEmp_sub_task_date() {
            return emp_sub_task_date;
        }

        public void setEmp_sub_task_date(String emp_sub_task_date) {
            this.emp_sub_task_date = emp_sub_task_date;
        }

        public String getEmp_sub_task_start_date() {
            return emp_sub_task_start_date;
        }

        public void setEmp_sub_task_start_date(String emp_sub_task_start_date) {
            this.emp_sub_task_start_date = emp_sub_task_start_date;
        }

        public String getEmp_sub_task_start_address() {
            return emp_sub_task_start_address;
        }

        public void setEmp_sub_task_start_address(String emp_sub_task_start_address) {
            this.emp_sub_task_start_address = emp_sub_task_start_address;
        }

        public String getEmp_sub_task_stop_date() {
            return emp_sub_task_stop_date;
        }

        public void setEmp_sub_task_stop_date(String emp_sub_task_stop_date) {
            this.emp_sub_task_stop_date = emp_sub_task_stop_date;
        }

        public String getEmp_sub_task_stop_address() {
            return emp_sub_task_stop_address;
        }

        public void setEmp_sub_task_stop_address(String emp_sub_task_stop_address) {
            this.emp_sub_task_stop_address = emp_sub_task_stop_address;
        }

        public String getEmp_sub_task_workcompleted() {
            return emp_sub_task_workcompleted;
        }

        public void setEmp_sub_task_workcompleted(String emp_sub_task_workcompleted) {
            this.emp_sub_task_workcompleted = emp_sub_task_workcompleted;
        }

        public String getEmp_sub_task_status() {
            return emp_sub_task_status;
        }

        public void setEmp_sub_task_status(String emp_sub_task_status) {
            this.emp_sub_task_status = emp_sub_task_status;
        }
    }
}
