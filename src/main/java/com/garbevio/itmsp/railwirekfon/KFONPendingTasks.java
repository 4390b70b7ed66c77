/*
 * Shows the signed-in user's pending tasks. After it confirms a network connection, it reads the
 * user's uid from the local SQLite store and fetches a JSON array of tasks from the pending-task
 * URL with Volley. Each object becomes an AllTask row. The activity and the adapter share one row
 * list by reference, and the adapter keeps its own copy of the full set so the search box can
 * narrow and then restore the visible rows by task name. Tapping a row opens KfonTaskDetailView
 * for that task, and Back returns to FieldEngineerHome.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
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

public class KFONPendingTasks extends AppCompatActivity {

    private static String TAG = KFONPendingTasks.class.getSimpleName();
    ListView list;
    RequestQueue requestQueue;
    JsonArrayRequest jsonArrayRequest;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    /**
     * Backing list for the adapter. JSON_PARSE_DATA_AFTER_WEBCALL1 fills it, then
     * AllTaskViewAdapter.filter clears and refills it in place, so after a search it holds only
     * the matching tasks.
     */
    List<AllTask> AllTask1;
    AllTaskViewAdapter adapter;
    public EditText editsearch;
    /**
     * JSON keys read from each task object in the response; if an object lacks any one of them,
     * getString throws and that task is dropped.
     */
    public static final String taskRecId = "taskid";
    public static final String taskName = "taskname";
    public static final String taskStartDate = "start";
    public static final String taskEndDate = "end";
    public static final String taskTotalQty = "estimated_qty";
    public static final String taskCompletedQty = "actual_qty";
    public static final String taskStatus = "status";
    private SQLiteHandler db;
    private SessionManager session;
    private long backPressedTime = 0;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empincompletetasks);


        /*********Checking Internet Connection******************/
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // With no connected active network the screen shows a toast, opens FragmentWelcomeSplash
        // and returns early, so no views are looked up and no request is queued.
        if (networkInfo != null && networkInfo.isConnected()) {
        } else {
            Toast.makeText(this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(KFONPendingTasks.this, FragmentWelcomeSplash.class));
            finish();
            return;
        }

        // The list and ListView must exist before the response arrives, because the parser adds to
        // AllTask1 and sets the adapter on list.
        AllTask1 = new ArrayList<AllTask>();
        list = (ListView) findViewById(R.id.listview1);

        db = new SQLiteHandler(getApplicationContext());
        session =new SessionManager(getApplicationContext());

        // The uid stored in the local user record selects whose tasks the server returns.
        HashMap<String, String> user = db.getUserDetails();
        String uid = user.get("uid");
        JSON_DATA_WEB_CALL(uid);
        // editsearch is assigned after the request is queued. This works because Volley delivers
        // responses on the main thread, which can only happen after onCreate returns.
        editsearch = (EditText) findViewById(R.id.search);

    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Back always opens FieldEngineerHome explicitly and finishes this screen, rather than relying on
     * the back stack.
     */
    @Override
    public void onBackPressed() {
            startActivity(new Intent(KFONPendingTasks.this, FieldEngineerHome.class));
            finish();
    }

    /**
     * Builds a GET request whose URL is the pending-task URL plus "/" plus uid, so uid 42 gives
     * the base URL followed by "/42". It queues the request on a new queue kept in requestQueue so
     * onDestroy can stop it.
     */
    private void JSON_DATA_WEB_CALL(String uid){

        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_KFON_PENDING_TASK_LIST+"/"+uid,

                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // An empty array leaves the ListView with no adapter and locks the search
                        // box so it can't take focus or input and shows no background.
                        if(array.length() == 0){
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }else{
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);

                            // The watcher is attached only once data exists, since
                            // afterTextChanged calls adapter.filter and adapter is set by the
                            // parse call just above.
                            editsearch.addTextChangedListener(new TextWatcher() {

                                // Capture Text in EditText
                                public void afterTextChanged(Editable arg0) {
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }

                                public void beforeTextChanged(CharSequence arg0, int arg1,
                                                              int arg2, int arg3) {
                                }

                                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                                          int arg3) {
                                }
                            });
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure only a toast appears; no adapter or watcher is attached, so the list
                // stays empty.
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

            }
        });
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * An object missing any of the seven keys throws JSONException and is logged and skipped with
     * continue, so the adapter can show fewer rows than the array had. For example, three objects
     * where the second lacks "status" yield two rows. The adapter is created here, once, over
     * AllTask1.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){
        for(int i = 0; i<array.length(); i++) {
            AllTask allTask = new AllTask();

            try {
                JSONObject json= array.getJSONObject(i);
                allTask.setTask_id(json.getString(taskRecId));
                allTask.setTask_name(json.getString(taskName));
                allTask.setTask_start_date(json.getString(taskStartDate));
                allTask.setTask_end_date(json.getString(taskEndDate));
                allTask.setTask_total_qty(json.getString(taskTotalQty));
                allTask.setTask_completed_qty(json.getString(taskCompletedQty));
                allTask.setTask_status(json.getString(taskStatus));

            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            AllTask1.add(allTask);
        }

        adapter = new AllTaskViewAdapter(KFONPendingTasks.this, AllTask1);
        list.setAdapter(adapter);

    }


    /**
     * Serves rows from AllTaskList, the same list object as the activity's AllTask1, and keeps a
     * separate full copy for searching.
     */
    private class AllTaskViewAdapter extends BaseAdapter{

        Context mContext;
        LayoutInflater inflater;
        private List<AllTask> AllTaskList = null;
        /**
         * Snapshot of every task taken at construction. filter always searches this copy, never
         * AllTaskList, so rows hidden by one search can come back in the next.
         */
        private ArrayList<AllTask> arraylist;

        public AllTaskViewAdapter() {

        }

        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Caches the row's TextViews in the view's tag so recycled rows skip findViewById.
         */
        public  class ViewHolder {
            TextView tvName;
            TextView tvStartDate;
            TextView tvEndDate;
            TextView tvTotalQty;
            TextView tvCompletedQty;
            TextView tvStatus;
            TextView tvStatusview;
        }

        // Filters the list by task name
        public void filter(String charText) {
            // Matching is a case-insensitive substring test in the default locale, and the list is
            // rebuilt from the snapshot on every call. With tasks "Cable Laying" and "Pole
            // Survey", typing "POLE" keeps only "Pole Survey", and clearing the text restores
            // both.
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
            // Without this the ListView would keep the old row count and contents after the list
            // was rebuilt.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return AllTaskList.size();
        }

        @Override
        public Object getItem(int i) {
            return AllTaskList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is only the position in the current, possibly filtered, list, so it changes
            // when the filter changes.
            return i;
        }



        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // A new row is inflated only when there is no recycled view to reuse; otherwise its
            // cached holder is taken from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.kfontask_list_details, null);

                holder.tvName = (TextView) convertView.findViewById(R.id.taskname_display);
                holder.tvStartDate = (TextView) convertView.findViewById(R.id.start_date_display);
                holder.tvEndDate = (TextView) convertView.findViewById(R.id.end_date_display);
                holder.tvTotalQty = (TextView) convertView.findViewById(R.id.total_qty_display);
                holder.tvCompletedQty = (TextView) convertView.findViewById(R.id.completed_qty_display);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.taskstatus);
                holder.tvStatusview = (TextView) convertView.findViewById(R.id.taskstatus_view);

                // The status fields are hidden once, at inflation, and recycled views keep that
                // state; no task status is ever written into them.
                holder.tvStatus.setVisibility(View.GONE);
                holder.tvStatusview.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Values are looked up by position in the filtered list, so after a search position 0
            // is the first match, not the first task fetched.
            holder.tvName.setText(AllTaskList.get(position).getTask_name());
            holder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvEndDate.setText(AllTaskList.get(position).getTask_end_date());
            holder.tvTotalQty.setText(AllTaskList.get(position).getTask_total_qty());
            holder.tvCompletedQty.setText(AllTaskList.get(position).getTask_completed_qty());

            // A new listener is set on every bind so a recycled view opens the task now at this
            // position rather than the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The intent carries only the id and name; the detail screen must load
                    // everything else itself.
                    Intent intent = new Intent(KFONPendingTasks.this, KfonTaskDetailView.class);

                    // The extra keys "task_id" and "taskname" must match what
                    // KfonTaskDetailView reads.
                    intent.putExtra("task_id",  AllTaskList.get(position).getTask_id());
                    intent.putExtra("taskname",  AllTaskList.get(position).getTask_name());

                    startActivity(intent);

                }
            });
            return convertView;
        }
    }

    /**
     * One task as read from the response. Every value stays the raw string from the JSON, dates
     * and quantities included.
     */
    private class AllTask extends AllTaskViewAdapter {
        String task_id;
        String task_name;
        String task_start_date;
        String task_end_date;
        String task_total_qty;
        String task_completed_qty;
        String task_status;


        /**
         * Sets all seven fields at once, whereas the parser in this activity uses the empty
         * constructor and then the setters.
         */
        public AllTask(String task_id,
                          String task_name,
                          String task_start_date,
                          String task_end_date,
                          String task_total_qty,
                          String task_completed_qty,
                          String task_status) {
            this.task_id=task_id;
            this.task_name=task_name;
            this.task_start_date=task_start_date;
            this.task_end_date=task_end_date;
            this.task_total_qty=task_total_qty;
            this.task_completed_qty=task_completed_qty;
            this.task_status=task_status;

        }

        public AllTask(){}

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

    }

}
