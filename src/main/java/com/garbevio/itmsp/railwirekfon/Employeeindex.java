/*
 * Declares an activity with no members of its own; its behaviour is entirely AppCompatActivity's.
 */
package com.garbevio.itmsp.railwirekfon;

import android.support.v7.app.AppCompatActivity;

public class Employeeindex extends AppCompatActivity {
}
