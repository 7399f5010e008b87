package com.ox.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.ads.AdHelper;
import app.ads.AppSettings;
import app.util.ToastUtil;

import com.ox.recorder.R;
import com.ox.recorder.fragment.FragmentImage;
import com.ox.recorder.fragment.FragmentMain;
import com.ox.recorder.service.AppService;

/**
 * The launcher. It holds the record tab and the screenshot tab, and answers the two system
 * screens the app sends the user to: the overlay permission setting (request 10000, from the
 * floating tools' guide) and the screen-capture consent, which the recording service asks for
 * with ACTION_CAPTURE_CONSENT and gets back as a MediaProjection.
 */
public class HomeActivity extends BaseActivity {
    public static final String ACTION_CAPTURE_CONSENT = "com.ox.recorder.action.CAPTURE_CONSENT";
    /**
     * 10000 and 10001 are kept apart from LiveSettingActivity's 10002.
     */
    public static final int REQUEST_OVERLAY = 10000;
    public static final int REQUEST_CAPTURE = 10001;
    public static final String TAB_RECORD = "record";
    public static final String TAB_IMAGE = "image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // After recreation the fragment manager restores both tabs under their tags; adding them
        // again would stack duplicates.
        if (savedInstanceState == null) {
            // commitNow makes both tabs findable by tag before showTab runs just below.
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, new FragmentMain(), TAB_RECORD)
                    .add(R.id.home_container, new FragmentImage(), TAB_IMAGE).commitNow();
        }
        findViewById(R.id.tab_record).setOnClickListener(v -> showTab(TAB_RECORD));
        findViewById(R.id.tab_image).setOnClickListener(v -> showTab(TAB_IMAGE));
        showTab(TAB_RECORD);
        AdHelper.getInstance().init(this);
        askConsentIfRequested(getIntent());
    }

    /** Shows the tab under tag and hides the other. */
    public void showTab(String tag) {
        Fragment record = getSupportFragmentManager().findFragmentByTag(TAB_RECORD);
        Fragment image = getSupportFragmentManager().findFragmentByTag(TAB_IMAGE);
        boolean onRecord = TAB_RECORD.equals(tag);
        // commit() applies later, while the two tab buttons change at once.
        getSupportFragmentManager().beginTransaction().show(onRecord ? record : image).hide(onRecord ? image : record).commit();
        findViewById(R.id.tab_record).setSelected(onRecord);
        findViewById(R.id.tab_image).setSelected(!onRecord);
    }

    /**
     * BrowseActivity is started with a scene transition, not for a result: the "index" it returns
     * comes back here and goes to the screenshot tab.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Request code 0 is passed on to the screenshot tab; the page index it needs travels in
        // data.
        getSupportFragmentManager().findFragmentByTag(TAB_IMAGE).onActivityResult(0, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest intent instead of the launch one.
        setIntent(intent);
        askConsentIfRequested(intent);
    }

    private void askConsentIfRequested(Intent intent) {
        if (ACTION_CAPTURE_CONSENT.equals(intent.getAction())) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // This opens the system consent screen; its answer arrives in onActivityResult under
            // REQUEST_CAPTURE.
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // Null unless the user agreed.
            MediaProjection projection = manager.getMediaProjection(resultCode, data);
            AppService service = AppService.getInstance();
            // Without a running service, the projection is not handed anywhere.
            if (service != null) {
                service.onCaptureConsent(projection);
            }
        } else if (requestCode == REQUEST_OVERLAY) {
            // Back from the overlay setting: the record tab's toggles show the state again on
            // resume, and the user is told whether the floating tools can now be switched on.
            boolean granted = AppSettings.getInstance().hasOverlayPermission();
            ToastUtil.showToast(this, getString(granted ? R.string.has_overlay_permission : R.string.request_overlay_permission));
        }
    }
}
