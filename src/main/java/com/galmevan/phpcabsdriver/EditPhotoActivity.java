/*
 * Shows a single photo: the starting intent's "key" extra becomes the action bar title, and
 * Picasso loads the "img_url" extra into the layout's image view asynchronously, so the image
 * appears after onCreate returns.
 */
package com.galmevan.phpcabsdriver;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class EditPhotoActivity extends AppCompatActivity {
    ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);

        img = findViewById(R.id.img);
        getSupportActionBar().setTitle(getIntent().getStringExtra("key"));
        Picasso.with(this).load(getIntent().getStringExtra("img_url")).into(img);
    }
}
