/*
 * Shows a searchable list of tasks fetched from the server for the user id and district stored in
 * the local SQLite user record. The screen's frames and image buttons lead to other task screens,
 * and a tapped row opens its updates screen. onCreate passes uid and district to
 * JSON_DATA_WEB_CALL, whose response callback hands a non-empty array to
 * JSON_PARSE_DATA_AFTER_WEBCALL1. That method turns each object into an AllTask in AllTask1 and
 * wraps that list in an AllTaskViewAdapter, which the search box then filters by task name. The
 * options menu logs out by clearing the session flag and the stored users.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class DCDashboardNew extends AppCompatActivity {
    /**
     * These are the keys read from each JSON task object in JSON_PARSE_DATA_AFTER_WEBCALL1. The
     * completion-date field is filled from the task_assigned_date key, so that is the date each
     * row shows.
     */
    public static final String task_id = "id";
    public static final String task_name = "task_name";
    public static final String task_description = "task_description";
    public static final String task_completion_date = "task_assigned_date";
    public static final String task_assigned_to = "task_assigned_to";
    private static String TAG = FirstLoginKFON.class.getSimpleName();
    /**
     * Holds the parsed tasks. The adapter keeps this same list object as its visible rows, so a
     * search rewrites its contents.
     */
    List<AllTask> AllTask1;
    ListView list;
    JsonArrayRequest jsonArrayRequest;
    RequestQueue requestQueue;
    AllTaskViewAdapter adapter;
    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    ImageView ibTaskCreation, ibIncomepletetasklist;
    public EditText editsearch;
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Time in milliseconds recorded by the first branch of onBackPressed; it is zero until then.
     */
    private long backPressedTime = 0;

    FrameLayout fml1;

    FrameLayout fml2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dcdashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        db = new SQLiteHandler(getApplicationContext());

        session = new SessionManager(getApplicationContext());

        // fml1, fml2 and the task creation image all open DCDistrictTasks; only the incomplete
        // image opens a different screen, DailyAllTasksList.
        fml1 = (FrameLayout) findViewById(R.id.fml1);
        fml1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent task = new Intent(DCDashboardNew.this, DCDistrictTasks.class);
                startActivity(task);
            }
        });

        fml2 = (FrameLayout) findViewById(R.id.fml2);
        fml2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent task = new Intent(DCDashboardNew.this, DCDistrictTasks.class);
                startActivity(task);
            }
        });

        ibTaskCreation = (ImageView) findViewById(R.id.taskcreationbtn);
        ibIncomepletetasklist = (ImageView) findViewById(R.id.incompletebtn);

        // Created before the request below is queued, so the parse step has a list to append to.
        AllTask1 = new ArrayList<AllTask>();

        list = (ListView) findViewById(R.id.listview1);

        ibTaskCreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DCDashboardNew.this, DCDistrictTasks.class);
                startActivity(intent);
            }
        });

        ibIncomepletetasklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentincomp = new Intent(DCDashboardNew.this, DailyAllTasksList.class);
                startActivity(intentincomp);
            }
        });

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        // A missing uid or district key gives null, which the URL concatenation writes out as the
        // text null.
        HashMap<String, String> user = db.getUserDetails();
        String uid = user.get("uid");
        String district = user.get("district");

        // This only queues the request. Volley runs its callbacks later on the main thread, after
        // onCreate returns and editsearch below has been found, which the callbacks rely on.
        JSON_DATA_WEB_CALL(uid, district);

        // Locate the search EditText
        editsearch = (EditText) findViewById(R.id.search);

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
        int id = item.getItemId();

        // Only the action_settings item logs out; super still runs afterwards and its result is
        // returned for every item.
        if (id == R.id.action_settings) {
            logoutUser();
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Logs out the user, clears the stored user data and returns to the login screen.
     */
    public void logoutUser() {
        session.setLogin(false);

        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(DCDashboardNew.this, FirstLoginKFON.class);
        startActivity(intent);
        // finish() removes the dashboard from the back stack, so pressing Back on the login screen
        // does not return here.
        finish();
    }

    /**
     * Sends a GET to AppConfig.URL_ALL_CREATED_TASKS followed by /uid/district; for example, uid
     * u1 and district d1 give base/u1/d1. The request runs on a new Volley queue held in
     * requestQueue so that onDestroy can stop it.
     */
    private void JSON_DATA_WEB_CALL(final String uid, String district) {
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_ALL_CREATED_TASKS + "/" + uid + "/" + district,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // get response
                        if (response.length() == 0) {
                            // With no tasks, no adapter is set and no text watcher is attached, so
                            // the search box is shut off rather than left to take text that
                            // nothing would filter.
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);

                        } else {
                            // Parsing runs first, so adapter is already set before the watcher
                            // below can call filter.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(response);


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
                                    // Every edit refilters from the full snapshot, so deleting
                                    // characters brings rows back and an empty box restores all
                                    // tasks.
                                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }
                            });

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the user only gets this toast; the list stays empty and no search
                // filtering is wired up.
                Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
            }
        });

        // Creating RequestQueue.
        requestQueue = Volley.newRequestQueue(DCDashboardNew.this);

        // Adding the JsonArrayRequest object into requestQueue.
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Converts each array element into an AllTask and shows them through a new AllTaskViewAdapter.
     * An element that is not an object, or lacks any of the five keys, throws JSONException and is
     * skipped by continue, so it never reaches AllTask1. For example, three objects where the
     * second has no task_assigned_to key yield two rows.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            AllTask task = new AllTask();

            JSONObject json = null;

            try {

                json = array.getJSONObject(i);

                task.setTask_id(json.getString(task_id));
                task.setTask_name(json.getString(task_name));
                task.setTask_description(json.getString(task_description));
                task.setTask_completion_date(json.getString(task_completion_date));
                task.setTask_assigned_to(json.getString(task_assigned_to));

            } catch (JSONException e) {

                e.printStackTrace();
                continue;
            }

            AllTask1.add(task);
        }

        // The adapter copies AllTask1 at this point, and later searches filter from that copy.
        adapter = new AllTaskViewAdapter(DCDashboardNew.this, AllTask1);

        list.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Both branches close the screen. If more than 2000 ms have passed since the recorded time
        // (for instance on the first press, while backPressedTime is still 0), it stores t and
        // calls finish() without super; otherwise it calls super.onBackPressed() and then
        // finish().
        long t = System.currentTimeMillis();
        if (t - backPressedTime > 2000) {    // 2 secs
            backPressedTime = t;
            finish();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Holds the five string values of one task as read from the JSON; rows and the click handler
     * read them through the getters.
     */
    private class AllTask extends AllTaskViewAdapter {
        String task_id, task_name, task_description, task_completion_date, task_assigned_to;

        public AllTask(String task_id, String task_name, String task_description, String task_completion_date, String task_assigned_to) {
            this.task_id = task_id;
            this.task_name = task_name;
            this.task_description = task_description;
            this.task_completion_date = task_completion_date;
            this.task_assigned_to = task_assigned_to;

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

        public String getTask_description() {
            return task_description;
        }

        public void setTask_description(String task_description) {
            this.task_description = task_description;
        }

        public String getTask_completion_date() {
            return task_completion_date;
        }

        public void setTask_completion_date(String task_completion_date) {
            this.task_completion_date = task_completion_date;
        }

        public String getTask_assigned_to() {
            return task_assigned_to;
        }

        public void setTask_assigned_to(String task_assigned_to) {
            this.task_assigned_to = task_assigned_to;
        }


    }

    /**
     * Adapts a task list to all_task_assigned_view rows. AllTaskList is the caller's list used
     * directly as the visible rows, while arraylist is a copy taken at construction from which
     * filter rebuilds it.
     */
    private class AllTaskViewAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater inflater;
        private List<AllTask> AllTaskList = null;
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

        public class ViewHolder {
            TextView tvTaskName, tvCompletionDate, tvAssignedEmpName;
        }

        /**
         * Clears the visible list and refills it from the copy with tasks whose name, lowercased
         * in the default locale, contains charText. For example, names Survey and Cable Laying
         * with charText ca keep only Cable Laying. notifyDataSetChanged then redraws the ListView.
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
            // Uses the row's position in the current filtered list as its id, so ids shift when
            // the filter changes.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A fresh row view is inflated and its TextViews looked up once, then cached in the
            // view's tag so recycled views skip findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.all_task_assigned_view, null);
                // Locate the TextViews in all_task_assigned_view.xml
                holder.tvTaskName = (TextView) view.findViewById(R.id.tvTaskame);
                holder.tvAssignedEmpName = (TextView) view.findViewById(R.id.tvResource);
                holder.tvCompletionDate = (TextView) view.findViewById(R.id.tvTaskETR);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Set the results into TextViews
            holder.tvTaskName.setText(AllTaskList.get(position).getTask_name());
            holder.tvAssignedEmpName.setText(AllTaskList.get(position).getTask_assigned_to());
            holder.tvCompletionDate.setText(AllTaskList.get(position).getTask_completion_date());
            // Listen for ListView Item Click
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener is set again on every bind because recycled views change
                    // position. On click it reads AllTaskList at that position and opens
                    // DCSubTaskDailyUpdatesList with the task's id under the extra key task_id.
                    Intent intent = new Intent(DCDashboardNew.this,
                            DCSubTaskDailyUpdatesList.class);
                    intent.putExtra("task_id", (AllTaskList.get(position).getTask_id()));

                    startActivity(intent);
                }
            });
            return view;

        }


    }


}
