package com.garbevio.itmsp.railwirekfon;

import android.support.v7.app.AppCompatActivity;

/**
 * Screen class declared with no behaviour of its own.
 */
public class DailyAllTasksList extends AppCompatActivity {
}
