/*
 * Shows the task's name and its four dates from the intent extras, and reads the user's uid from
 * the local SQLite store. Only the uid, task id and typed message are posted, through Volley as
 * form fields; the dates are for display only. A "Success" reply starts the KSEB link list and
 * finishes this screen. Any other reply, or a network error, leaves the message in place. The
 * request queue is made on the first submit and stopped on destroy.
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
 * Sends the KSEB link notification of a task, opened from the KSEB link task list with the
 * task's dates. The FE writes the message; the server keeps it as a notification of the user and
 * the list opens again.
 */
public class KSEBNotificationTask extends AppCompatActivity {
    /**
     * Null until the first submit, then reused.
     */
    private RequestQueue requestQueue;
    String task_id;
    String taskname;
    String start_date;
    String end_date;
    String baseline_start;
    String baseline_end;
    String uid;
    EditText etMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksebnotificationtask);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // The extras are required: without them this is null and the reads below throw.
        Bundle extras = getIntent().getExtras();
        task_id = extras.getString("task_id");
        taskname = extras.getString("taskname");
        start_date = extras.getString("start_date");
        end_date = extras.getString("end_date");
        baseline_start = extras.getString("baseline_start");
        baseline_end = extras.getString("baseline_end");
        // Read once; this uid goes with every message sent from the screen.
        uid = new SQLiteHandler(getApplicationContext()).getUserDetails().get("uid");

        ((TextView) findViewById(R.id.tvTaskName)).setText(taskname);
        ((TextView) findViewById(R.id.tvStartDate)).setText(getString(R.string.fmt_start, start_date));
        ((TextView) findViewById(R.id.tvEndDate)).setText(getString(R.string.fmt_end, end_date));
        ((TextView) findViewById(R.id.tvBaselineStart)).setText(getString(R.string.fmt_baseline_start, baseline_start));
        ((TextView) findViewById(R.id.tvBaselineEnd)).setText(getString(R.string.fmt_baseline_end, baseline_end));
        etMessage = (EditText) findViewById(R.id.etMessage);

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Posts the message for this task; an empty message sends nothing.
     */
    private void submit() {
        // Trimmed so that a message of blanks alone is refused; the trimmed text is what gets
        // sent.
        final String message = etMessage.getText().toString().trim();
        if (message.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Message", Toast.LENGTH_LONG).show();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.URL_KFON_KSEB_NOTIFICATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Trimmed so a trailing newline still matches; any other body counts as a
                        // failure.
                        if (response.trim().equals("Success")) {
                            Toast.makeText(getApplicationContext(), "KSEB Notified Successfully.!", Toast.LENGTH_LONG).show();
                            // A new list is started with no flags and this screen is then
                            // finished, so the list that shows loads after the message was saved.
                            startActivity(new Intent(KSEBNotificationTask.this, LinkDetailsKSEBNotification.class));
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "KSEB Notification Failed.!", Toast.LENGTH_LONG).show();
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
                params.put("task_id", task_id);
                params.put("message", message);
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
