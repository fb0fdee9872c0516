/*
 * Gives activities one reusable toast: the first showToast creates it, and later calls only change
 * its text and show it again.
 */
package com.allerex.videostatusmedia.activity;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {
    protected Toast toast;

    protected void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();

    }
}
