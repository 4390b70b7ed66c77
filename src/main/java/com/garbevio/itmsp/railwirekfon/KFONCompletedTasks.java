/*
 * Fetches the signed-in user's tasks from the completed-task list URL and shows them as a list
 * that can be searched by name. onCreate first checks for an active network and goes back to the
 * splash screen if there is none. Otherwise it reads the user's uid from the local SQLite handler
 * and queues one Volley request for a JSON array. A non-empty reply is parsed into AllTask objects
 * in AllTask1, shown through AllTaskViewAdapter, and a search-box watcher re-filters the adapter
 * on each edit. The activity and the adapter share the AllTask1 list, and the adapter keeps its
 * own full copy to restore from.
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

public class KFONCompletedTasks extends AppCompatActivity {

    ListView list;
    /**
     * Stays null until a non-empty reply is parsed, and the search watcher is only attached after
     * it is set, so filter is never called through a null adapter.
     */
    AllTaskViewAdapter adapter;
    /**
     * Looked up after the request is queued. Volley delivers replies on the main thread after
     * onCreate returns, so the field is set by the time the callbacks use it.
     */
    public EditText editsearch;
    // JSON keys of a task record
    public static final String taskRecId = "taskid";
    public static final String taskName = "taskname";
    public static final String taskStartDate = "start";
    public static final String taskEndDate = "end";
    public static final String taskTotalQty = "estimated_qty";
    public static final String taskCompletedQty = "actual_qty";

    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    private static String TAG = KFONCompletedTasks.class.getSimpleName();
    RequestQueue requestQueue;
    JsonArrayRequest jsonArrayRequest;
    /**
     * Holds the parsed tasks. The adapter uses this same list object as the list it shows, so
     * filter() clears and refills it in place.
     */
    List<AllTask> AllTask1;
    private SQLiteHandler db;
    private SessionManager session;
    private long backPressedTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empincompletetasks);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no network, and both null and a
        // not-connected network count as offline.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        // The return skips everything below, so no request queue is made on this path; this is why
        // onDestroy checks requestQueue for null.
        if (!isConnected) {
            Toast.makeText(this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
            Intent obj = new Intent(this, FragmentWelcomeSplash.class);
            startActivity(obj);
            finish();
            return;
        }
        // Made before the request so the parser always has a list to add to.
        AllTask1 = new ArrayList<AllTask>();

        list = (ListView) findViewById(R.id.listview1);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        HashMap<String, String> user = db.getUserDetails();
        // The uid becomes the last path segment of the request URL, so uid "42" gives the list URL
        // followed by "/42". If the map has no "uid" entry, id is null and the URL ends in
        // "/null".
        String id = user.get("uid");

        JSON_DATA_WEB_CALL(id);
        editsearch = (EditText) findViewById(R.id.search);

    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Back always opens FieldEngineerHome and finishes this screen, so this screen is not left on
     * the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent obj = new Intent(KFONCompletedTasks.this, FieldEngineerHome.class);
        startActivity(obj);
        finish();
    }

    /**
     * Queues one GET request for a JSON array. Results come back only through the two listeners
     * below, both on the main thread.
     */
    private void JSON_DATA_WEB_CALL(String id) {
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_KFON_COMPLETED_TASK_LIST + "/" + id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // With no records, no adapter is made and the list stays empty. The search
                        // box is made non-editable so no text can be typed into it.
                        if (array.length() == 0) {
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            // Parsing comes first so the adapter exists before the watcher can
                            // call adapter.filter.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);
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
                                    String text = editsearch.getText().toString().toLowerCase((Locale.getDefault()));
                                    // Each edit filters again from the adapter's full copy, so
                                    // deleting characters widens the results again.
                                    adapter.filter(text);
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Errors show a network error. The list stays empty and the search box has no
                    // watcher.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                });
        // The queue is made only here, per call, and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Turns each reply record into an AllTask and adds it to AllTask1, then builds a single
     * adapter after the loop. Because failing records are skipped, the shown list can be shorter
     * than the reply.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            AllTask task = new AllTask();
            JSONObject json = null;
            // If a record lacks a key, getString throws and the task is skipped.
            try {
                json = array.getJSONObject(i);
                task.setTask_id(json.getString(taskRecId));
                task.setTask_name(json.getString(taskName));
                task.setTask_start_date(json.getString(taskStartDate));
                task.setTask_end_date(json.getString(taskEndDate));
                task.setTask_total_qty(json.getString(taskTotalQty));
                task.setTask_completed_qty(json.getString(taskCompletedQty));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            AllTask1.add(task);
        }
        // The adapter copies AllTask1 into its full list at this point, and filter() restores from
        // that copy.
        adapter = new AllTaskViewAdapter(this, AllTask1);
        list.setAdapter(adapter);

    }


    /**
     * AllTaskList is the list currently shown (the caller's list, changed in place). arraylist is
     * the full set captured at construction and is never changed afterwards.
     */
    private class AllTaskViewAdapter extends BaseAdapter {

        private List<AllTask> AllTaskList = null;
        private ArrayList<AllTask> arraylist;
        Context mContext;
        LayoutInflater inflater;

        /**
         * Leaves both lists and the inflater null. AllTask's constructors reach it through
         * super().
         */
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
         * Caches a row's TextViews in the row's tag, so a recycled row skips the findViewById
         * lookups.
         */
        public class ViewHolder {
            TextView tvName;
            TextView tvStartDate;
            TextView tvEndDate;
            TextView tvTotalQty;
            TextView tvCompletedQty;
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
            // The id is the position in the filtered list, so a task's id changes when the filter
            // changes.
            return position;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            View row = view;
            ViewHolder holder = null;
            // A null view means a fresh row is inflated and its holder stored in the tag.
            // Otherwise the recycled row's holder is read back.
            if (view == null) {
                holder = new ViewHolder();
                row = inflater.inflate(R.layout.kfontask_list_details, null);
                // Locate the TextViews in the row layout
                holder.tvName = (TextView) row.findViewById(R.id.taskname_display);
                holder.tvStartDate = (TextView) row.findViewById(R.id.start_date_display);
                holder.tvEndDate = (TextView) row.findViewById(R.id.end_date_display);
                holder.tvTotalQty = (TextView) row.findViewById(R.id.total_qty_display);
                holder.tvCompletedQty = (TextView) row.findViewById(R.id.completed_qty_display);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            // Every field is set on every call, because a recycled row still shows the previous
            // task's values.
            holder.tvName.setText(AllTaskList.get(position).getTask_name());
            holder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvEndDate.setText(AllTaskList.get(position).getTask_end_date());
            holder.tvTotalQty.setText(AllTaskList.get(position).getTask_total_qty());
            holder.tvCompletedQty.setText(AllTaskList.get(position).getTask_completed_qty());
            return row;
        }

        // Filters the shown tasks by name
        public void filter(String charText) {
            // The search text and each name are both lowercased, so matching ignores case. For
            // example, "lay" matches "Cable Laying" but not "Splicing".
            charText = charText.toLowerCase(Locale.getDefault());
            // AllTaskList is the activity's AllTask1, so this clear also empties that list until
            // it is refilled below.
            AllTaskList.clear();

            // Empty text brings back every task in its original order.
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                for (AllTask task : arraylist) {
                    if (task.getTask_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            // Tells the ListView to redraw from the refilled AllTaskList.
            notifyDataSetChanged();
        }
    }

    /**
     * One parsed task record. Every field, quantities included, is kept as the string the server
     * sent.
     */
    private class AllTask extends AllTaskViewAdapter {
        String task_id;
        String task_name;
        String task_start_date;
        String task_end_date;
        String task_total_qty;
        String task_completed_qty;

        public AllTask(String task_id, String task_name, String task_start_date, String task_end_date, String task_total_qty, String task_completed_qty) {
            super();
            this.task_id = task_id;
            this.task_name = task_name;
            this.task_start_date = task_start_date;
            this.task_end_date = task_end_date;
            this.task_total_qty = task_total_qty;
            this.task_completed_qty = task_completed_qty;
        }

        public AllTask() {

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

        public String getTask_completed_qty() {
            return task_completed_qty;
        }

        public void setTask_completed_qty(String task_completed_qty) {
            this.task_completed_qty = task_completed_qty;
        }

    }

}
