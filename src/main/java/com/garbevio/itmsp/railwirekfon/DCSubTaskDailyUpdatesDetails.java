/*
 * Shows, read-only, five values from the launching intent: task name, task id, sub task id, update
 * id and planned start. Each is formatted through a string resource. Nothing is loaded or sent.
 */
package com.garbevio.itmsp.railwirekfon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * Details of one daily update (sub task movement), opened from the DC's daily updates list.
 */
public class DCSubTaskDailyUpdatesDetails extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcsubtaskdailyupdatesdetails);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // A launch without extras fails here. Mind the keys: "taskid" fills the task id line,
        // while "task_id" fills the sub task id line.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tvTaskName)).setText(extras.getString("taskname"));
        ((TextView) findViewById(R.id.tvTaskId)).setText(getString(R.string.fmt_task_id, extras.getString("taskid")));
        ((TextView) findViewById(R.id.tvSubTaskId)).setText(getString(R.string.fmt_sub_task_id, extras.getString("task_id")));
        ((TextView) findViewById(R.id.tvUpdateId)).setText(getString(R.string.fmt_update_id, extras.getString("task_mmt_id")));
        ((TextView) findViewById(R.id.tvPlannedStart)).setText(getString(R.string.fmt_date, extras.getString("planned_start")));
    }
}
