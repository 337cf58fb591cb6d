/*
 * Lets the signed-in user view and edit a profile of avatar, nickname, gender, birthday, height
 * and weight. initData fills the views from SharedPreferencesUtils. Each picker popup only
 * rewrites its TextView, so those texts, with their unit suffixes, are the state that
 * saveUserInfoToServer later parses and sends through UserController. After a successful save the
 * values go back into preferences and, for one watch type with a connected wristband, to the band
 * before the screen closes. The avatar goes from camera or gallery through onActivityResult and a
 * crop to a Qiniu upload that uses a server-issued token; upload failures are reported through
 * MyHandler.
 */
package com.king.world.linkto.sports.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetor.wristband2.WristbandApplication;
import com.garsavan.library.system.widget.uploadPic.CommonUtils;
import com.garsavan.library.system.widget.uploadPic.FileUtil;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.contract.PersonalInformationContract;
import com.king.world.linkto.sports.controller.UserController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.StatusBarCompat;
import com.king.world.linkto.sports.utils.UnitTool;
import com.king.world.linkto.sports.view.ChooseBirthdayPopupWindow;
import com.king.world.linkto.sports.view.ChoosePhotoPopupWindow;
import com.king.world.linkto.sports.view.ChooseProfilePopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料页面
 */
@SuppressLint("CheckResult")
public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener, PersonalInformationContract {
    /**
     * Prefix of the Qiniu object key built in uploadAvatarToServer, so every avatar upload from
     * this screen is stored under the same prefix.
     */
    private static final String FILEHEAD = "avatar/";
    private EditText ed_name;
    private RelativeLayout rlyt_title;
    private RelativeLayout rlyt_gender;
    private RelativeLayout rlyt_age;
    private RelativeLayout rlyt_height;
    private RelativeLayout rlyt_weight;
    private TextView tv_gender;
    private ImageView iv_camera;
    /**
     * Created in showUploadAvatarPopupWindow and later dismissed by photograph, albumSelection and
     * a successful upload, so those paths expect the avatar popup to have been created first.
     */
    private ChoosePhotoPopupWindow choosePhotoPopupWindow;
    private ImageView iv_back;
    private TextView tv_title;
    private Button btn_save;
    private TextView tv_age;
    private TextView tv_weight;
    private TextView tv_height;
    private ChooseBirthdayPopupWindow chooseBirthdayPopupWindow;
    /**
     * Shared by the gender, height and weight pickers; each show call replaces it, and each onSave
     * listener dismisses whichever instance is current.
     */
    private ChooseProfilePopupWindow popupWindow;
    /**
     * name through height hold the server-format strings computed in saveUserInfoToServer, so the
     * success callback writes exactly what was sent into preferences.
     */
    private String name;
    private String gender;
    private String age;
    private String weight;
    private String height;
    /**
     * Receives message 1 when a Qiniu transfer fails and turns it into the upload-failure toast.
     */
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_data;
    }

    @Override
    protected void initToolbar() {
        StatusBarCompat.compat(this, getResources().getColor(R.color.bg_white2), true);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        rlyt_title = findViewById(R.id.include_title_bar);
        // The title bar takes the same colour that initToolbar gives the status bar, so the two
        // blend.
        rlyt_title.setBackgroundColor(getResources().getColor(R.color.bg_white2));
        rlyt_age = findViewById(R.id.rlyt_age);
        rlyt_weight = findViewById(R.id.rlyt_weight);
        rlyt_height = findViewById(R.id.rlyt_height);
        rlyt_gender = findViewById(R.id.rlyt_gender);
        iv_camera = findViewById(R.id.iv_camera);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_gender = findViewById(R.id.tv_gender);
        tv_age = findViewById(R.id.tv_age);
        tv_weight = findViewById(R.id.tv_weight);
        tv_height = findViewById(R.id.tv_height);

        tv_title.setText(getString(R.string.personal_data));
        iv_back.setImageResource(R.mipmap.all_back);
        // The shared title bar's right button serves as Save and is dispatched by its id in
        // onClick.
        btn_save = findViewById(R.id.btn_right);
        ed_name = findViewById(R.id.ed_name);
        iv_back.setVisibility(View.VISIBLE);
        btn_save.setVisibility(View.VISIBLE);
        //设置点击事件
        iv_back.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        rlyt_age.setOnClickListener(this);
        rlyt_weight.setOnClickListener(this);
        rlyt_height.setOnClickListener(this);
        rlyt_gender.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    protected void initEventAndData() {
        initData();
    }

    private void initData() {
        //初始化用户头像、姓名、性别等
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getAvatar())) {
            ImageLoader.getInstance().displayImage(SharedPreferencesUtils.getAvatar(), iv_camera);
        }
        ed_name.setText(SharedPreferencesUtils.getNickname());
        tv_gender.setText(SharedPreferencesUtils.getGender());
        // A stored birth time of 0 means unset and leaves the age text as laid out; any other
        // value is wrapped as milliseconds since the epoch and shown as yyyy/MM/dd.
        if (SharedPreferencesUtils.getAge()!=0){
            tv_age.setText(DateTool.DateToStr(new Date(SharedPreferencesUtils.getAge()), "yyyy/MM/dd"));
        }

        // getUnit true shows the stored weight as-is with "kg"; otherwise it is converted with
        // UnitTool.kgToBl and shown with "lb". Integer.parseInt needs the stored weight to be a
        // whole-number string, or it throws NumberFormatException.
        if (SharedPreferencesUtils.getUnit()) {
            tv_weight.setText(String.format("%skg", SharedPreferencesUtils.getWeight()));
        } else {
            tv_weight.setText(String.format("%slb", UnitTool.kgToBl(Integer.parseInt(SharedPreferencesUtils.getWeight()))));
        }
        // Height is shown in centimetres whatever the unit setting.
        tv_height.setText(String.format("%scm", SharedPreferencesUtils.getHeight()));

        //输入框限制表情字符
        InputFilter[] filters = {new InputFilter() {
            // Compiled once per filter instance and reused for every edit of the name field.
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }

        }};
        // setFilters replaces any filters the EditText already had, including a length limit set
        // in the layout.
        ed_name.setFilters(filters);
    }


    @Override
    public void onClick(View v) {
        // Clicks on rows inside the popups go to those popups' own listeners, not to this switch.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_camera:
                //显示上传头像弹框
                showUploadAvatarPopupWindow();
                break;
            case R.id.rlyt_age:
                //显示选择生日弹框
                showBirthdayPopupWindow();
                break;
            case R.id.rlyt_gender:
                //显示选择性别弹框
                showGenderPopupWindow();
                break;
            case R.id.rlyt_height:
                //显示选择身高弹框
                showHeightPopupWindow();
                break;
            case R.id.rlyt_weight:
                //显示选择体重弹框
                showWeightPopupWindow();
                break;
            case R.id.btn_right:
                //保存用户信息到服务器
                saveUserInfoToServer();
                break;
            default:
                break;
        }
    }

    /**
     * Encodes the command with the platform default charset and broadcasts the bytes under the
     * "EXTRA_DATA" extra with a custom action, for whichever receiver listens for that action.
     */
    private void setProfile(String command) {
        //通过广播向手环发送命令
        Intent intent = new Intent();
        intent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        byte[] bs = command.getBytes();
        intent.putExtra("EXTRA_DATA", bs);
        sendBroadcast(intent);
    }

    /**
     * @param requestCode 2000 ===>从相册选择图片的请求码
     *                    2001 ===>拍照上传图片的请求码
     *                    2002 ===>剪切成功的请求码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //resultCode为回传的标记，回传的是RESULT_OK(结果成功)
        switch (requestCode) {
            case 2000:
                if (resultCode == RESULT_OK) {
                    //相册选取结果
                    albumSelectionResult(data);
                }
                break;
            case 2001:
                if (resultCode == RESULT_OK) {
                    //相机拍摄结果
                    photographResult();
                }
                break;
            case 2002:
                if (resultCode == RESULT_OK) {
                    //上传头像
                    uploadAvatarToServer();
                }
                break;
        }
    }


    /**
     * A missing scheme or the file scheme gives the Uri's own path; a content Uri is looked up in
     * MediaStore's DATA column; any other scheme, a null or empty cursor, or a missing column
     * yields null.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (null == uri) return null;
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whenever one was returned, whether or not a row was read.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Called only from MyHandler, so the upload-failure toast is posted through the handler rather
     * than straight from the Qiniu callback.
     */
    private void showToast() {
        Toast.makeText(getApplicationContext(), getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示选择性别弹框
     */
    @Override
    public void showGenderPopupWindow() {
        //显示选择性别popwindow
        popupWindow = new ChooseProfilePopupWindow(PersonalInformationActivity.this, 3, tv_gender.getText().toString(), new ChooseProfilePopupWindow.onSaveClickListener() {
            @Override
            public void onSave(String value) {
                // The chosen value replaces the label verbatim; saveUserInfoToServer maps it to
                // "0" only when it equals the male string, so any other text is sent as "1".
                tv_gender.setText(value);
                popupWindow.dismiss();
            }
        });
        // Anchored at the scroll view's top-left with zero offsets, the same placement every popup
        // on this screen uses.
        popupWindow.showAtLocation((View) findViewById(R.id.scrollView), Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    /**
     * 显示选择身高弹框
     */

    @Override
    public void showHeightPopupWindow() {
        //显示选择身高popwindow
        popupWindow = new ChooseProfilePopupWindow(PersonalInformationActivity.this, 2, tv_height.getText().toString().replace("cm", ""), new ChooseProfilePopupWindow.onSaveClickListener() {
            @Override
            public void onSave(String value) {
                // The "cm" stripped before opening is added back, keeping the "<number>cm" form
                // that saveUserInfoToServer strips again.
                tv_height.setText(value + "cm");
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation((View) findViewById(R.id.scrollView), Gravity.LEFT | Gravity.TOP, 0, 0);

    }

    /**
     * 显示选择体重弹框
     */

    @Override
    public void showWeightPopupWindow() {
        //显示选择体重popwindow
        if (SharedPreferencesUtils.getUnit()) {
            // The unit branch is chosen from the preference when the popup opens, so the suffix
            // written back matches the one saveUserInfoToServer strips under the same setting.
            popupWindow = new ChooseProfilePopupWindow(PersonalInformationActivity.this, 1, tv_weight.getText().toString().replace("kg", ""), new ChooseProfilePopupWindow.onSaveClickListener() {
                @Override
                public void onSave(String value) {
                    tv_weight.setText(value + "kg");
                    popupWindow.dismiss();
                }
            });
            popupWindow.showAtLocation((View) findViewById(R.id.scrollView), Gravity.LEFT | Gravity.TOP, 0, 0);
        } else {
            // Here the picked value stays in pounds; it is converted only when saving.
            popupWindow = new ChooseProfilePopupWindow(PersonalInformationActivity.this, 1, tv_weight.getText().toString().replace("lb", ""), new ChooseProfilePopupWindow.onSaveClickListener() {
                @Override
                public void onSave(String value) {
                    tv_weight.setText(value + "lb");
                    popupWindow.dismiss();
                }
            });
            popupWindow.showAtLocation((View) findViewById(R.id.scrollView), Gravity.LEFT | Gravity.TOP, 0, 0);
        }

    }

    /**
     * 显示选择生日弹框
     */

    @Override
    public void showBirthdayPopupWindow() {
        //显示选择出生日期和出生年份popwindow
        chooseBirthdayPopupWindow = new ChooseBirthdayPopupWindow(this, new ChooseBirthdayPopupWindow.OnSaveClickListener() {
            @Override
            public void onSave(Date date) {
                LogUtil.i("wl", "切换日期" + date.toString());
                // Formatted with the same yyyy/MM/dd pattern that saveUserInfoToServer parses, so
                // the two patterns must change together.
                tv_age.setText(DateTool.DateToStr(date, "yyyy/MM/dd"));
                chooseBirthdayPopupWindow.dismiss();
            }
        });
        chooseBirthdayPopupWindow.showAtLocation((View) findViewById(R.id.scrollView), Gravity.LEFT | Gravity.TOP, 0, 0);

    }

    /**
     * 展示上传头像弹框
     */

    @Override
    public void showUploadAvatarPopupWindow() {
        // Dispatches on the ids of the popup's two rows; the popup stays open until photograph or
        // albumSelection dismisses it.
        choosePhotoPopupWindow = new ChoosePhotoPopupWindow(PersonalInformationActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.llyt_photograph:
                        //拍照选择头像
                        photograph();
                        break;
                    case R.id.llyt_choose:
                        //从相册选择头像
                        albumSelection();
                        break;
                    default:
                        break;
                }
            }
        });
        choosePhotoPopupWindow.showAtLocation((View) findViewById(R.id.scrollView), Gravity.LEFT | Gravity.TOP, 0, 0);

    }

    /**
     * 打开相机拍照
     */

    @Override
    public void photograph() {
        // Without a camera only a toast appears and the avatar popup stays open.
        if (CommonUtils.isExistCamera(this)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            // Below API 24 a file Uri is passed. From API 24 on, handing a file Uri to another app
            // throws FileUriExposedException, so a FileProvider content Uri under this app's
            // authority is used instead. Either way the camera writes to the raw head-photo file.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT < 24?Uri.fromFile(FileUtil.getHeadPhotoFileRaw()):FileProvider.getUriForFile(this, "com.king.world.linkto.sports.fileprovider", FileUtil.getHeadPhotoFileRaw()));
            getImageByCamera.putExtra("orientation", 0);
            // The result comes back to onActivityResult as request 2001.
            startActivityForResult(getImageByCamera, 2001);
            choosePhotoPopupWindow.dismiss();
        } else {
            Toast.makeText(this, "no camera", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 相机拍摄结果
     */

    @Override
    public void photographResult() {
        // inSampleSize 2 decodes at half width and half height, a quarter of the pixels; a
        // 4000x3000 photo becomes 2000x1500.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getHeadPhotoDir() + "user_photo_raw.jpg", options);
        // The EXIF rotation of the raw file is read and applied, so the cached bitmap is upright.
        int photodegree = FileUtil.readPictureDegree(FileUtil.getHeadPhotoDir() + "user_photo_raw.jpg");
        bitmap = FileUtil.rotaingImageView(photodegree, bitmap);
        // After caching, the crop is started on the raw file, as a file Uri below API 24 and a
        // content Uri from 24 on; a successful crop returns as 2002 and triggers
        // uploadAvatarToServer.
        FileUtil.saveCutBitmapForCache(this, bitmap);//保存图片
        //裁切图片
        CommonUtils.cutPhoto(this, Build.VERSION.SDK_INT < 24?Uri.fromFile(FileUtil.getHeadPhotoFileRaw()):CommonUtils.getImageContentUri(this, FileUtil.getHeadPhotoFileRaw()), true);
    }

    /**
     * 相册选择
     */

    @Override
    public void albumSelection() {
        //打开手机中的相册
        Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
        // Picks from external image media with any image MIME type; the result returns as request
        // 2000.
        innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(innerIntent, 2000);
        choosePhotoPopupWindow.dismiss();
    }

    /**
     * 相册选取结果
     */

    @Override
    public void albumSelectionResult(Intent data) {
        try {
            // A missing intent or Uri shows the same invalid-image toast as a failed path lookup
            // below.
            if (data == null || data.getData() == null) {
                Toast.makeText(getApplicationContext(), "图片无效，请重试", Toast.LENGTH_SHORT).show();
                return;
            }

            // If the path lookup returns null, the user is told and no crop starts.
            LogUtil.i("wl", "------albumSelectionResult------" + data.getData());
            // The picked Uri is reduced to a file path so it can be rewrapped as a file or content
            // Uri for the crop, depending on the API level.
            String path = getRealFilePathFromUri(PersonalInformationActivity.this, data.getData());
            if (path == null) {
                Toast.makeText(getApplicationContext(), "图片无效，请重试", Toast.LENGTH_SHORT).show();
                return;
            }

            //裁切所选图片
            CommonUtils.cutPhoto(PersonalInformationActivity.this, Build.VERSION.SDK_INT < 24?Uri.fromFile(new File(path)):CommonUtils.getImageContentUri(PersonalInformationActivity.this,new File(path)), true);
        } catch (Exception e) {
            // Any exception while resolving the path or starting the crop is only printed; no crop
            // starts and the user gets no message.
            e.printStackTrace();
        }
    }

    /**
     * 上传头像到服务器
     */

    @Override
    public void uploadAvatarToServer() {
        //上传图片到七牛
        //Token(令牌):从服务器获取
        new UserController().getUploadPicToken(new UserController.UserCallbackListener() {
            @Override
            public void onSuccess(Object o) {
                // The controller passes the token as an Object that must be a String.
                String token = (String) o;
                // Uploads the cropped output, user_photo_temp.jpg, not the raw photo.
                String localPath = FileUtil.getHeadPhotoDir() + "user_photo_temp.jpg";
                // The key is prefix + user id + current milliseconds + ".jpg"; user id 42 at
                // 1700000000000 gives "avatar/421700000000000.jpg", so one user's uploads get
                // distinct keys unless made in the same millisecond.
                String qiniukey = FILEHEAD + SharedPreferencesUtils.getUserId() + String.valueOf(System.currentTimeMillis()) + ".jpg";
                //上传管理器
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(localPath, qiniukey, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // isOK covers only the transfer; the JSON body must also carry status
                        // "200" before the avatar counts as changed.
                        if (info.isOK()) {
                            try {
                                if ("200".equals(res.getString("status"))) {
                                    // The server's avatarPath is what initData loads on later
                                    // visits; this visit shows the local file instead.
                                    SharedPreferencesUtils.setAvatar(res.getJSONObject("data").getString("avatarPath"));
                                    Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                                    iv_camera.setImageBitmap(bitmap);
                                    // Temp and raw files are deleted only on success, so after a
                                    // failure they remain on disk.
                                    FileUtil.deleteTempAndRaw();//删除拍照产生的临时文件
                                    choosePhotoPopupWindow.dismiss();
                                    Log.i("qiniu", "Upload Success");
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.i("qiniu", "Upload Fail");
                            // A failed transfer goes through myHandler rather than a direct toast;
                            // MyHandler drops it if the activity is finishing.
                            myHandler.sendEmptyMessage(1);
                        }
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }
                }, null);
            }

            //token(令牌)获取失败时执行该方法
            @Override
            public void onFail(String msg) {
                // On token failure the server message is shown and no upload is attempted.
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 保存用户信息到服务器
     */

    @Override
    public void saveUserInfoToServer() {
        //保存用户信息到服务器
        //目前头像在上传成功以及更新SharedPreferences
        //更新用户昵称
        name = ed_name.getText().toString();
        //更新用户性别
        if (tv_gender.getText().toString().equals(getString(R.string.male))) {
            // The gender is sent as "0" when the label equals the male string and as "1" for
            // anything else, including an empty label.
            gender = "0";
        } else {
            gender = "1";
        }
        //更新生日
        age = String.valueOf(DateTool.StrToDate(tv_age.getText().toString(), "yyyy/MM/dd").getTime()/1000L);
        //更新体重
        if (SharedPreferencesUtils.getUnit()) {
            // With the metric setting, the weight text is sent without "kg". Otherwise the pound
            // figure is parsed as an integer, so it must be whole, and converted with
            // UnitTool.lbToKg, the inverse direction of the kgToBl call in initData.
            weight = tv_weight.getText().toString().replace("kg", "");
        } else {
            weight = String.valueOf(UnitTool.lbToKg(Integer.parseInt(tv_weight.getText().toString().replace("lb", ""))));
        }
        //更新身高
        height = tv_height.getText().toString().replace("cm", "");
        // 保存到服务器
        new UserController().changeUserInfo(null, name, height, weight, null, gender, age, new UserController.UserCallbackListener() {
            // The same strings sent are stored on success. age holds the birthday as
            // getTime()/1000 of the parsed yyyy/MM/dd text, so 1500000000123 ms becomes
            // "1500000000".
            @Override
            public void onSuccess(Object o) {

                //成功之后更新到SharedPreferences
                //user_name
                SharedPreferencesUtils.setNickname(name);
                //user_gender
                SharedPreferencesUtils.setGender(gender);
                //user_age
                SharedPreferencesUtils.setAge(Long.parseLong(age));

                // Weight and height are stored as strings; the band block below reads them back
                // and parses them as floats.
                SharedPreferencesUtils.setWeight(weight);
                SharedPreferencesUtils.setHeight(height);
                Toast.makeText(PersonalInformationActivity.this.getApplicationContext(), getString(R.string.save_successfully), Toast.LENGTH_SHORT).show();
                // The band sync runs only for stored watch type "23" and only while the wristband
                // manager reports a connection; a band that is not connected gets nothing now. The
                // locals below shadow the fields of the same names.
                if (SharedPreferencesUtils.getWatchType().equals("23")) {
                    boolean isMale = SharedPreferencesUtils.getGender()
                            .equals(getString(R.string.male));
                    int age = SharedPreferencesUtils.getAgeFromBirthTime(new Date(SharedPreferencesUtils.getAge()));
                    float height = Float.parseFloat(SharedPreferencesUtils.getHeight());
                    float weight = Float.parseFloat(SharedPreferencesUtils.getWeight());

                    if (WristbandApplication.getWristbandManager().isConnected()) {
                        WristbandApplication.getWristbandManager()
                                .setUserInfo(isMale, age, height, weight)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action() {
                                    // Completion needs no action; an error is only logged and does
                                    // not undo the saved profile.
                                    @Override
                                    public void run() throws Exception {
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogUtil.e("wl", "kw50设置用户信息" + throwable);
                                    }
                                });
                    }
                }

                // The screen closes without waiting for the band's result.
                finish();
            }

            @Override
            public void onFail(String msg) {
                // On failure the screen stays open with its edits intact, and preferences are left
                // unchanged.
                Toast.makeText(PersonalInformationActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * This static nested class reaches the activity only through ref, which may yield null;
     * messages that arrive after the activity is gone or finishing are dropped.
     */
    private static class MyHandler extends BaseUIHandler<PersonalInformationActivity> {

        public MyHandler(PersonalInformationActivity context) {
            super(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PersonalInformationActivity activity = ref.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                // Only what == 1, sent for a failed Qiniu transfer, is handled; other codes are
                // ignored.
                switch (msg.what) {
                    //qiniu
                    case 1:
                        activity.showToast();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
