/*
 * Shows a sub task's parent task, name, description, assigned date, and assigned and balance
 * quantities, all taken from the launching intent. It collects the work completed and remarks.
 * submit posts both with the sub task id and stored uid. On an exact "Success" it opens
 * EmployeeDashboard1 and finishes; otherwise the form stays. The request queue is created on the
 * first submit and stopped with the screen.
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
 * Sub task update, opened from the FE's sub task lists (START or STOP in their "Task Action"
 * dialog). The FE enters the quantity of work completed and remarks; a saved update shows in the
 * sub task movement lists, and the sub task list opens again.
 */
public class EmployeeTaskCreation1 extends AppCompatActivity {
    /**
     * Null until the first submit creates it.
     */
    private RequestQueue requestQueue;
    /**
     * Sub task id, the only value from the extras that is posted.
     */
    String id;
    String parenttask_name;
    String task_name;
    String task_description;
    String task_assigned_date;
    /**
     * The quantities are only shown; submit does not compare the work completed with them.
     */
    String kra_assigned_qty;
    String kra_balance_qty;
    String uid;
    EditText etWorkCompleted;
    EditText etRemarks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employeetaskcreation1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // A launch without extras fails here; a missing key gives null, which is shown as passed.
        Bundle extras = getIntent().getExtras();
        id = extras.getString("id");
        parenttask_name = extras.getString("parenttask_name");
        task_name = extras.getString("task_name");
        task_description = extras.getString("task_description");
        task_assigned_date = extras.getString("task_assigned_date");
        kra_assigned_qty = extras.getString("kra_assigned_qty");
        kra_balance_qty = extras.getString("kra_balance_qty");
        // The stored user's uid, posted with the update.
        uid = new SQLiteHandler(getApplicationContext()).getUserDetails().get("uid");

        ((TextView) findViewById(R.id.tvParentTask)).setText(getString(R.string.fmt_task, parenttask_name));
        ((TextView) findViewById(R.id.tvTaskName)).setText(task_name);
        ((TextView) findViewById(R.id.tvTaskDescription)).setText(task_description);
        ((TextView) findViewById(R.id.tvAssignedDate)).setText(getString(R.string.fmt_date, task_assigned_date));
        ((TextView) findViewById(R.id.tvAssignedQty)).setText(getString(R.string.fmt_assigned_qty, kra_assigned_qty));
        ((TextView) findViewById(R.id.tvBalanceQty)).setText(getString(R.string.fmt_balance_qty, kra_balance_qty));
        etWorkCompleted = (EditText) findViewById(R.id.etWorkCompleted);
        etRemarks = (EditText) findViewById(R.id.etRemarks);

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Posts the work completed on this sub task; an empty quantity sends nothing.
     */
    private void submit() {
        final String workcompleted = etWorkCompleted.getText().toString().trim();
        // Remarks may be empty; only the work completed is required.
        final String remarks = etRemarks.getText().toString().trim();
        // Trimmed above, so input of only spaces counts as empty. No numeric check is made.
        if (workcompleted.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Work Completed", Toast.LENGTH_LONG).show();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.URL_FE_SUBTASK_UPDATE_NOUPLOAD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only a trimmed reply of exactly "Success" counts; any other body keeps
                        // the form for another try.
                        if (response.trim().equals("Success")) {
                            Toast.makeText(getApplicationContext(), "Sub Task Updated Successfully.!", Toast.LENGTH_LONG).show();
                            // The dashboard opens and this screen finishes, so Back does not
                            // return to the submitted form.
                            startActivity(new Intent(EmployeeTaskCreation1.this, EmployeeDashboard1.class));
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Sub Task Update Failed.!", Toast.LENGTH_LONG).show();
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
                params.put("id", id);
                params.put("workcompleted", workcompleted);
                params.put("remarks", remarks);
                return params;
            }
        };
        // Created on first use; later submits reuse the same queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Allows for a queue that was never created because nothing was submitted.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
