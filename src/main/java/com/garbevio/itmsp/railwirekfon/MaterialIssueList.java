/*
 * Lists the signed-in employee's material request tasks, fetched from a web service, with a search
 * box that narrows rows by task name; tapping a row opens a request detail screen. onCreate checks
 * connectivity, reads the employee id from the local SQLite user record and sends one Volley
 * request for a JSON array. Each object becomes an AllTask holding id, name, start, end and
 * estimated quantity, and AllTaskViewAdapter shows these rows. The activity and adapter share the
 * visible list, which filter rebuilds from the adapter's own full copy. Back leads to
 * FieldEngineerHome rather than the previous screen.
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

public class MaterialIssueList extends AppCompatActivity{

    private static String TAG = MaterialRequest.class.getSimpleName();
    private SessionManager session;
    private SQLiteHandler db;
    public EditText editsearch;
    ListView list;
    AllTaskViewAdapter adapter;

    /**
     * JSON keys of a material request row. The parser writes the same strings inline, so a changed
     * key must be edited in both places.
     */
    public static final String taskRecId = "taskid";
    public static final String taskStartDate = "start";
    public static final String taskEndDate = "end";
    public static final String taskName = "taskname";
    public static final String taskTotalQty = "estimated_qty";

    ArrayList<AllTask> arraylist = new ArrayList<AllTask>();
    /**
     * Created in onCreate and passed to the adapter, which clears and refills this same list
     * object on every search.
     */
    List<AllTask> AllTask1;
    JsonArrayRequest jsonArrayRequest ;
    /**
     * Assigned only inside JSON_DATA_WEB_CALL, so it is null when onCreate leaves early for lack
     * of network; onDestroy checks for that.
     */
    RequestQueue requestQueue ;
    private long backPressedTime = 0L;

    /**
     * this is onCreate method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.materialreqlist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // Without a connected network the user is sent to the splash screen, and the return skips
        // all setup, leaving list, db, session and the queue null.
        if (netInfo == null || !netInfo.isConnected()) {
            Toast.makeText(MaterialIssueList.this, "Please check your Internet.!",
                    Toast.LENGTH_LONG).show();

            Intent in = new Intent(MaterialIssueList.this, FragmentWelcomeSplash.class);
            startActivity(in);
            finish();
            return;
        }
        AllTask1 = new ArrayList<AllTask>();
        list = (ListView) findViewById(R.id.listview1);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        // The stored user row's "uid" becomes the URL's last path segment; for example, uid 42
        // gives URL_KFON_NEW_MATERIALREQ_LIST + "/42".
        String emp_id = user.get("uid");
        // Volley delivers the response on the main thread after onCreate returns, so editsearch,
        // assigned next, is already set when the callback uses it.
        JSON_DATA_WEB_CALL(emp_id);
        editsearch = (EditText) findViewById(R.id.search);
    }

    @Override
    protected void onDestroy() {
        // The screen's request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    /**
     * this method is used for backbutton press
     */
    @Override
    public void onBackPressed() {
        //Dashboard Page
        Intent intent = new Intent(MaterialIssueList.this, FieldEngineerHome.class);
        // Back always starts FieldEngineerHome and closes this screen, instead of only popping the
        // back stack.
        startActivity(intent);
        finish();
    }

    /**
     * this Method will Call a webservice and get the material request task list of the employee.
     */
    private void JSON_DATA_WEB_CALL(final String emp_id) {

        // The URL is the configured base, then "/", then the employee id; a null id becomes the
        // text "null" through concatenation.
        jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_KFON_NEW_MATERIALREQ_LIST + "/" + emp_id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        //Parse details here with list view
                        if(array.length() == 0){
                            editsearch.setFocusable(false);
                            editsearch.setEnabled(false);
                            editsearch.setCursorVisible(false);
                            editsearch.setKeyListener(null);
                            editsearch.setBackgroundColor(Color.TRANSPARENT);
                        }else {
                            // Parsing first guarantees that adapter exists before the watcher can
                            // call adapter.filter.
                            JSON_PARSE_DATA_AFTER_WEBCALL1(array);
                            editsearch.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count,
                                                              int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Refresh ListView according to text enter by user
                                    String text = editsearch.getText().toString()
                                            .toLowerCase(Locale.getDefault());
                                    adapter.filter(text);
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On any Volley failure, such as a timeout, an HTTP error or a body that
                        // is not a JSON array, only a toast appears. The list stays empty and the
                        // search box gets no watcher.
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

                    }
                });

        // A new queue per call, kept so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * This is the json parsing after web call which contains values from webserver
     *
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            // A row with a missing JSON key is skipped.
            AllTask task = new AllTask();
            JSONObject json = null;
            try {
                // A non-object element or an absent key throws JSONException, which skips just
                // that row.
                json = array.getJSONObject(i);
                task.setTask_id(json.getString("taskid"));
                task.setTask_name(json.getString("taskname"));
                task.setTask_start_date(json.getString("start"));
                task.setTask_end_date(json.getString("end"));
                // The estimated quantity is kept as the server's text and shown unchanged; it is
                // never parsed as a number.
                task.setTask_total_qty(json.getString("estimated_qty"));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            // Only rows whose five fields all parsed are added, in server order.
            AllTask1.add(task);
        }
        // The adapter receives AllTask1 itself, so filtering also rewrites the activity's list.
        adapter = new AllTaskViewAdapter(this, AllTask1);
        list.setAdapter(adapter);
    }

    /**
     * Shows the shared visible list and keeps a private snapshot of all rows from construction,
     * which filter uses to rebuild.
     */
    private class AllTaskViewAdapter extends BaseAdapter {
        private List<AllTask> AllTaskList = null;
        Context mContext;
        LayoutInflater inflater;
        private ArrayList<AllTask> arraylist;

        /**
         * Leaves the lists, context and inflater null. AllTask reaches this constructor through
         * super(), so each row object carries unset adapter fields.
         */
        public AllTaskViewAdapter(){
            super();
        }
        public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {
            mContext = context;
            this.AllTaskList = AllTaskList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AllTask>();
            // A separate copy, so clearing AllTaskList in filter does not lose the full set.
            this.arraylist.addAll(AllTaskList);
        }

        /**
         * Empty text restores every row; otherwise only rows whose lowercased task name contains
         * the lowercased text are kept, in original order. Example: "Duct Laying" and "Pole
         * Fixing" with text "pole" keeps only "Pole Fixing". The ListView then redraws.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            AllTaskList.clear();
            if (charText.length() == 0) {
                AllTaskList.addAll(arraylist);
            } else {
                for (AllTask task : arraylist) {
                    if (task.getTask_name().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        AllTaskList.add(task);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Caches the four TextViews of one row, so a recycled row skips findViewById.
         */
        public class ViewHolder {
            TextView tvName;
            TextView tvStartDate;
            TextView tvEndDate;
            TextView tvTotalQty;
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
            // The id is the position in the current filtered list, not a task id, so it shifts
            // after a search.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;

            // No recycled row is available, so a new one is inflated without a parent and its
            // holder is stored in the tag.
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
            // Capture position and set results to the TextViews
            holder.tvName.setText(AllTaskList.get(position).getTask_name());
            holder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
            holder.tvEndDate.setText(AllTaskList.get(position).getTask_end_date());
            holder.tvTotalQty.setText(AllTaskList.get(position).getTask_total_qty());

            // A new listener replaces the recycled row's old one on each bind and captures this
            // bind's position. A tap opens KfonMaterialRequestDetail with the task id, name and
            // estimated quantity, with no confirmation, and this screen stays open beneath it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, KfonMaterialRequestDetail.class);
                    intent.putExtra("task_id", AllTaskList.get(position).getTask_id());
                    intent.putExtra("taskname", AllTaskList.get(position).getTask_name());
                    intent.putExtra("estimated_qty", AllTaskList.get(position).getTask_total_qty());
                    startActivity(intent);
                }
            });
            return view;
        }


    }

    /**
     * Holds one material request row. The parser uses the no-argument constructor and sets only
     * id, name, the two dates and the quantity. The approved-material and status fields are
     * assigned only by the seven-argument constructor and have no getters.
     */
    private class AllTask extends AllTaskViewAdapter{

        String task_id;
        String task_name;
        String task_start_date;
        String task_end_date;
        String task_total_qty;
        String task_approved_mateial;
        String task_mrq_status;

        public AllTask(String task_id, String task_name, String task_start_date, String task_end_date,
                       String task_total_qty, String task_approved_mateial, String task_mrq_status) {
            super();
            this.task_id = task_id;
            this.task_name = task_name;
            this.task_start_date = task_start_date;
            this.task_end_date = task_end_date;
            this.task_total_qty = task_total_qty;
            this.task_approved_mateial = task_approved_mateial;
            this.task_mrq_status = task_mrq_status;
        }

        public AllTask() {
            super();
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

}
