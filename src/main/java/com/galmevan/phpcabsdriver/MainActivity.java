/*
 * Home screen whose only wired control, the view with id manage, starts VehicalDetailsActivity
 * through an explicit intent with no extras; MainActivityTest checks only the target class of that
 * intent.
 */
package com.galmevan.phpcabsdriver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), VehicalDetailsActivity.class));
            }
        });
    }
}
