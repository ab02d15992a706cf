/*
 * An empty AppCompatActivity subclass whose static block only calls b.a with a fixed string.
 */
package com.meituan.android.mrn.container;

import android.support.v7.app.AppCompatActivity;

import com.meituan.android.paladin.b;

public class RoboActionBarActivity extends AppCompatActivity {
    static {
        b.a("ae7ffae37fcb80a26bd0551c20c2dbcc");
    }
}
