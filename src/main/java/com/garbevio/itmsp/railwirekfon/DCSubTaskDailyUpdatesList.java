/*
 * Lists the rows the server returns for one task in the signed-in user's district, showing each
 * row's name and planned start, and opens a details screen for the row tapped. onCreate reads the
 * uid and district saved in the local database and the task_id extra from its intent. It then
 * queues a single Volley request, and the response listener parses the JSON array into AllTask
 * rows held in AllTask1. The adapter both shows AllTask1 and filters it in place as the user types
 * in the search box. The overflow menu item logs the user out by clearing the session flag and the
 * stored user rows.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;
import Helper.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Toast;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

public class DCSubTaskDailyUpdatesList extends AppCompatActivity {
    private static String TAG = DCSubTaskDailyUpdatesList.class.getSimpleName();
    ListView list;
    JsonArrayRequest jsonArrayRequest;
    RequestQueue requestQueue;
    /**
     * Holds the parsed rows. The adapter keeps this same list as its shown list, so each search
     * empties and refills it, while the adapter's own copy keeps every row.
     */
    List<AllTask> AllTask1;
    private SQLiteHandler db;
    private SessionManager session;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    AllTaskViewAdapter adapter;
    public String taskid;
    public EditText editsearch;
    /**
     * These are the JSON keys read from each response object. The server's "id" key fills the
     * row's task_mmt_id, and "taskid" fills taskid_mpp.
     */
    public static final String task_mmt_id = "id";
    public static final String task_id = "task_id";
    public static final String taskid_mpp = "taskid";
    public static final String taskname = "taskname";
    public static final String planned_start = "planned_start";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcalltasklist);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        AllTask1 = new ArrayList<>();
        list = (ListView)findViewById(R.id.listview1);
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // The request path needs the uid and district saved at login, plus the task_id extra that
        // DailyAllTasksList puts on the intent when a row is tapped.
        HashMap<String,String> user = db.getUserDetails();
        String emp_id = user.get("uid");
        String dist = user.get("district");
        taskid = getIntent().getStringExtra("task_id");
        JSON_DATA_WEB_CALL(emp_id,taskid,dist);
        // editsearch is assigned after the request is queued, but still before any response
        // arrives. Volley delivers its callbacks on the main thread, so they run only after
        // onCreate returns.
        editsearch = (EditText)findViewById(R.id.search);
    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logout_all, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Only the action_settings item logs out. The call still falls through to the
            // superclass, and its result is what this method returns.
            logoutUser();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Clears the login flag and the stored user rows before opening the login screen. finish()
     * removes this screen from the back stack.
     */
    public void logoutUser() {
        session.setLogin(false);

        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(DCSubTaskDailyUpdatesList.this, FirstLoginKFON.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the path as base/emp_id/task/district; a null value becomes the text "null" in the
     * URL. Network or parse errors show a network error and leave the list empty.
     */
    private void JSON_DATA_WEB_CALL(String emp_id,String task,String district){
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_SUB_TASK_MMT_DC+"/"+emp_id+"/"+task+"/"+district,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array1) {
                        // An empty result disables the search box completely, and no adapter or
                        // text watcher is set up, so the list stays empty.
                        if(array1.length() == 0){
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }
                        else{
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array1);
                            // The watcher is added only after parsing has built the adapter, so
                            // afterTextChanged never calls filter() on a null adapter.
                            editsearch.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start,
                                                              int count, int after) {
                                }
                                @Override
                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {
                                }
                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Runs after every edit, so each keystroke rebuilds the shown
                                    // rows from the adapter's full copy rather than narrowing the
                                    // previous result.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                });

        // The queue is kept in a field so onDestroy can stop it. The request is sent only once,
        // from onCreate.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {

        for(int i = 0; i<array.length(); i++) {

            AllTask item = new AllTask();
            JSONObject json = null;
            // A missing key throws partway through, and the item is skipped.
            try {
                json = array.getJSONObject(i);
                item.setTask_mmt_id(json.getString(task_mmt_id));
                item.setTask_id(json.getString(task_id));
                item.setTaskid_mpp(json.getString(taskid_mpp));
                item.setTaskname(json.getString(taskname));
                item.setPlanned_start(json.getString(planned_start));

            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            // Reached only when all five keys were read, so a stored row never holds a mix of
            // parsed and unset fields.
            AllTask1.add(item);
        }
        // The adapter copies AllTask1 at this point. An empty query later restores that copy, the
        // rows parsed here.
        adapter = new AllTaskViewAdapter(DCSubTaskDailyUpdatesList.this, AllTask1);
        list.setAdapter(adapter);

    }

    /**
     * Shows AllTaskList, which is the activity's own AllTask1 list. It keeps arraylist as the full
     * copy that filter() draws from.
     */
    private class AllTaskViewAdapter extends BaseAdapter {
        Context mContext;
        private List<AllTask> AllTaskList = null;
        private ArrayList<AllTask> arraylist;
        LayoutInflater inflater;

        /**
         * Leaves every field null. AllTask's constructors call this one implicitly, because
         * AllTask extends this class.
         */
        public AllTaskViewAdapter() {
        }

        public AllTaskViewAdapter(Context context,
                                  List<AllTask> AllTaskList) {
            this.mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Caches the two row TextViews on each inflated view, so recycled rows skip the
         * findViewById lookups.
         */
        public class ViewHolder {
            TextView tvTaskName, tvPlannedStart;
        }

        /**
         * Rebuilds the shown list from the full copy: an empty query restores every row, otherwise
         * rows whose name contains the query ignoring case are kept, e.g. "cab" matches "Cable
         * Laying".
         */
        public void filter(String charText) {
            // The caller has already lowercased the text, so lowercasing it again here changes
            // nothing; names are lowercased per row below.
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                for (AllTask task : arraylist) {
                    if (task.getTaskname().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Counts the filtered list, so the ListView shows only the rows that match the current
            // query.
            return AllTaskList.size();
        }

        @Override
        public Object getItem(int i) {
            return AllTaskList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled view brings its holder in its tag. Only a new view is inflated and
            // tagged.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.all_task_list_view, null);
                holder.tvTaskName = (TextView) view.findViewById(R.id.tvTaskName);
                holder.tvPlannedStart = (TextView) view.findViewById(R.id.tvPlannedStart);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvTaskName.setText(AllTaskList.get(position).getTaskname());
            holder.tvPlannedStart.setText(AllTaskList.get(position).getPlanned_start());
            // The listener is set on every bind, so a recycled view opens the row now at this
            // position. The position indexes the filtered list: after filtering down to one match,
            // position 0 is that match, not the first server row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Sends all five fields of the tapped row as string extras, with task_mmt_id
                    // carrying the server's "id" and taskid carrying its "taskid".
                    Intent intent = new Intent(DCSubTaskDailyUpdatesList.this, DCSubTaskDailyUpdatesDetails.class);
                    intent.putExtra("task_mmt_id", (AllTaskList.get(position).getTask_mmt_id()));
                    intent.putExtra("task_id", (AllTaskList.get(position).getTask_id()));
                    intent.putExtra("taskid", (AllTaskList.get(position).getTaskid_mpp()));
                    intent.putExtra("taskname", (AllTaskList.get(position).getTaskname()));
                    intent.putExtra("planned_start", (AllTaskList.get(position).getPlanned_start()));
                    startActivity(intent);
                }
            });


            return view;
        }

    }

    /**
     * One parsed row of five strings. The setters fill it while parsing, and getView and the click
     * handler read it back.
     */
    private class AllTask extends AllTaskViewAdapter {
        String task_mmt_id;
        String task_id;
        String taskid_mpp;
        String taskname;
        String planned_start;
        public AllTask(String task_mmt_id,String task_id,String taskid_mpp, String taskname,String planned_start) {
            this.task_mmt_id = task_mmt_id;
            this.task_id = task_id;
            this.taskid_mpp = taskid_mpp;
            this.taskname = taskname;
            this.planned_start = planned_start;

        }

        public AllTask() {

        }

        public String getTask_mmt_id() {
            return task_mmt_id;
        }

        public void setTask_mmt_id(String task_mmt_id) {
            this.task_mmt_id = task_mmt_id;
        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public String getTaskid_mpp() {
            return taskid_mpp;
        }

        public void setTaskid_mpp(String taskid_mpp) {
            this.taskid_mpp = taskid_mpp;
        }

        public String getTaskname() {
            return taskname;
        }

        public void setTaskname(String taskname) {
            this.taskname = taskname;
        }

        public String getPlanned_start() {
            return planned_start;
        }

        public void setPlanned_start(String planned_start) {
            this.planned_start = planned_start;
        }
    }
}
