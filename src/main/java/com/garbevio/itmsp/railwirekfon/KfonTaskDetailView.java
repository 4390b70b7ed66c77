/*
 * Shows one task passed in the starting intent and posts the quantity the user enters for it to
 * the task-movement URL. onCreate reads the task id, name, estimated quantity and optional end
 * date from the extras and the uid from the stored user, then wires the submit button to submit().
 * submit() sends uid, task_id and actual_qty as a form POST on a Volley queue it creates on first
 * use. It closes the screen only when the trimmed reply is exactly "Success". onDestroy stops that
 * queue if one was made.
 */
package com.garbevio.itmsp.railwirekfon;

import Appconfig.AppConfig;

import Helper.SQLiteHandler;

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
 * Task update, opened from the FE's task lists with the task's id, name and estimated
 * quantity, and from the total list with its end date too. The FE enters the actual quantity done, which the server adds to the task; back on the
 * list the task shows it when the list loads again.
 */
public class KfonTaskDetailView extends AppCompatActivity {
    /**
     * Built on the first submit rather than in onCreate, so a screen that never submits has no
     * queue; onDestroy's null check covers that case.
     */
    private RequestQueue requestQueue;
    String task_id;
    String taskname;
    String estimated_qty;
    String uid;
    EditText etActualQty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kfontaskdetailview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // The screen needs an extras bundle; a key missing from it leaves the matching field null
        // rather than failing.
        Bundle extras = getIntent().getExtras();
        task_id = extras.getString("task_id");
        taskname = extras.getString("taskname");
        estimated_qty = extras.getString("estimated_qty");
        // Taken from the user row stored at login, so this screen expects a signed-in user; the
        // uid is sent with every update.
        uid = new SQLiteHandler(getApplicationContext()).getUserDetails().get("uid");

        ((TextView) findViewById(R.id.tvTaskName)).setText(taskname);
        String task_assigned_date = extras.getString("task_assigned_date");
        TextView tvEndDate = (TextView) findViewById(R.id.tvEndDate);
        // A caller that passes no date gets the whole row removed with GONE, instead of a label
        // with an empty date.
        if (task_assigned_date == null) {
            tvEndDate.setVisibility(View.GONE);
        } else {
            tvEndDate.setText(getString(R.string.fmt_end, task_assigned_date));
        }
        ((TextView) findViewById(R.id.tvEstimatedQty)).setText(getString(R.string.fmt_estimated_qty, estimated_qty == null ? "" : estimated_qty));
        // Kept as a field because submit reads its text later, on each tap.
        etActualQty = (EditText) findViewById(R.id.etActualQty);

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Posts the quantity done on this task; an empty quantity sends nothing.
     */
    private void submit() {
        // Trimmed first, so input of only spaces counts as empty and is refused like an empty box.
        final String actual_qty = etActualQty.getText().toString().trim();
        if (actual_qty.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Quantity", Toast.LENGTH_LONG).show();
            return;
        }
        // Volley sends the map from getParams as the form body of this POST.
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.URL_KFON_NEW_TASK_MOVEMENT_SAVE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Trimming accepts a reply such as "Success\n"; any other body, including
                        // "success" in lower case, is reported as a failed update and the screen
                        // stays open.
                        if (response.trim().equals("Success")) {
                            Toast.makeText(getApplicationContext(), "Task Updated Successfully.!", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Task Update Failed.!", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any VolleyError lands here, such as a timeout, no connection or an error
                        // status; the entered quantity stays so the user can tap again.
                        Toast.makeText(getApplicationContext(), "Network Error.!", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Reads the quantity captured when the button was tapped, not the box's current
                // text.
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("task_id", task_id);
                params.put("actual_qty", actual_qty);
                return params;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy so the queue does not keep working for a closed screen.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
