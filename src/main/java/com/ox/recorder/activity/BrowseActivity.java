package com.ox.recorder.activity;

import app.ads.AppSettings;
import app.audio.model.NoteInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ox.recorder.R;
import com.ox.recorder.adapter.ShellPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the screenshot list full screen, opening at the "index" extra (a position in the
 * list). Each page's picture is the shared element named by its file's path; on closing, the
 * screen returns the "index" of the page shown.
 */
public class BrowseActivity extends BaseActivity {
    public ViewPager pager;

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
        List<View> pages = new ArrayList<>();
        for (NoteInfo image : AppSettings.getInstance().getScreenshots()) {
            ImageView view = new ImageView(this);
            // The shared-element name is the file's path, so the calling screen must give its view
            // the same name for the picture to move between the two screens.
            ViewCompat.setTransitionName(view, image.getPath());
            Glide.with(this).load(image.getPath()).into(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This closes with the reverse transition; finishAfterTransition below records
                    // the shown page first.
                    supportFinishAfterTransition();
                }
            });
            pages.add(view);
        }
        pager = findViewById(R.id.vp_browse);
        pager.setAdapter(new ShellPagerAdapter(pages, new ArrayList<>()));
        // Passing false opens straight on the page, without scrolling past the ones before it.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0), false);
    }

    /** Tap and back both close the screen through here, after the result names the page shown. */
    @Override
    public void finishAfterTransition() {
        // The page shown is reported under "index", the same key the screen was opened with.
        setResult(RESULT_OK, new Intent().putExtra("index", pager.getCurrentItem()));
        super.finishAfterTransition();
    }
}
