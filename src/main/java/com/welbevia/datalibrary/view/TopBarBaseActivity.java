/*
 * Base activity that wraps each subclass screen in a shared top-bar layout. onCreate sets the bar
 * layout, looks up its views and hides the back button, title and divider. It then inflates the
 * subclass layout from getContentView into the content frame and finally calls init. The protected
 * setters let subclasses show and style bar elements once onCreate has run. It also pins the font
 * scale at 1, registers with ActivityManagerUtil while alive, finishes through AnimationUtils on
 * back, and reports resume and pause to MobclickAgent.
 */
package com.welbevia.datalibrary.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.welbevia.utillibrary.R;
import com.welbevia.utillibrary.util.ActivityManagerUtil;
import com.welbevia.utillibrary.util.AnimationUtils;
import com.welbevia.utillibrary.util.PxDxUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class TopBarBaseActivity extends RootBaseActivity {
    /**
     * Frame inside the bar layout that receives the subclass layout.
     */
    private FrameLayout viewContent;
    private RelativeLayout rl_title_bar;
    private LinearLayout ll_title_left_back;
    private ImageView iv_title_left_back;
    private TextView tvTitle;
    private View view_line;

    /**
     * Any non-1 font scale is reset to 1, so sp text ignores the system setting; for example, 1.3
     * becomes 1 and scaledDensity becomes equal to density.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (resources != null && configuration.fontScale != 1.0f) {
            // 防止字体放大
            configuration.fontScale = 1f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Context context = createConfigurationContext(configuration);
                resources = context.getResources();
                displayMetrics.scaledDensity = displayMetrics.density
                        * configuration.fontScale;
            } else {
                resources.updateConfiguration(configuration, displayMetrics);
            }
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the override when a changed configuration carries a non-default scale; the
        // result is discarded.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout must be set before the lookups below, because every bar view comes from
        // it.
        setContentView(R.layout.util_activity_base_top_bar);
        ActivityManagerUtil.addActivity(this);
        rl_title_bar = findViewById(R.id.rl_title_bar);
        ll_title_left_back = findViewById(R.id.ll_title_left_back);
        // The back button, title and divider start hidden; subclasses reveal them through
        // setTopLeftButton, setTitle and isVisibleLine.
        ll_title_left_back.setVisibility(View.GONE);
        iv_title_left_back = findViewById(R.id.iv_title_left_back);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.GONE);

        view_line = findViewById(R.id.view_line);
        view_line.setVisibility(View.GONE);
        viewContent =  findViewById(R.id.viewContent);
        initImmersionBar();
        // The layout is inflated with viewContent as its parent, so the subclass layout sits below
        // the bar instead of replacing it.
        LayoutInflater
                .from(this)
                .inflate(getContentView(),viewContent);
        // Runs last, so subclasses can use the bar setters and find their own views here.
        init(savedInstanceState);
    }

    protected void isVisibleTitle(boolean isVisible) {
        if (isVisible) {
            rl_title_bar.setVisibility(View.VISIBLE);
        } else {
            rl_title_bar.setVisibility(View.GONE);
        }
    }

    protected void isVisibleLine(boolean isVisible) {
        if (isVisible) {
            view_line.setVisibility(View.VISIBLE);
        } else {
            view_line.setVisibility(View.GONE);
        }
    }

    protected void setTitle(String str) {
        // Null or empty titles are ignored, which leaves the previous text and visibility
        // unchanged.
        if (!TextUtils.isEmpty(str)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(str);
        }
    }

    protected void setTitleTextColor(int color) {
        tvTitle.setTextColor(color);
    }

    protected void setTitleSize(float dip) {
        // The size goes through PxDxUtil.dip2px and is applied in raw pixels, so no font scaling
        // is added on top.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PxDxUtil.dip2px(dip));
    }

    protected void setTopBarBgColor(@ColorInt int color) {
        rl_title_bar.setBackgroundColor(color);
    }

    protected void setTopLeftButton(@DrawableRes int drawableRes, View.OnClickListener listener) {
        // Makes the back area visible; the listener is attached to the container, so the whole
        // area around the icon responds to taps.
        ll_title_left_back.setVisibility(View.VISIBLE);
        iv_title_left_back.setImageResource(drawableRes);
        ll_title_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });

    }

    /**
     * Protected so subclasses can restyle the system bars; it runs before the subclass layout is
     * inflated.
     */
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .navigationBarColor(R.color.util_white)
                .statusBarDarkFont(true, 0.2f).init();
    }

    protected abstract void init(Bundle savedInstanceState);
    protected abstract @LayoutRes int getContentView();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerUtil.finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes through AnimationUtils, and the event still goes on to the
            // superclass.
            AnimationUtils.finish(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
