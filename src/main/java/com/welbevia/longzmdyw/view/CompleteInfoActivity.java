/*
 * Collects a display name, an optional new avatar and, for students, a grade, then submits them
 * through CompletePresenter and opens MainActivity on success. The login type and user bean arrive
 * as Intent extras, and the type decides whether the grade row is shown and required. Tapping the
 * avatar first asks the presenter for a token; its qiNiuToken callback opens a camera or album
 * sheet. The chosen image goes through UCrop, and the cropped bitmap is saved and uploaded with
 * presenter.getQiniuPic, whose key lands in picPath for the next submit. The flags isRightName and
 * isRightGrade, set by the name watcher and the grade dialog, decide whether the next button is
 * clickable.
 */
package com.welbevia.longzmdyw.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.contrarywind.listener.OnItemSelectedListener;
import com.gyf.immersionbar.ImmersionBar;
import com.welbevia.datalibrary.DataManager;
import com.welbevia.datalibrary.eventbusmsg.SignInOtherDeviceMsg;
import com.welbevia.datalibrary.postreq.CompleteDataReq;
import com.welbevia.datalibrary.respresult.CompleteResult;
import com.welbevia.datalibrary.respresult.UserResult;
import com.welbevia.datalibrary.util.PublicMethodUtils;
import com.welbevia.datalibrary.view.TopBarBaseActivity;
import com.welbevia.editaudiolibrary.util.IOUtils;
import com.welbevia.longzmdyw.R;
import com.welbevia.longzmdyw.contract.CompleteContract;
import com.welbevia.longzmdyw.presenter.CompletePresenter;
import com.welbevia.longzmdyw.util.InternetUtil;
import com.welbevia.utillibrary.AppInfo;
import com.welbevia.utillibrary.AppLog;
import com.welbevia.utillibrary.Keys;
import com.welbevia.utillibrary.dialog.AlertDialog;
import com.welbevia.utillibrary.dialog.AlertSheetDialog;
import com.welbevia.utillibrary.dialog.LoadingDialog;
import com.welbevia.utillibrary.util.ActivityManagerUtil;
import com.welbevia.utillibrary.util.AppUtils;
import com.welbevia.utillibrary.util.ImageUtils;
import com.welbevia.utillibrary.util.ProviderUtil;
import com.welbevia.utillibrary.util.ToastUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 完善信息
 */
public class CompleteInfoActivity extends TopBarBaseActivity implements View.OnClickListener, CompleteContract.View {
    //区分考生1 和老师2
    private int type;
    /**
     * User data passed in under Keys.LOGIN_DATA; only its avatar is read here, to show the current
     * picture before any new crop.
     */
    private UserResult.UserInfoBean bean;

    private CompletePresenter presenter;

    private TextView tv_complete_title;
    private ImageView iv_complete_pic;
    private EditText et_complete_name;
    private RelativeLayout rl_complete_grade;
    private TextView tv_complete_grade;
    private View view_complete_line;
    private ImageView iv_complete_down;
    private Button button_complete_next;

    /**
     * Index into gradeList of the last confirmed grade; on submit it is sent as the grade for
     * students only.
     */
    private int indexItem = 0;

    private List<String> gradeList;//年级

    /**
     * True once the name field is non-empty; together with isRightGrade it decides whether the
     * next button is clickable.
     */
    private boolean isRightName;//姓名
    /**
     * Set to true when a grade is confirmed, or by the name watcher for teachers, who have no
     * grade row.
     */
    private boolean isRightGrade;//年级

    private String name;//姓名

    /**
     * Camera output file; assigned when the photo option is chosen and read again in
     * onActivityResult to hand the shot to UCrop.
     */
    private File tempFile;

    /**
     * Built from the stored user phone, so repeated shots by the same user overwrite the same
     * file.
     */
    private String imageName;//头像

    /**
     * Upload key from getViewQiniuPic; when non-empty it is appended to AppInfo's base URL as the
     * avatar on submit, otherwise no avatar is sent.
     */
    private String picPath;

    /**
     * Last emoji warning, kept so that a new warning cancels the old one instead of queuing behind
     * it.
     */
    private Toast toast;

    //弹框
    private LoadingDialog loadingDialog;

    private static final int PHOTO_REQUEST_CUT = 3; // 剪切结果

    private static String AVATAR_NAME;

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.util_white)
                .init();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_complete;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The presenter reports back through the CompleteContract.View callbacks further down.
        presenter = new CompletePresenter(this, this);

        loadingDialog = new LoadingDialog(this);
        isVisibleTitle(false);
        setTopBarBgColor(getResources().getColor(R.color.util_white));

        tv_complete_title = findViewById(R.id.tv_complete_title);
        iv_complete_pic = findViewById(R.id.iv_complete_pic);
        et_complete_name = findViewById(R.id.et_complete_name);
        // Filters run in order: a lone space or newline is dropped, chunks with emoji-range
        // characters are rejected with a toast, and the result is cut to 10 characters.
        et_complete_name.setFilters(new InputFilter[]{filter, filterEmoji, new InputFilter.LengthFilter(10)});
        rl_complete_grade = findViewById(R.id.rl_complete_grade);
        tv_complete_grade = findViewById(R.id.tv_complete_grade);
        view_complete_line = findViewById(R.id.view_complete_line);
        iv_complete_down = findViewById(R.id.iv_complete_down);
        button_complete_next = findViewById(R.id.button_complete_next);

        initData();
        onClickListener();
    }

    private void initData() {
        // Defaults to student when the extra is missing, so the grade row is shown and a grade is
        // required.
        type = getIntent().getIntExtra(Keys.LOGIN_TYPE, Keys.TYPE_STUDENT);
        bean = (UserResult.UserInfoBean) getIntent().getSerializableExtra(Keys.LOGIN_DATA);

        imageName = AppInfo.getInstance().getUserPhone() + "_avatar.jpg";

        // Teachers lose the grade row and its divider; students see a grey placeholder text until
        // a grade is picked.
        if (type == Keys.TYPE_TEACHER) {//老师
            rl_complete_grade.setVisibility(View.GONE);
            view_complete_line.setVisibility(View.GONE);
            et_complete_name.setHint(getString(R.string.complete_input_teac_name));
        } else {//考生
            rl_complete_grade.setVisibility(View.VISIBLE);
            view_complete_line.setVisibility(View.VISIBLE);
            et_complete_name.setHint(getString(R.string.complete_input_stu_name));
            tv_complete_grade.setText(getString(R.string.complete_input_stu_grade));
            tv_complete_grade.setTextColor(getResources().getColor(R.color.util_999999));
        }
        // Shows the avatar already on the account until a cropped image replaces it.
        Glide.with(this)
                .load(bean.getAvatar())
                .into(iv_complete_pic);

        // Ten entries, so wheel positions 0 to 9 map directly to indexItem and to the grade value
        // sent on submit.
        gradeList = new ArrayList<>();
        gradeList.add(getString(R.string.util_0_grade));
        gradeList.add(getString(R.string.util_1_grade));
        gradeList.add(getString(R.string.util_2_grade));
        gradeList.add(getString(R.string.util_3_grade));
        gradeList.add(getString(R.string.util_4_grade));
        gradeList.add(getString(R.string.util_5_grade));
        gradeList.add(getString(R.string.util_6_grade));
        gradeList.add(getString(R.string.util_7_grade));
        gradeList.add(getString(R.string.util_8_grade));
        gradeList.add(getString(R.string.util_9_grade));
    }

    /**
     * 设置空格不能输入
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only an inserted chunk that is exactly one space or one newline is dropped;
            // returning null keeps the source as typed.
            if (source.equals(" ") || source.toString().contentEquals("\n")) {
                return "";
            }
            return null;
        }
    };
    /**
     * 表情过滤器
     */
    private InputFilter filterEmoji = new InputFilter() {
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\uD83E\uDC00-\uD83E\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = pattern.matcher(source);
            if (emojiMatcher.find()) {
                // Cancel the previous toast so rapid rejected input shows one current message.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(CompleteInfoActivity.this, null, Toast.LENGTH_SHORT);
                toast.setText(getString(R.string.complete_input_name_emoji));
                toast.show();
                return "";
            }
            return null;
        }
    };

    private void onClickListener() {
        iv_complete_pic.setOnClickListener(this);
        rl_complete_grade.setOnClickListener(this);
        button_complete_next.setOnClickListener(this);

        // Clickability is turned off after setOnClickListener, which would otherwise leave it on;
        // the watcher and setStuGrade turn it back on.
        button_complete_next.setClickable(false);

        // Restores focusability removed when the grade dialog opens; returning false lets the
        // EditText handle the touch as usual.
        et_complete_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_complete_name.setFocusable(true);
                et_complete_name.setFocusableInTouchMode(true);
                return false;
            }
        });

        et_complete_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the button state after every edit. Example: a student types "A"
                // before picking a grade, so isRightName is true but isRightGrade is false and the
                // button stays off; confirming a grade later turns it on in setStuGrade.
                if (!TextUtils.isEmpty(s)) {
                    String name = s.toString();
                    AppLog.d("姓名输入 = " + name);

                    if (name.length() > 0) {
                        isRightName = true;
                    } else {
                        isRightName = false;
                    }

                    // Teachers have no grade step, so any non-empty name is enough to enable the
                    // button.
                    if (type == Keys.TYPE_TEACHER) {
                        isRightGrade = true;
                    }

                    if (isRightName && isRightGrade) {
                        button_complete_next.setClickable(true);
                        button_complete_next.setBackgroundResource(R.drawable.login_btn_select);
                    } else {
                        button_complete_next.setClickable(false);
                        button_complete_next.setBackgroundResource(R.drawable.login_btn_normal);
                    }

                } else {
                    // Clearing the name turns the button off even if a grade was already
                    // confirmed.
                    isRightName = false;

                    button_complete_next.setClickable(false);
                    button_complete_next.setBackgroundResource(R.drawable.login_btn_normal);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_complete_pic:
                AppLog.d("点击头像");
                // Hide the keyboard before a dialog or new screen opens over the form.
                outKeyboard();
                if (!InternetUtil.hasInternet()) {//无网络
                    ToastUtils.show(getApplicationContext(), getString(R.string.network_anomalies));
                    return;
                }
                // Only the token is requested here; the picker sheet opens from the qiNiuToken
                // callback once the presenter answers.
                presenter.getQiNiuToken();
                break;
            case R.id.rl_complete_grade:
                // Removes focus from the name field while the wheel is open; the touch listener
                // restores it on the next tap.
                et_complete_name.setFocusable(false);
                et_complete_name.setFocusableInTouchMode(false);

                // One-element array so the anonymous listener can store the wheel position; it
                // starts at 0 because the wheel opens at index 0, so pressing Sure without
                // scrolling picks the first grade.
                final int[] tempIndex = {0};
                new AlertDialog(this)
                        .builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setWheelViewData(gradeList, 0, new OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int index) {
                                AppLog.d("index = " + index);//0-9
                                tempIndex[0] = index;
                            }
                        })
                        .setTextCancel(getString(R.string.util_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setTextSure(getString(R.string.util_sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only Sure commits the wheel value; Cancel leaves indexItem and
                                // both flags unchanged.
                                indexItem = tempIndex[0];
                                setStuGrade(indexItem);
                            }
                        })
                        .show();
                break;
            case R.id.button_complete_next:
                outKeyboard();
                if (!InternetUtil.hasInternet()) {//无网络
                    ToastUtils.show(getApplicationContext(), getString(R.string.network_anomalies));
                    return;
                }

                // The request carries the name, an avatar only when an upload key exists, and a
                // grade only for students.
                name = et_complete_name.getText().toString();
                CompleteDataReq completeDataReq = new CompleteDataReq();
                completeDataReq.setName(name);
                if (!TextUtils.isEmpty(picPath)) {
                    completeDataReq.setAvatar(AppInfo.getInstance().getQiNiuUrl() + "/" + picPath);
                }
                if (type == Keys.TYPE_STUDENT) {
                    // The index is sent as text, so index 3 is sent as "3".
                    completeDataReq.setGrade(indexItem + "");
                }
                presenter.onComplete(completeDataReq);

                break;
            default:
                break;
        }
    }

    /**
     * Marks the grade valid, shows its text in the darker colour and enables the button if a name
     * is present; it never turns the button off.
     */
    private void setStuGrade(int index) {
        isRightGrade = true;
        AppLog.d("选中年级 index = " + index + " " + gradeList.get(index));
        tv_complete_grade.setText(gradeList.get(index));
        tv_complete_grade.setTextColor(getResources().getColor(R.color.util_012333));

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (isRightName) {
            button_complete_next.setClickable(true);
            button_complete_next.setBackgroundResource(R.drawable.login_btn_select);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the current avatar and picPath as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Keys.PHOTO_REQUEST_CAMERA://拍照
                    // On API 23 and below a file URI is passed, on newer versions the FileProvider
                    // URI, matching how the capture intent was built in qiNiuToken.
                    PublicMethodUtils.startUCrop(this, Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? Uri.fromFile(tempFile) : FileProvider.getUriForFile(CompleteInfoActivity.this, ProviderUtil.getFileProviderName(CompleteInfoActivity.this), tempFile));
                    break;
                case Keys.PHOTO_REQUEST_GALLERY://本地选择
                    if (data != null) {
                        Uri uri = data.getData();
                        String type = data.getType();
                        AppLog.d("uri = " + uri.toString());
                        AppLog.d("type = " + type);

                        // URIs containing that gallery marker are resolved to a real file path and
                        // turned back into a content URI before cropping; other URIs go to UCrop
                        // unchanged.
                        PublicMethodUtils.startUCrop(this, uri.toString().contains("com.miui.gallery.open") ? ImageUtils.getImageContentUri(this, new File(ImageUtils.getRealFilePath(this, uri))) : uri);
                    }

                    break;
                case UCrop.REQUEST_CROP:
                    AppLog.d("裁剪成功");
                    //裁剪图片的地址
                    final Uri resultUri = UCrop.getOutput(data);
                    Glide.with(this)
                            .load(resultUri)
                            .into(iv_complete_pic);

                    try {
                        InputStream in = this.getContentResolver().openInputStream(resultUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        IOUtils.closeQuietly(in);
                        presenter.getQiniuPic(ImageUtils.saveBitmap(this, bitmap));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    //获取七牛云图片path
    @Override
    public void getViewQiniuPic(String key) {
        // Stored only; it is used when the next button builds the request.
        picPath = key;
    }

    //获取图片失败
    @Override
    public void getViewQiniuPicFailed(String msg) {
        ToastUtils.show(getApplicationContext(), msg);
    }

    //完善成功
    @Override
    public void onSuccess(CompleteResult response) {
        // MainActivity is started before finishAllActivity is called.
        startActivity(new Intent(CompleteInfoActivity.this, MainActivity.class));
        ActivityManagerUtil.finishAllActivity();
    }

    @Override
    public void onFailed(String msg) {
        ToastUtils.show(getApplicationContext(), msg);
    }


    @Override
    public void qiNiuToken() {
        // The sheet opens only when getCameraPermission returns true; otherwise this callback does
        // nothing.
        if (PublicMethodUtils.getCameraPermission(this)) {
            new AlertSheetDialog(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setCancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppLog.d("AlertSheetDialog  取消");
                        }
                    })
                    .setPhoto(getString(R.string.util_photo), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppLog.d("AlertSheetDialog  拍照");
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // tempFile is assigned before launch so onActivityResult can find the
                            // shot; both branches point the camera at AppUtils.getFilePath() plus
                            // imageName.
                            tempFile = new File(AppUtils.getFilePath(), imageName);
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                            } else {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CompleteInfoActivity.this, ProviderUtil.getFileProviderName(CompleteInfoActivity.this), new File(AppUtils.getFilePath(), imageName)));
                            }
                            intent.putExtra(Keys.KEY_IMAGE_NAME, imageName);
                            startActivityForResult(intent, Keys.PHOTO_REQUEST_CAMERA);
                        }
                    })
                    .setAlbum(getString(R.string.util_album), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppLog.d("AlertSheetDialog  相册");

                            // Album pick limited to image MIME types; the chosen URI comes back in
                            // onActivityResult as the Intent data.
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");//相片类型
                            startActivityForResult(intent, Keys.PHOTO_REQUEST_GALLERY);
                        }
                    })
                    .show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed, so this screen cannot be left with the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //多端登录退出
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginOut(SignInOtherDeviceMsg msg) {
        AppLog.d("返回值 = " + msg.getCode());
        // Only code 401 logs the user out; other codes are logged and ignored. Stored prefs are
        // cleared and WelcomeActivity starts in a new, cleared task.
        if (msg.getCode() == 401) {
            ToastUtils.show(getApplicationContext(), "登录状态已过期，请重新登录");
            DataManager.clearPref(CompleteInfoActivity.this);
            Intent intent = new Intent(CompleteInfoActivity.this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            ActivityManagerUtil.finishAllActivity();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so logout messages posted while the screen
        // is stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Hides the soft keyboard using the decor view's window token, so it works whichever view
     * holds focus.
     */
    private void outKeyboard() {
        InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }


}
