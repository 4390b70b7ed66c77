/*
 * Shows the signed-in employee's tasks as a searchable list and opens a material request detail
 * screen for a tapped task. On create it checks the network, reads the employee uid from the local
 * SQLite user details and sends one Volley GET for a JSON array at the configured URL plus "/" and
 * that uid. The response is parsed into AllTask rows that feed an AllTaskViewAdapter bound to the
 * ListView. The search box then narrows the list by task name. The activity's task list is the
 * same list object the adapter shows, so filtering rewrites it in place.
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
import android.util.Log;
import android.view.LayoutInflater;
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

public class MaterialRequest extends AppCompatActivity {

    private static String TAG = MaterialRequest.class.getSimpleName();
    AllTaskViewAdapter adapter;
    /**
     * JSON keys read from every row of the response; a row lacking any of these five is dropped
     * during parsing.
     */
    public static final String taskRecId = "taskid";
    public static final String taskName = "taskname";
    public static final String taskEndDate = "end";
    public static final String taskStartDate = "start";
    public static final String taskTotalQty = "estimated_qty";

    /**
     * Rows parsed from the response; after parsing this list object is the adapter's displayed
     * list, so its contents change whenever the search filter runs.
     */
    List<AllTask> AllTask1;

    RequestQueue requestQueue;
    /* Session Manager */
    private SessionManager session;
    ListView list;
    /*Database helper Class Object*/
    private SQLiteHandler db;
    JsonArrayRequest jsonArrayRequest;
    public EditText editsearch;
    ArrayList<AllTask> arraylist = new ArrayList<>();
    private long backPressedTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.materialreqlist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setting toolbar color
        toolbar.setTitleTextColor(Color.WHITE);
        // show the up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without an active connection the screen is left at once for the splash screen, before
        // any view lookup or request, so requestQueue and adapter stay null in that case.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            Toast.makeText(MaterialRequest.this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
            Intent i = new Intent(MaterialRequest.this, FragmentWelcomeSplash.class);
            startActivity(i);
            finish();
            return;
        }

        AllTask1 = new ArrayList<>();
        list = (ListView) findViewById(R.id.listview1);

        /* Get database Session  */
        String Emp_db_id;
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();

        // The request path is built from this uid; it comes from the local user details, not from
        // the session manager.
        Emp_db_id = user.get("uid");
        Log.d(TAG, "Emp_id" + Emp_db_id);

        // Volley delivers the response later on the main thread, after onCreate has returned, so
        // editsearch is already assigned by the time the listener touches it.
        JSON_DATA_WEB_CALL(Emp_db_id);

        editsearch = (EditText)findViewById(R.id.search);

    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the field engineer home screen and closes this one, rather than
        // popping the back stack.
        Intent intent = new Intent(MaterialRequest.this, FieldEngineerHome.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the GET request for the employee's tasks, wires its success and error handling, and
     * queues it on a new queue held in requestQueue for onDestroy to stop.
     */
    private void JSON_DATA_WEB_CALL(String Emp_db_id) {

        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_GET_NEXT_MONTH_ALL_SUBTASK_PROGRESS + "/" +Emp_db_id,

                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray array) {
                        // An empty array means nothing to search, so the search box is made inert
                        // and see-through instead of being wired to a filter.
                        if (array.length() == 0) {
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                        // Parsing must come first: it creates adapter, which the text watcher
                        // below calls on every edit.
                        JSON_PARSE_DATA_AFTER_WEBCALL1(array);

                        // Capture Text in EditText
                        editsearch.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                            }

                            @Override
                            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                            }

                            @Override
                            public void afterTextChanged(Editable arg0) {
                                // Filter the list by task name
                                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                adapter.filter(text);
                            }
                        });
                    }}

                },

                new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On failure only a toast is shown; no adapter is set, so the list stays empty
                    // and the search box keeps no watcher.
                    Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

                }
            });
        requestQueue = Volley.newRequestQueue(MaterialRequest.this);
        requestQueue.add(jsonArrayRequest);
    }

    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){
        // A row is appended only after all five getString calls succeed; for example, with three
        // rows where the second lacks "estimated_qty", the JSONException skips it and two tasks
        // are shown.
        for(int i = 0; i<array.length(); i++) {
            AllTask task = new AllTask();

            // A row missing a key is skipped.
            try {
                JSONObject json = array.getJSONObject(i);
                task.setTask_id(json.getString(taskRecId));
                task.setTask_name(json.getString(taskName));
                task.setTask_start_date(json.getString(taskStartDate));
                task.setTask_end_date(json.getString(taskEndDate));
                task.setTask_total_qty(json.getString(taskTotalQty));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            AllTask1.add(task );
        }

        // The adapter keeps AllTask1 itself as its shown list and takes a separate copy as the
        // unfiltered source.
        adapter = new AllTaskViewAdapter(this, AllTask1);
        list.setAdapter(adapter);

    }

    /**
     * Holds one task row's text fields for display and for the extras passed on click.
     */
    private class AllTask extends AllTaskViewAdapter {

        String task_id;
        String task_name;
        String task_start_date;
        String task_end_date;
        String task_total_qty;
        String task_approved_mateial;
        String task_mrq_status;

        /**
         * Parsing uses this constructor with setters, so the approved material and status fields
         * stay null for parsed rows.
         */
        public AllTask(){

        }

        /**
         * Only this constructor sets the approved material and status fields.
         */
        public AllTask(String task_id, String task_name, String task_start_date, String task_end_date, String task_total_qty,  String task_approved_material, String task_mrq_status){

            this.task_id = task_id;
            this.task_name = task_name;
            this.task_start_date = task_start_date;
            this.task_end_date = task_end_date;
            this.task_total_qty = task_total_qty;
            this.task_approved_mateial = task_approved_material;
            this.task_mrq_status = task_mrq_status;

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

        public String getTask_end_date() {
            return task_end_date;
        }

        public void setTask_end_date(String task_end_date) {
            this.task_end_date = task_end_date;
        }

        public String getTask_total_qty() {
            return task_total_qty;
        }

        public void setTask_total_qty(String task_total_qty) {
            this.task_total_qty = task_total_qty;
        }
    }

    /**
     * Feeds the ListView from AllTaskList and filters it against the arraylist snapshot taken at
     * construction.
     */
    private class AllTaskViewAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater inflater;
        /**
         * The shown rows; cleared and refilled by filter.
         */
        private List<AllTask> AllTaskList = null;
        /**
         * Unfiltered copy taken once at construction; filter reads from it and never changes it.
         */
        private ArrayList<AllTask> arraylist;

        public AllTaskViewAdapter(){

        }

        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            // Copying here keeps the full set even after filter clears AllTaskList.
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList);

        }

        public class ViewHolder {

            TextView tvName;
            TextView tvStartDate;
            TextView tvEndDate;
            TextView tvTotalQty;

        }

        // Filter the list by task name
        public void filter(String charText) {
            // Matching is a case-insensitive substring test: with names "Pole Laying" and "Cable
            // Pull", text "pull" leaves only "Cable Pull", and empty text restores both in their
            // original order.
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                for (AllTask task : arraylist) {
                    if (task.getTask_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            // Tells the ListView to rebind, which also refreshes each row's click listener with
            // its new position.
            notifyDataSetChanged();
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
            // Ids are just positions, so they are not stable across filtering.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final ViewHolder holder;

            // A fresh row view is inflated only when the ListView has none to recycle; recycled
            // views carry their ViewHolder in the tag, skipping the findViewById calls.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.kfonmaterial_reqtask_list, null);

                // Locate the TextViews in kfonmaterial_reqtask_list.xml
                holder.tvName = (TextView) view.findViewById(R.id.taskname_display);
                holder.tvStartDate = (TextView) view.findViewById(R.id.start_date_display);
                holder.tvEndDate = (TextView) view.findViewById(R.id.end_date_display);
                holder.tvTotalQty = (TextView) view.findViewById(R.id.total_qty_display);


                view.setTag(holder);

            } else {

                holder = (ViewHolder) view.getTag();

            }

            // Set the results into TextViews
            holder.tvName.setText(AllTaskList.get(position).getTask_name());
            holder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvEndDate.setText(AllTaskList.get(position).getTask_end_date());
            holder.tvTotalQty.setText(AllTaskList.get(position).getTask_total_qty());

            // Listen for ListView Item Click
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open the material request detail for the selected task
                    Intent intent = new Intent(MaterialRequest.this, KfonMaterialRequestDetail.class);
                    // Pass selected data.Key, value into next activity.
                    intent.putExtra("task_id", (AllTaskList.get(position).getTask_id()));
                    intent.putExtra("taskname", (AllTaskList.get(position).getTask_name()));
                    intent.putExtra("estimated_qty", (AllTaskList.get(position).getTask_total_qty()));
                    startActivity(intent);
                }
            });
            return view;
        }


    }
}
