/*
 * Wraps a base video view so that playback uses a VideoPlayer and a media source held in this
 * view. setUrl builds that source through the shared PlayerHelper, and prepareDataSource hands it
 * to rootView. setOptions passes the stored load control, renderers factory and track selector to
 * rootView. The setters therefore need to run before setOptions and prepareDataSource, and
 * setCacheEnabled needs to run before setUrl for caching to apply to the source.
 */
package com.ox.recorder.player.player;

import a.d.a.a.c0;
import a.d.a.a.c1.v;
import a.d.a.a.e1.n;
import a.d.a.a.q0;
import app.shared.core.player.PlayerHelper;
import app.shared.core.player.base.BaseVideoView;
import app.shared.core.player.base.PlayerFactory;
import app.shared.core.player.base.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Map;

/**
 * 播放器类
 */

public class ExoVideoView extends BaseVideoView<VideoPlayer>  {

    public q0 renderersFactory;
    public c0 loadControl;
    public n trackSelector;
    public v mediaSource;
    public boolean cacheEnabled=false;
    public PlayerHelper helper;

    public PlayerHelper getHelper() {
        return helper;
    }

    public ExoVideoView(Context context) {
        super(context);
        // Both constructors install the same factory, so each player created for this view is a
        // VideoPlayer, and both take the same PlayerHelper instance.
        setPlayerFactory(new PlayerFactory<VideoPlayer>() {
            @Override
            public VideoPlayer createPlayer(Context context) {
                return new VideoPlayer(context);
            }
        });
        helper = PlayerHelper.getInstance(getContext());
    }

    @Override
    public boolean prepareDataSource() {
        // Returns false when neither setUrl nor setMediaSource has supplied a source, so there is
        // nothing to load.
        if (mediaSource != null){
            rootView.setDataSource(mediaSource);
            return true;
        }
        return false;
    }
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
    public void setLoadControl(c0 loadControl) {
        this.loadControl = loadControl;
    }
    public void setMediaSource(v mediaSource) {
        this.mediaSource = mediaSource;
    }
    public void setRenderersFactory(q0 factory) {
        this.renderersFactory = factory;
    }
    public void setTrackSelector(n trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void setOptions() {
        super.setOptions();
        // Fields that were never set are passed on as null.
        rootView.setLoadControl(loadControl);
        rootView.setRenderersFactory(renderersFactory);
        rootView.setTrackSelector(trackSelector);
    }

    @Override
    public void setUrl(String url, Map<String, String> header) {
        // A null url becomes an empty string before it reaches the helper. The cache flag is read
        // at this moment, so changing it later does not affect a source that is already built.
        String uri = url == null ? "" : url;
        mediaSource = helper.getMediaSource(uri,header,cacheEnabled);
    }
    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPlayerFactory(new PlayerFactory<VideoPlayer>() {
            @Override
            public VideoPlayer createPlayer(Context context) {
                return new VideoPlayer(context);
            }
        });
        helper = PlayerHelper.getInstance(getContext());
    }
}
