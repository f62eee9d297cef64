/*
 * Phone-and-code login screen for a student or a teacher, chosen by the LOGIN_TYPE extra. Two text
 * watchers keep isRightPhone and isRightCode current, and they enable the get-code link and the
 * login button only when the inputs qualify. Clicks build a CodeReq or LoginReq and hand it to
 * LoginPresenter, which reports back through the LoginContract.View callbacks. A successful code
 * request starts a one-second Timer, and each tick is posted to timeHandler to drive the resend
 * countdown. A successful login forwards the user to CompleteInfoActivity or MainActivity.
 */
package com.welbevia.longzmdyw.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.welbevia.datalibrary.postreq.CodeReq;
import com.welbevia.datalibrary.postreq.LoginReq;
import com.welbevia.datalibrary.respresult.UserResult;
import com.welbevia.datalibrary.view.TopBarBaseActivity;
import com.welbevia.longzmdyw.R;
import com.welbevia.longzmdyw.contract.LoginContract;
import com.welbevia.longzmdyw.presenter.LoginPresenter;
import com.welbevia.longzmdyw.util.InternetUtil;
import com.welbevia.utillibrary.AppInfo;
import com.welbevia.utillibrary.AppLog;
import com.welbevia.utillibrary.Keys;
import com.welbevia.utillibrary.dialog.LoadingDialog;
import com.welbevia.utillibrary.util.ActivityManagerUtil;
import com.welbevia.utillibrary.util.AnimationUtils;
import com.welbevia.utillibrary.util.AppUtils;
import com.welbevia.utillibrary.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends TopBarBaseActivity implements View.OnClickListener, LoginContract.View {
    private EditText et_login_phone;
    private EditText et_login_code;
    /**
     * Set only by the phone watcher; true while the field holds an 11-character string accepted by
     * AppUtils.isTelPhoneNumber.
     */
    private boolean isRightPhone;
    /**
     * Set only by the code watcher; true for any non-empty code, with no check of its length.
     */
    private boolean isRightCode;
    private Button button_login;
    private TextView tv_code_error;
    private TextView tv_get_code;
    private TextView tv_login_agreement;
    /**
     * Seconds left before another code may be requested; onCodeSuccess resets it to 60 and each
     * Timer tick decrements it.
     */
    private int time = 60;
    /**
     * Kept so onFailed can cancel the previous failure toast before showing the next one.
     */
    private Toast toast;
    private LoginPresenter presenter;
    private LoadingDialog loadingDialog;
    private TextView tv_login_title;
    /**
     * Login role read from the launching intent, defaulting to Keys.TYPE_STUDENT; it picks the
     * title, is sent in LoginReq and is forwarded to the next screen.
     */
    private int type;

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.util_white)
                .init();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        //加载框
        loadingDialog = new LoadingDialog(this);
        presenter = new LoginPresenter(this, this);

        setTopLeftButton(R.drawable.util_title_back, view -> {
            outKeyboard();
            AnimationUtils.finish(LoginActivity.this);
        });
        setTopBarBgColor(getResources().getColor(R.color.util_white));

        //初始为学生登录
        type = getIntent().getIntExtra(Keys.LOGIN_TYPE, Keys.TYPE_STUDENT);
        tv_login_title = findViewById(R.id.tv_login_title);
        // Any value other than TYPE_TEACHER, including unknown ones, gets the student title.
        if (type == Keys.TYPE_TEACHER) {
            tv_login_title.setText(getString(R.string.login_teacher));
        } else {
            tv_login_title.setText(getString(R.string.login_student));
        }

        et_login_phone = findViewById(R.id.et_login_phone);
        // With the length cap the phone field holds at most 11 characters, so the watcher's length
        // check passes only at exactly 11.
        et_login_phone.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(11)});
        AppUtils.setEditTextHintSize(et_login_phone, getString(R.string.login_input_phone), 15);
        et_login_code = findViewById(R.id.et_login_code);
        et_login_code.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(4)});
        AppUtils.setEditTextHintSize(et_login_code, getString(R.string.login_input_code), 15);
        tv_get_code = findViewById(R.id.tv_get_code);
        tv_code_error = findViewById(R.id.tv_code_error);
        tv_login_agreement = findViewById(R.id.tv_login_agreement);
        button_login = findViewById(R.id.button_login);

        onClickListener();
    }

    private void onClickListener() {
        tv_get_code.setOnClickListener(this);
        button_login.setOnClickListener(this);
        tv_login_agreement.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling has to come after those calls;
        // both controls stay off until the watchers enable them.
        tv_get_code.setClickable(false);
        button_login.setClickable(false);

        et_login_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable)) {
                    String content = editable.toString();
                    // Example: at 10 digits the flag stays false and the error is hidden; at 11
                    // digits the number is validated, and the error shows only if validation
                    // fails.
                    if (content.length() >= 11) {
                        if (AppUtils.isTelPhoneNumber(content)) {
                            isRightPhone = true;
                            tv_code_error.setVisibility(View.GONE);
                        } else {
                            isRightPhone = false;
                            tv_code_error.setVisibility(View.VISIBLE);
                        }
                    } else {
                        isRightPhone = false;
                        tv_code_error.setVisibility(View.GONE);
                    }
                } else {
                    // Clearing the field leaves tv_code_error's visibility as it was.
                    isRightPhone = false;
                }
                tv_get_code.setClickable(isRightPhone);
                if (isRightPhone) {
                    tv_get_code.setTextColor(getResources().getColor(R.color.util_fd3f5e));
                    // A valid phone enables login only if a code is already entered; otherwise the
                    // code watcher does it once a code is typed.
                    if (isRightCode) {
                        button_login.setClickable(true);
                        button_login.setBackgroundResource(R.drawable.login_btn_select);
                    }
                } else {
                    tv_get_code.setTextColor(getResources().getColor(R.color.util_999999));
                    button_login.setClickable(false);
                    button_login.setBackgroundResource(R.drawable.login_btn_normal);
                }
            }
        });

        et_login_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable)) {
                    // Always true here, because the outer check already rejects empty text.
                    if (editable.toString().length() > 0) {
                        isRightCode = true;
                    } else {
                        isRightCode = false;
                    }
                    // Login is clickable only when both flags are true, and either watcher can
                    // turn it off again.
                    if (isRightPhone && isRightCode) {
                        button_login.setClickable(true);
                        button_login.setBackgroundResource(R.drawable.login_btn_select);
                    } else {
                        button_login.setClickable(false);
                        button_login.setBackgroundResource(R.drawable.login_btn_normal);
                    }
                } else {
                    isRightCode = false;
                    button_login.setClickable(false);
                    button_login.setBackgroundResource(R.drawable.login_btn_normal);
                }
            }
        });
    }

    @SuppressLint({"NonConstantResourceId", "NotConstructor"})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code:
                AppLog.d("获取验证码 = " + isRightPhone);
                // The countdown does not start here; it starts only when the presenter reports
                // success through onCodeSuccess.
                if (!InternetUtil.hasInternet()) {
                    ToastUtils.show(this, getString(R.string.network_anomalies));
                    return;
                }
                CodeReq codeReq = new CodeReq(et_login_phone.getText().toString());
                presenter.getCode(codeReq);
                break;
            case R.id.button_login:
                outKeyboard();
                if (!InternetUtil.hasInternet()) {
                    ToastUtils.show(this, getString(R.string.network_anomalies));
                    return;
                }
                // The dialog is dismissed in onSuccess or onFailed; when there is no network it is
                // never shown.
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
                AppLog.d("登录 isRightPhone= " + isRightPhone + " ,isRightCode = " + isRightCode);
                // Sends the raw field text together with the login role chosen at launch.
                LoginReq loginReq = new LoginReq(et_login_phone.getText().toString(), et_login_code.getText().toString(), type);
                presenter.onLogin(loginReq);
                break;
            case R.id.tv_login_agreement:
                outKeyboard();
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra(Keys.WEB_URL, AppInfo.getInstance().getUserAgreementUrl());
                startActivity(intent);
                break;
        }
    }

    /**
     * Applied to both fields: an insertion whose text is exactly one space or one newline is
     * replaced with nothing, and returning null keeps anything else. Example: typing a single
     * space is dropped, but pasting "138 0013" keeps its space because the source is not exactly "
     * ".
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals(" ") || source.toString().contentEquals("\n")) {
                return "";
            } else {
                return null;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Once time reaches 0 the Timer is stopped and the link is re-enabled with its
                    // original text, whatever the phone field now holds.
                    if (time <= 0) {
                        time = 0;
                        timer.cancel();
                        tv_get_code.setClickable(true);
                        tv_get_code.setTextColor(getResources().getColor(R.color.util_fd3f5e));
                        tv_get_code.setText(getString(R.string.login_get_code));
                    } else {
                        tv_get_code.setClickable(false);
                        tv_get_code.setTextColor(getResources().getColor(R.color.util_999999));
                        tv_get_code.setText(getString(R.string.login_reget_code) + " (" + time + "s)");
                    }
                    break;
            }
        }
    };

    private Timer timer;
    private TimerTask timerTask;

    @Override
    public void onCodeSuccess(String msg) {
        AppLog.d("onCodeSuccess = " + msg);
        ToastUtils.show(this, msg);

        // Every successful request restarts the countdown from 60 on a new Timer; the old one stops.
        time = 60;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                time--;
                timeHandler.sendEmptyMessage(1);
            }
        };
        // A delay of 0 means the first tick runs at once, so the label shows 59s right away; the
        // tick about 59 seconds later brings time to 0 and restores the link.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onCodeFailed(String err) {
        AppLog.d("onCodeFailed = " + err);
        ToastUtils.show(this, err);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(UserResult.UserInfoBean userInfoBean) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        AppLog.d("onSuccess = ");
        // 统计API
        MobclickAgent.onProfileSignIn(AppInfo.getInstance().getUserPhone());

        Intent intent = new Intent();
        // An empty name sends the user to CompleteInfoActivity, otherwise to MainActivity; both
        // receive the user bean and the login type.
        if (TextUtils.isEmpty(userInfoBean.getName())) {
            intent.setClass(this, CompleteInfoActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        intent.putExtra(Keys.LOGIN_DATA, userInfoBean);
        intent.putExtra(Keys.LOGIN_TYPE, type);
        startActivity(intent);
        // Only the MainActivity case calls ActivityManagerUtil.finishAllActivity; in the
        // CompleteInfoActivity case this screen stays on the back stack.
        if (!TextUtils.isEmpty(userInfoBean.getName())) {
            ActivityManagerUtil.finishAllActivity();
        }
    }

    @Override
    public void onFailed(String err) {
        AppLog.d("onFailed = " + err);
        // Cancelling the previous toast keeps repeated failures from queuing one after another.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // The toast is created without text, then filled with the error by setText.
        toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
        toast.setText(err);
        toast.show();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Stopping the Timer keeps ticks from posting countdown updates after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 隐藏键盘
     */
    private void outKeyboard() {
        //隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Uses the decor view's window token, so the keyboard is hidden for the whole window.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
