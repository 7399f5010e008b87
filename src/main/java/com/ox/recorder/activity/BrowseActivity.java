package com.ox.recorder.activity;

import app.ads.AppSettings;
import app.audio.model.NoteInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.ox.recorder.R;

/**
 * Shows the screenshot at the "index" extra (a position in the screenshot list) full screen. Its
 * view is the shared element named by the file's path, and the screen returns its "index".
 */
public class BrowseActivity extends BaseActivity {

    public static void start(Context context, int position) {
        Intent intent = new Intent(context, BrowseActivity.class);
        intent.putExtra("index", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_browse);
        int index = getIntent().getIntExtra("index", 0);
        NoteInfo image = AppSettings.getInstance().getRecordFiles().get(index);
        ImageView view = findViewById(R.id.iv_browse);
        ViewCompat.setTransitionName(view, image.getPath());
        Glide.with(this).load(image.getPath()).into(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
        setResult(RESULT_OK, new Intent().putExtra("index", index));
    }
}
