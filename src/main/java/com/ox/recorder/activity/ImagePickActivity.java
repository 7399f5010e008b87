/*
 * The screenshots go into a three-column ImagePickAdapter capped at MAX_COUNT, and the selected
 * list mirrors the adapter's choice. Each change from the adapter's callback adds or removes the
 * item, refreshes the count in the title, and warns when the cap is reached.
 */
package com.ox.recorder.activity;

import app.ads.AppSettings;
import app.audio.model.NoteInfo;
import app.base.ItemCallback;
import app.util.ToastUtil;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ox.recorder.R;
import com.ox.recorder.adapter.ImagePickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to MAX_COUNT screenshots from a three-column grid; the title counts the selection.
 */
public class ImagePickActivity extends BaseActivity {
    public static final int MAX_COUNT = 9;

    public ImagePickAdapter adapter;
    public final List<NoteInfo> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pick);
        RecyclerView recyclerView = findViewById(R.id.rv_pick);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // A copy of the screenshot list is handed over, so the adapter does not work on
        // AppSettings' own list.
        adapter = new ImagePickAdapter(this, new ArrayList<>(AppSettings.getInstance().getScreenshots()), MAX_COUNT);
        adapter.setCallback(new ItemCallback<NoteInfo>() {
            @Override
            public void onSelectionChanged(boolean isSelected, NoteInfo item) {
                if (isSelected) {
                    selected.add(item);
                } else {
                    // Removes the first element equal to item under NoteInfo's equals.
                    selected.remove(item);
                }
                showCount();
                // Warns only on the pick that fills the selection, such as the ninth, never on
                // removals.
                if (isSelected && adapter.isSelectionFull()) {
                    ToastUtil.showToast(ImagePickActivity.this, getString(R.string.image_pick_full, MAX_COUNT));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Shows 0 of MAX_COUNT before anything is picked.
        showCount();
    }

    private void showCount() {
        setTitle(getString(R.string.image_pick_title, selected.size(), MAX_COUNT));
    }
}
