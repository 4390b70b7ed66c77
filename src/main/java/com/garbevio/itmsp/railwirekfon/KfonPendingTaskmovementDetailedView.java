/*
 * Reads a movement's task name, its work completed, the task total and whether an ESRI feature is
 * linked from the intent extras, and shows them. It also reads the user's uid from the local
 * SQLite store. On submit, the trimmed corrected quantity is posted through Volley with the
 * movement and task ids; the shown values are not sent. A "Success" reply starts the list of
 * updates in progress and finishes this screen. Other replies and network errors keep the entry.
 * The request queue is made on the first submit and stopped on destroy.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Corrects a sub task movement (a daily update) that is in progress or was rejected. The FE
 * enters the corrected work completed; the movement goes back to review (status "0") and the list
 * of updates in progress opens.
 */
public class KfonPendingTaskmovementDetailedView extends AppCompatActivity {
    /**
     * Null until the first submit, then reused.
     */
    private RequestQueue requestQueue;
    String task_mov_id;
    String task_id;
    String taskname;
    String workcompleted;
    String totalcompleted;
    String esri_task;
    String uid;
    EditText etWorkCompleted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subtask_movement_update);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // The extras are required: without them this is null and the reads below throw.
        Bundle extras = getIntent().getExtras();
        task_mov_id = extras.getString("task_mov_id");
        task_id = extras.getString("task_id");
        taskname = extras.getString("taskname");
        workcompleted = extras.getString("workcompleted");
        totalcompleted = extras.getString("totalcompleted");
        // Used only to show or hide the ESRI label.
        esri_task = extras.getString("esri_task");
        uid = new SQLiteHandler(getApplicationContext()).getUserDetails().get("uid");

        ((TextView) findViewById(R.id.tvTaskName)).setText(taskname);
        ((TextView) findViewById(R.id.tvWorkCompleted)).setText(getString(R.string.fmt_work_completed, workcompleted));
        ((TextView) findViewById(R.id.tvTotalCompleted)).setText(getString(R.string.fmt_total_completed, totalcompleted));
        // A movement with a mapped ESRI feature says so; "null" or empty means none.
        findViewById(R.id.tvEsri).setVisibility(esri_task == null || esri_task.isEmpty() || esri_task.equals("null") ? View.GONE : View.VISIBLE);
        // The null test in the line above comes first, so isEmpty and equals are never called on
        // null. A missing extra, "" and "null" all hide the label.
        etWorkCompleted = (EditText) findViewById(R.id.etWorkCompleted);

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Posts the corrected work completed of this movement; an empty quantity sends nothing.
     */
    private void submit() {
        // Trimmed so that blanks alone are refused; otherwise the text is sent as typed.
        final String corrected = etWorkCompleted.getText().toString().trim();
        if (corrected.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Work Completed", Toast.LENGTH_LONG).show();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.URL_KFON_NEW_SUB_TASK_MOVEMENT_SAVE_NOUPLOAD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Trimmed so a trailing newline still matches; any other body counts as a
                        // failure.
                        if (response.trim().equals("Success")) {
                            Toast.makeText(getApplicationContext(), "Update Saved Successfully.!", Toast.LENGTH_LONG).show();
                            // A new list is started and this screen is then finished, so the list
                            // that shows loads after the correction is saved.
                            startActivity(new Intent(KfonPendingTaskmovementDetailedView.this, KfonPendingtaskmomentList.class));
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Update Failed.!", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("task_mov_id", task_mov_id);
                params.put("task_id", task_id);
                // This key carries the typed correction, not the workcompleted extra shown on
                // screen.
                params.put("workcompleted", corrected);
                return params;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue this screen made; the queue is null when nothing was submitted.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
