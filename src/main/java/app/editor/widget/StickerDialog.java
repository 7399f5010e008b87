/*
 * Bottom-docked sticker picker that lists the files in the app's "sticker" asset folder and shows
 * them in a five-column grid on a single pager page. The chosen file is handed to a
 * StickerPickListener as an open InputStream. The constructor builds everything through initViews
 * and loadStickers before setContentView. The listener is looked up at click time, so it may be
 * set after construction.
 */
package app.editor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ox.recorder.R;
import com.ox.recorder.adapter.ShellPagerAdapter;
import com.ox.recorder.adapter.StickerAdapter;
import com.ox.recorder.widget.TabLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerDialog extends Dialog {

    public Context context;
    public View contentView;
    public ViewPager pager;
    public List<View> pages = new ArrayList<>();
    public StickerPickListener listener;
    public TabLayout tabs;
    public ImageView closeButton;

    public StickerDialog(Context context) {
        this(context, R.style.dialog);
    }

    public StickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        contentView = getLayoutInflater().inflate(R.layout.dialog_sticker, null);
        this.context = context;
        initViews(contentView);
        super.setContentView(contentView);
    }

    public void setListener(StickerPickListener listener) {
        this.listener = listener;
    }

    public interface StickerPickListener {
        void onStickerSelected(InputStream is);
        void onCloseClicked();
    }

    public final List<String> listStickerPaths(Context context) {
        List<String> list = new ArrayList<>();
        try {
            String[] stickers = context.getAssets().list("sticker");
            for (String file : stickers) {
                list.add("file:///android_asset/sticker/" + file);
            }
        } catch (IOException e) {
        }
        return list;
    }

    public final void loadStickers() {
        // Clearing first means a repeat call replaces the single page instead of appending a
        // second grid.
        pages.clear();
        View view = getLayoutInflater().inflate(R.layout.dialog_recycler_view, null);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        StickerAdapter adapter = new StickerAdapter(context, listStickerPaths(context));
        recyclerView.setAdapter(adapter);
        adapter.setOnStickerClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(String path) {
                if (listener != null) {
                    InputStream is = null;
                    path = path.replace("file:///android_asset/", "");
                    try {
                        is = context.getAssets().open(path);
                    } catch (IOException e) {
                    }
                    // If opening fails the listener receives null, so implementations must handle
                    // a null stream; the dialog does not close the stream itself.
                    listener.onStickerSelected(is);
                }
            }
        });
        pages.add(view);
        // Gives the pager one page and an empty title list; initViews attaches the tab strip only
        // after this call, once the pager has its adapter.
        pager.setAdapter(new ShellPagerAdapter(pages, new ArrayList<String>()));

    }

    public final void initViews(View contentView) {
        pager = contentView.findViewById(R.id.view_pager);
        tabs = contentView.findViewById(R.id.tab_layout);
        closeButton = contentView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });
        loadStickers();
        tabs.setViewPager(pager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same bottom-docked, full-width placement as ColorPickerDialog.
        getWindow().setGravity(Gravity.BOTTOM);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        getWindow().setAttributes(layoutParams);
    }
}
