/*
 * Shows a field employee the subtasks the server returns for them, assumed from the name to be
 * on-hold ones, in a searchable list. On start it checks for a network connection, reads the
 * employee id from the local user table and fetches a JSON array for that id. Each array element
 * becomes a task record in a list that the adapter shares and filters in place as the search box
 * text changes. Tapping a row asks for confirmation, then opens the detail screen with that task's
 * values and closes this one. The action bar menu opens notifications or the issue list, or logs
 * out after stopping the location service.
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

public class EmployeeOnHoldSubtaskList extends AppCompatActivity {

    private static String TAG = EmployeeOnHoldSubtaskList.class.getSimpleName();

    ListView list;

    AllTaskViewAdapter adapter;

    /**
     * Not read by any method here; the adapter keeps its own unfiltered copy under the same name.
     */
    ArrayList<AllTask> arraylist = new ArrayList<>();
    public EditText editsearch;

    JsonArrayRequest jsonArrayRequest;
    List<AllTask> allTasks;
    RequestQueue requestQueue;

    /**
     * JSON keys read from each array element; every one must be present, or that element is
     * dropped during parsing.
     */
    public static final String taskMovId = "id";
    public static final String taskRecId = "taskid";
    public static final String taskName = "taskname";
    public static final String taskStartDate = "task_date";
    public static final String taskCompletedQty = "workcompleted";
    public static final String taskTotalCompleted = "completed_qty";
    public static final String taskStatus = "status";
    public static final String taskEsriFt = "esri_ft";

    private SQLiteHandler db;
    private SessionManager session;

    private long backPressedTime = 0l;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_movement_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(this, "Please check your Internet.!", Toast.LENGTH_LONG).show();
            Intent network_intent = new Intent(EmployeeOnHoldSubtaskList.this, FragmentWelcomeSplash.class);
            startActivity(network_intent);
            finish();
            return;
        }

        allTasks = new ArrayList<>();
        list =  findViewById(R.id.listview1);

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());
        // The employee id comes from the user row stored locally at login and is appended to the
        // request URL.
        HashMap<String, String> user = db.getUserDetails();
        String uid = user.get("uid"); //getting the employee id

        // The request is only queued here; Volley delivers its callbacks on the main thread after
        // onCreate returns, so editsearch is already assigned when onResponse uses it.
        JSON_DATA_WEB_CALL(uid); //loading the employee's on-hold subtasks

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

        if (id == R.id.notification) {
            Intent intent = new Intent(EmployeeOnHoldSubtaskList.this, KFONAllnotification.class);
            startActivity(intent);
        } else if (id == R.id.issue_request) {
            Intent issue_task_intent = new Intent(EmployeeOnHoldSubtaskList.this, EmployeeFieldIssueOnTaskList.class);
            startActivity(issue_task_intent);
        }  else if (id == R.id.action_settings) {

            Intent map_location_intent = new Intent(EmployeeOnHoldSubtaskList.this, MyMAPService.class);
            stopService(map_location_intent);
            logoutUser();
        }

        // Every branch falls through to the superclass, so the Home/Up item is still handled
        // there.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the login flag and the stored user rows before opening the login screen, then
     * finishes so Back cannot return to this list.
     */
    public void logoutUser() {
        session.setLogin(false);

        db.deleteUsers();
        Intent logout_intent = new Intent(EmployeeOnHoldSubtaskList.this, FirstLoginKFON.class);
        startActivity(logout_intent);
        finish();
    }

    /**
     * Builds the URL as the configured base plus "/" plus the employee id, e.g. base "/E17" for id
     * "E17".
     */
    private void JSON_DATA_WEB_CALL(String emp_id){

      jsonArrayRequest = new JsonArrayRequest(AppConfig.URL_FE_SUBTASK_ONHOLD_MOVEMENT_LIST+"/"+emp_id, new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray array) {
          // An empty result leaves the list without an adapter, so the search box is disabled and
          // made to look inert rather than filtering nothing.
          if(array.length() == 0){

          editsearch.setFocusable(false);
          editsearch.setEnabled(false);
          editsearch.setCursorVisible(false);
          editsearch.setKeyListener(null);
          editsearch.setBackgroundColor(Color.TRANSPARENT);
        } else {

          // The adapter is created during parsing, before the watcher is attached, so adapter is
          // never null when afterTextChanged runs.
          JSON_PARSE_DATA_AFTER_WEBCALL1(array);

          editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
              String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
              adapter.filter(text);
            }
          });
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
          Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();

      }
    });

    requestQueue = Volley.newRequestQueue(this);
    requestQueue.add(jsonArrayRequest);

    }

    /**
     * Elements are parsed independently: if element 2 of 5 lacks "esri_ft", getString throws,
     * continue skips it, and the other four are still added in their original order.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL1(JSONArray array){
      for(int i = 0; i<array.length(); i++) {

        AllTask task = new AllTask();
        JSONObject json = null;
        try {
          json = array.getJSONObject(i);

          task.setId(json.getString(taskMovId));
          task.setTask_id(json.getString(taskRecId));
          task.setTask_name(json.getString(taskName));
          task.setTask_start_date(json.getString(taskStartDate));
          task.setTask_completed_qty(json.getString(taskCompletedQty));
          task.setTask_total_completed(json.getString(taskTotalCompleted));
          task.setTask_status(json.getString(taskStatus));
          task.setEsriFt(json.getString(taskEsriFt));

        } catch (JSONException e) {
          e.printStackTrace();
          continue;
        }

        allTasks.add(task);
      }

      // The adapter keeps a reference to allTasks itself, not a copy, so its filter clears and
      // refills this activity's list.
      adapter = new AllTaskViewAdapter(this, allTasks);

      list.setAdapter(adapter);
    }

  /**
   * Holds two lists: AllTaskList, which is shown and is rewritten by filter, and arraylist, a
   * snapshot of every parsed task taken once in the constructor.
   */
  private class AllTaskViewAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;

    private List<AllTask> AllTaskList = null;
    private ArrayList<AllTask> arraylist;

    public AllTaskViewAdapter() {
      super();

    }

    public AllTaskViewAdapter(Context context, List<AllTask> AllTaskList) {
      mContext = context;
      this.AllTaskList = AllTaskList;
      inflater = LayoutInflater.from(mContext);
      // The snapshot must be separate, because filter clears AllTaskList and rebuilds it from this
      // copy.
      this.arraylist = new ArrayList<AllTask>();
      this.arraylist.addAll(AllTaskList);
    }

    public class ViewHolder {
      ImageView imEsri;
      TextView tvName;
      TextView tvStartDate;
      TextView tvTotalQty;
      TextView tvStatus;
    }

    /**
     * Matching is a case-insensitive substring test on the task name only; "pole" keeps "Fix Pole
     * 12" and drops "Cable run". Empty text restores every task.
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
      return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
      final ViewHolder holder;
      // Rows are inflated once and reused; the holder stored in the tag saves repeated view
      // lookups on recycled rows.
      if (view == null) {
        holder = new ViewHolder();
        view = inflater.inflate(R.layout.kfontask_movement_list_details, null);

        holder.imEsri = view.findViewById(R.id.company);
        holder.tvName = view.findViewById(R.id.taskname_display);
        holder.tvStartDate =  view.findViewById(R.id.updated_date_display);
        holder.tvTotalQty =  view.findViewById(R.id.completed_qty_display);
        holder.tvStatus =  view.findViewById(R.id.taskstatus);

        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }
      // A recycled row may still show the icon from an earlier task, so its visibility is reset
      // here; the later INVISIBLE call is the value that takes effect.
      holder.imEsri.setVisibility(View.GONE);

      // reset the ImageView to an empty state
      holder.imEsri.setVisibility(View.INVISIBLE);

      holder.tvName.setText(AllTaskList.get(position).getTask_name());
      holder.tvStartDate.setText(AllTaskList.get(position).getTask_start_date());
      holder.tvTotalQty.setText(AllTaskList.get(position).getTask_completed_qty());
      // Status codes: "2" is Rejected, "3" On-Hold and "0" In-Progress; any other code shows no
      // label.
      if(AllTaskList.get(position).getTask_status().equals("2")) {
        holder.tvStatus.setText("Rejected");
        holder.tvStatus.setTextColor(Color.RED);
      } else if(AllTaskList.get(position).getTask_status().equals("3")) {
        holder.tvStatus.setText("On-Hold");
        holder.tvStatus.setTextColor(Color.MAGENTA);
      } else if(AllTaskList.get(position).getTask_status().equals("0")) {
        holder.tvStatus.setText("In-Progress");
        holder.tvStatus.setTextColor(Color.BLUE);
      } else {
        holder.tvStatus.setText("");
      }

      // An esri value counts as present only if it is neither empty nor the literal text "null",
      // which is what the string reader returns for a JSON null here.
      if (!AllTaskList.get(position).getEsriFt().equals("null") && !AllTaskList.get(position).getEsriFt().isEmpty()){
        holder.imEsri.setVisibility(View.VISIBLE);
      }

      // position is captured per bind, so each listener refers to the task the row currently shows
      // in the filtered list.
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Each button is set twice on the builder; the later calls, with listeners, replace the
          // earlier null ones.
          new AlertDialog.Builder(EmployeeOnHoldSubtaskList.this).setIcon(R.mipmap.ic_launcher_round).setTitle("Task Update.!")
              .setMessage("Are you sure you want to edit this task.?").setPositiveButton("OK", null).setNegativeButton("Cancel", null)
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                  Intent intent = new Intent(EmployeeOnHoldSubtaskList.this, EmployeeOnHoldSubtaskDetailed.class);
                  intent.putExtra("task_mov_id", AllTaskList.get(position).getId());
                  intent.putExtra("task_id", AllTaskList.get(position).getTask_id());
                  intent.putExtra("taskname", AllTaskList.get(position).getTask_name());
                  intent.putExtra("workcompleted", AllTaskList.get(position).getTask_completed_qty());
                  intent.putExtra("totalcompleted", AllTaskList.get(position).getTask_total_completed());
                  // The "esri_task" extra is added only for tasks with an esri value, using the
                  // same test as the row icon.
                  if (!AllTaskList.get(position).getEsriFt().equals("null") && !AllTaskList.get(position).getEsriFt().isEmpty()){
                    intent.putExtra("esri_task", "esri");
                  }
                  startActivity(intent);
                  // This list closes after opening the detail screen, so returning from there does
                  // not come back to a possibly stale list.
                  finish();
                  dialog.dismiss();
                  dialog.cancel();
                }
              }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  dialog.cancel();

                }
              }).show();

        }
      });
      return view;
    }
  }

    /**
     * A plain record of the string fields read from one JSON element; parsing uses the no-argument
     * constructor and setters.
     */
    private class AllTask extends AllTaskViewAdapter{

      String id;
      String task_id;
      String task_name;
      String task_start_date;
      String task_completed_qty;
      String task_total_completed;
      String task_status;
      String esriFt;

      public AllTask(){
        super();
      }

      /**
       * The arguments take the status before the total completed quantity, unlike the field order,
       * so callers must match this order.
       */
      public AllTask(String id, String task_id, String task_name, String task_start_date, String task_completed_qty, String task_status, String task_total_completed, String esriFt){
        super();

        this.id = id;

        this.task_id = task_id;

        this.task_name = task_name;

        this.task_start_date = task_start_date;

        this.task_completed_qty = task_completed_qty;

        this.task_total_completed = task_total_completed;

        this.task_status = task_status;

        this.esriFt = esriFt;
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

      public String getTask_total_completed() {
        return task_total_completed;
      }

      public void setTask_total_completed(String task_total_completed) {
        this.task_total_completed = task_total_completed;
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
