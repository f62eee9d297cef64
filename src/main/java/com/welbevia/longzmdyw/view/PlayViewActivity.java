/*
 * Video screen for the URL passed as the PLAY_URL extra, with playback handled by PlayerManager.
 * The manager is built once in init, attached to the PlayerView on each onResume, reset on each
 * onPause and released in onDestroy, so playback follows the activity's visible lifetime. The
 * screen is kept on while open and goes fullscreen in landscape.
 */
package com.welbevia.longzmdyw.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.gyf.immersionbar.ImmersionBar;
import com.welbevia.datalibrary.view.TopBarBaseActivity;
import com.welbevia.longzmdyw.R;
import com.welbevia.utillibrary.Keys;
import com.welbevia.longzmdyw.player.PlayerManager;
import com.welbevia.utillibrary.util.AnimationUtils;

public class PlayViewActivity extends TopBarBaseActivity {
    private PlayerView playerView;
    private String url;
    private PlayerManager player;
    @Override
    protected int getContentView() {
        return R.layout.activity_player;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        //防止锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setTopLeftButton(R.drawable.util_title_back, view -> AnimationUtils.finish(PlayViewActivity.this));
        setTopBarBgColor(getResources().getColor(R.color.util_white));
        // Only the title is hidden; the back button stays.
        isVisibleTitle(false);

        url = getIntent().getStringExtra(Keys.PLAY_URL);

        playerView = findViewById(R.id.video_view);
        // The manager is only built here; binding it to the view waits until onResume.
        player = new PlayerManager(this, url);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Resets ImmersionBar to its defaults after the base setup, instead of the white status
        // bar the other screens use.
        ImmersionBar.with(this).reset();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the activity's current configuration: fullscreen in landscape, cleared in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        player.init(this, playerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        player.reset();
    }

    @Override
    public void onDestroy() {
        // The player is released before super.onDestroy tears down the activity.
        player.release();
        super.onDestroy();
    }
}
