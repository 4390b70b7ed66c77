/*
 * Shows the logged-in user's delayed tasks, which it loads from a web endpoint as a JSON array.
 * onCreate checks connectivity, reads the user id from the local database and queues a Volley
 * request. JSON_PARSE_DATA_AFTER_WEBCALL1 turns the response into AllTask records, and
 * AllTaskViewAdapter binds them to the ListView. The search box filters the shown rows by task
 * name. The adapter and the ListView share the AllTask1 list, which filter clears and refills in
 * place. The adapter field is created before the search watcher is attached, so filter never runs
 * on a null adapter. Tapping a row either shows a notice or asks for confirmation, then opens the
 * detail screen.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;
import Helper.SessionManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KfonTaskDelayedAllList extends AppCompatActivity {
    ListView list;
    private static String TAG = KfonTaskDelayedAllList.class.getSimpleName();
    JsonArrayRequest jsonArrayRequest;

    private SessionManager session;
    private SQLiteHandler db;

    RequestQueue requestQueue;
    /**
     * The list handed to the adapter. The adapter's filter clears and refills this same list, so
     * after a search it holds only the matching tasks.
     */
    List<AllTask> AllTask1;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();

    public EditText editsearch;

    AllTaskViewAdapter adapter;

    /**
     * JSON keys read from each element of the response array. getString throws JSONException when
     * a key is absent, which drops that element.
     */
    public static final String taskRecId = "taskid";
    public static final String taskName = "taskname";
    public static final String taskStartDate = "start";
    public static final String taskEndDate = "end";
    public static final String taskTotalQty = "estimated_qty";
    public static final String taskCompletedQty = "actual_qty";
    public static final String taskStatus="status";

    private long backPressedTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.materialreqlist);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network, so the null check must come
        // before isConnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        // This branch finishes and returns, so no request is queued.
        if (!isConnected) {
            Toast.makeText(KfonTaskDelayedAllList.this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
            Intent in = new Intent(KfonTaskDelayedAllList.this, FragmentWelcomeSplash.class);
            startActivity(in);
            this.finish();
            return;
        }

        AllTask1 = new ArrayList<>();
        list = (ListView) findViewById(R.id.listview1);
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // The "uid" entry of the stored user details becomes the last path segment of the request
        // URL.
        final String userId = db.getUserDetails().get("uid");
        JSON_DATA_WEB_CALL(userId);
        // Volley delivers the response on the main thread after onCreate returns, so editsearch is
        // assigned before the response listener reads it.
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
        // Override the default onBackPressed()
        super.onBackPressed();
        finish();
    }

    private void JSON_DATA_WEB_CALL(String userId) {

        // The three-argument JsonArrayRequest issues a GET. For example, user id "42" gives the
        // configured base URL followed by "/42".
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_KFON_NEW_TASK_DELAY_LIST + "/" + userId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // No tasks: disable the search box
                        if (array.length() == 0) {
                            // Removing focus and the key listener stops any typing, so filter
                            // cannot be reached when nothing was loaded.
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            // Parsing must come first: it creates the adapter that
                            // afterTextChanged calls. Attaching the watcher earlier could call
                            // filter on a null adapter.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);

                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                                              int arg3) {

                                }

                                @Override
                                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                                }

                                @Override
                                public void afterTextChanged(Editable arg0) {
                                    // The text is lowercased with the default locale, matching how
                                    // filter lowercases task names.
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
                        // On failure only a toast appears. The list stays empty and no text
                        // watcher is attached, so typing in the search box changes nothing.
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

                    }
                }
        );

        // A new queue is created per call and kept in the field so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        // A malformed element is skipped.
        for (int i = 0; i < array.length(); i++) {
            // A fresh record per element. If any of the seven keys is missing, continue skips the
            // add below. For example, three elements where the second lacks "status" yield two
            // rows.
            AllTask task = new AllTask();
            try {

                JSONObject json = array.getJSONObject(i);
                task.setTask_id(json.getString(taskRecId));
                task.setTask_name(json.getString(taskName));
                task.setTask_start_date(json.getString(taskStartDate));
                task.setTask_end_date(json.getString(taskEndDate));
                task.setTask_total_qty(json.getString(taskTotalQty));
                task.setTask_completed_qty(json.getString(taskCompletedQty));
                task.setTask_status(json.getString(taskStatus));

            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }


            AllTask1.add(task);
        }

        // The adapter keeps a reference to AllTask1 itself as its shown list and copies it into
        // its own list for filtering.
        adapter = new AllTaskViewAdapter(
                KfonTaskDelayedAllList.this, AllTask1);

        list.setAdapter(adapter);
    }


    /**
     * Holds one task's seven values as the strings returned by getString, including dates and
     * quantities. The parser fills it through the no-argument constructor and the setters.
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
         * Takes the values in the order id, name, start, end, total quantity, completed quantity,
         * status.
         */
        public AllTask(String taskRecId, String taskName, String taskStartDate, String taskEndDate,
                       String taskTotalQty, String taskCompletedQty, String taskStatus) {
            this.task_id = taskRecId;
            this.task_name = taskName;
            this.task_start_date = taskStartDate;
            this.task_end_date = taskEndDate;
            this.task_total_qty = taskTotalQty;
            this.task_completed_qty = taskCompletedQty;
            this.task_status = taskStatus;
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

        public String getTask_status() {
            return task_status;
        }

        public void setTask_status(String task_status) {
            this.task_status = task_status;
        }
    }

    private class AllTaskViewAdapter extends BaseAdapter {

        // Declare Variables
        Context mContext;
        LayoutInflater inflater;
        /**
         * AllTaskList is the live list the ListView shows. arraylist is the full set captured at
         * construction and is never changed afterwards.
         */
        private List<AllTask> AllTaskList = null;
        private ArrayList<AllTask> arraylist;

        public AllTaskViewAdapter() {
        }

        /**
         * Copying into arraylist is what lets filter restore every row once the search text is
         * cleared.
         */
        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList1) {
            mContext = context;
            this.AllTaskList = AllTaskList1;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            this.arraylist.addAll(AllTaskList1);

        }

        /**
         * Rebuilds the shown list from the full copy. Empty text restores every task. Otherwise it
         * keeps tasks whose lowercased name contains the text. For example, with names "Cable
         * Laying" and "Pole Survey", the text "la" keeps only "Cable Laying".
         */
        public void filter(String charText) {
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
            // Makes the ListView query getCount and getView again, so it redraws from the refilled
            // list.
            notifyDataSetChanged();
        }

        /**
         * Caches a row's views so findViewById runs only when a row is inflated, not on every
         * bind.
         */
        public class ViewHolder {
            TextView tvName;
            TextView tvStartDate, tvEndDate;
            TextView tvTotalQty;
            TextView tvCompletedQty;
            TextView tvStatus,tvStatusview;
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
            // Positions double as ids, so an id refers to the current filtered position, not to
            // the task.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final AllTaskViewAdapter.ViewHolder viewHolder;

            // A null view means no recycled row is available. A recycled row carries its holder in
            // its tag.
            if (view == null) {
                viewHolder = new AllTaskViewAdapter.ViewHolder();
                view = inflater.inflate(R.layout.kfontask_list_details, null);

                viewHolder.tvName = (TextView) view.findViewById(R.id.taskname_display);
                viewHolder.tvStartDate = (TextView) view.findViewById(R.id.start_date_display);
                viewHolder.tvEndDate = (TextView) view.findViewById(R.id.end_date_display);
                viewHolder.tvTotalQty = (TextView) view.findViewById(R.id.total_qty_display);
                viewHolder.tvCompletedQty = (TextView) view.findViewById(R.id.completed_qty_display);
                viewHolder.tvStatus = (TextView) view.findViewById(R.id.taskstatus);
                viewHolder.tvStatusview = (TextView) view.findViewById(R.id.taskstatus_view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (AllTaskViewAdapter.ViewHolder) view.getTag();
            }

            // Set the results into TextViews
            viewHolder.tvName.setText(AllTaskList.get(position).getTask_name());
            viewHolder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            viewHolder.tvEndDate.setText(AllTaskList.get(position).getTask_end_date());
            viewHolder.tvTotalQty.setText(AllTaskList.get(position).getTask_total_qty());
            viewHolder.tvCompletedQty.setText(AllTaskList.get(position).getTask_completed_qty());

            // The status label appears only for the exact, case-sensitive value "In-Progress". The
            // else branch is needed because rows are recycled: without it, a reused row would keep
            // the label visible from an earlier task.
            if (AllTaskList.get(position).getTask_status().equals("In-Progress")) {
                viewHolder.tvStatusview.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setText(AllTaskList.get(position).getTask_status());
                viewHolder.tvStatus.setTextColor(Color.BLUE);
            } else {
                viewHolder.tvStatusview.setVisibility(View.GONE);
                viewHolder.tvStatus.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind to capture the current position. It reads
            // AllTaskList at click time, so it acts on the task now at that filtered position.
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // An empty total quantity, such as a JSON value of "", only shows a notice.
                    // Otherwise any status except "Completed" asks for confirmation. A "Completed"
                    // task with a quantity does nothing on tap.
                    if (AllTaskList.get(position).getTask_total_qty().isEmpty()) {
                        new AlertDialog.Builder(KfonTaskDelayedAllList.this)
                                .setIcon(R.mipmap.ic_launcher_round)
                                .setTitle("Task Update.!")
                                .setMessage("Total Quantity is empty you cannot update this task.!")
                                .setPositiveButton("OK", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    } else if (!AllTaskList.get(position).getTask_status().equals("Completed")) {
                        new AlertDialog.Builder(KfonTaskDelayedAllList.this)
                                .setIcon(R.mipmap.ic_launcher_round)
                                .setTitle("Task Update.!")
                                .setMessage("Are you sure you want to update this delayed task.?")
                                .setPositiveButton("OK", null)
                                .setNegativeButton("Cancel", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The detail screen receives the id, name and estimated
                                        // quantity under the keys "task_id", "taskname" and
                                        // "estimated_qty", all as strings.
                                        Intent in = new Intent(KfonTaskDelayedAllList.this, KfonTaskDetailView.class);
                                        in.putExtra("task_id", AllTaskList.get(position).getTask_id());
                                        in.putExtra("taskname", AllTaskList.get(position).getTask_name());
                                        in.putExtra("estimated_qty", AllTaskList.get(position).getTask_total_qty());
                                        startActivity(in);
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    // Cancel only closes the dialog and leaves this screen
                                    // unchanged.
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                }
            });

            // The same row view, new or recycled, is returned with its fields and click listener
            // updated for this position.
            return view;
        }
    }

}
