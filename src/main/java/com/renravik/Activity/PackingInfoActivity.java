/*
 * Displays the activity_note_dialog layout under the window title "Packing Info", and does nothing
 * else.
 */
package com.renravik.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ecoderstudio.renravik.R;

public class PackingInfoActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_dialog);


        setTitle("Packing Info");
    }
}
