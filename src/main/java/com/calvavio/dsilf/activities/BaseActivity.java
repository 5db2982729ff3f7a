package com.calvavio.dsilf.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvavio.dsilf.R;

/**
 * The launcher. It shows the app's title in txtTitle, which ShareActivity copies.
 */
public class BaseActivity extends AppCompatActivity {

    public static TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        txtTitle = findViewById(R.id.txtTitle);
    }
}
