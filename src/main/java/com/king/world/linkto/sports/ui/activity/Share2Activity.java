/*
 * Shows a shareable card for one workout: the sports record, type code and optional camera photo
 * path come in through the launching Intent, and initEventAndData fills the date, distance, time
 * and calorie views and then picks a background. The background is a random built-in image for the
 * sports type, or the camera file when a path was passed, and the toolbar photo button can replace
 * it with a gallery pick through onActivityResult. The share button snapshots rlyt_content after a
 * one-second delay, saves it and a blurred background, and opens ShareChannelActivity with both
 * file paths. mHandler and mMaterialDialog are shared between onClick and onDestroy so a pending
 * capture and its dialog are cleared when the activity goes away.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.library.system.widget.MaterialDialog;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.bean.SportsDetailsData;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.FastBlurUtility;
import com.king.world.linkto.sports.utils.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Random;

public class Share2Activity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_share;
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_sports_bg;
    private ImageView iv_sports_type;
    private TextView tv_sports_type;
    private TextView tv_datetime;
    private TextView tv_distance;
    private TextView tv_calorie;
    private TextView tv_time;
    private TextView tv_distance_unit;
    private SportsDetailsData mSportsDetailsData;
    private int sportsType = 0;
    /**
     * Raw distance is divided by this to get kilometres; for example 523456 becomes 5.23456 before
     * formatting.
     */
    private final int DISTANCE_UNIT = 100000;
    private Button btn_share;
    private RelativeLayout rlyt_content;
    private MaterialDialog mMaterialDialog;
    /**
     * Set only inside the delayed capture in onClick and passed on to ShareChannelActivity.
     */
    private String shareImagePath;
    /**
     * When non-empty, the card uses this file as its background and tapping the background no
     * longer re-rolls a random image.
     */
    private String cameraPath;
    private TextView line;

    /**
     * Background pools per sports type; showSportsBgImage draws one entry at random, so each array
     * must have at least one element for nextInt to accept its length.
     */
    private int runRes[] = {R.mipmap.running01, R.mipmap.running02, R.mipmap.running03, R.mipmap.running04, R.mipmap.running05, R.mipmap.running06, R.mipmap.running07, R.mipmap.running08, R.mipmap.running09};
    private int walkRes[] = {R.mipmap.walking01, R.mipmap.walking02, R.mipmap.walking03, R.mipmap.walking04, R.mipmap.walking05, R.mipmap.walking06, R.mipmap.walking07, R.mipmap.walking08, R.mipmap.walking09, R.mipmap.walking10, R.mipmap.walking11, R.mipmap.walking12};
    private int mountaineerRes[] = {R.mipmap.moutain01, R.mipmap.moutain02, R.mipmap.moutain03, R.mipmap.moutain04, R.mipmap.moutain05, R.mipmap.moutain06, R.mipmap.moutain07, R.mipmap.moutain08, R.mipmap.moutain09, R.mipmap.moutain10, R.mipmap.moutain11, R.mipmap.moutain12, R.mipmap.moutain13, R.mipmap.moutain14};
    private int ridingRes[] = {R.mipmap.riding01, R.mipmap.riding02, R.mipmap.riding03, R.mipmap.riding04, R.mipmap.riding05, R.mipmap.riding06, R.mipmap.riding07, R.mipmap.riding08, R.mipmap.riding09, R.mipmap.riding10, R.mipmap.riding11, R.mipmap.riding12, R.mipmap.riding13, R.mipmap.riding14};
    private int swimRes[] = {R.mipmap.swimming01, R.mipmap.swimming02, R.mipmap.swimming03, R.mipmap.swimming04, R.mipmap.swimming05, R.mipmap.swimming06, R.mipmap.swimming07};
    private int runInRes[] = {R.mipmap.roomrun01, R.mipmap.roomrun02, R.mipmap.roomrun03, R.mipmap.roomrun04};
    private int ridingRoomRes[] = {R.mipmap.roomriding01, R.mipmap.roomriding02, R.mipmap.roomriding03, R.mipmap.roomriding04, R.mipmap.roomriding05};
    private int yogaRes[] = {R.mipmap.yoga01, R.mipmap.yoga02, R.mipmap.yoga03, R.mipmap.yoga04, R.mipmap.yoga08};
    private int freeRes[] = {R.mipmap.free01, R.mipmap.free02, R.mipmap.free03, R.mipmap.free04, R.mipmap.free05, R.mipmap.free06,
            R.mipmap.free07, R.mipmap.free08, R.mipmap.free09};
    private int randomIndex = 0;
    /**
     * Used for the delayed snapshot in onClick; onDestroy clears its queue so the capture cannot
     * run after the activity is gone.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_share = findViewById(R.id.iv_share);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.share));
        iv_share.setImageResource(R.mipmap.share_btn_photo);
        iv_share.setVisibility(View.VISIBLE);
        iv_back.setVisibility(View.VISIBLE);
        tv_distance_unit = findViewById(R.id.tv_distance_unit);

        iv_sports_bg = findViewById(R.id.iv_sports_bg);
        iv_sports_type = findViewById(R.id.iv_sports_type);
        tv_sports_type = findViewById(R.id.tv_sports_type);
        tv_datetime = findViewById(R.id.tv_datetime);
        tv_distance = findViewById(R.id.tv_distance);
        tv_calorie = findViewById(R.id.tv_calorie);
        tv_time = findViewById(R.id.tv_time);

        btn_share = findViewById(R.id.btn_share);

        rlyt_content = findViewById(R.id.rlyt_content);

        line = findViewById(R.id.line);
        // The divider in the shared layout is hidden on this screen.
        line.setVisibility(View.GONE);

        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        // Tapping the background re-rolls it, as handled in onClick.
        iv_sports_bg.setOnClickListener(this);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initEventAndData() {

        // If the extra is missing or not a SportsDetailsData, the block below is skipped and no
        // values or background are set.
        mSportsDetailsData = (SportsDetailsData) getIntent().getExtras().getSerializable("data");
        sportsType = getIntent().getIntExtra("sportsType", 0);
        cameraPath = getIntent().getStringExtra("cameraPath");

        if (mSportsDetailsData != null) {
            // The record time is multiplied by 1000L because Date expects milliseconds; the long
            // literal keeps the product from overflowing int.
            tv_datetime.setText(DateTool.DateToStr(new Date(mSportsDetailsData.getrTime() * 1000L), "yyyy/MM/dd HH:mm"));
            DecimalFormat df = new DecimalFormat("0.0");
            DecimalFormat df1 = new DecimalFormat("0.00");
            // Distance is truncated rather than rounded, so 5.239 km shows as 5.23 and never
            // rounds up past what was recorded.
            df1.setRoundingMode(RoundingMode.DOWN);
            if (SharedPreferencesUtils.getUnit()) {
                tv_distance_unit.setText("km");
                // The float is turned into a BigDecimal from its String form so truncation works
                // on the printed decimal digits, not the binary expansion, where a value stored
                // just below 2.30 would otherwise truncate to 2.29.
                tv_distance.setText(df1.format(new BigDecimal(String.valueOf((float) mSportsDetailsData.getDistance() / DISTANCE_UNIT))));
            } else {
                tv_distance_unit.setText("mi");
                // Same truncation as the km branch, applied after Utils.kmToMi converts the
                // kilometre value.
                tv_distance.setText(df1.format(new BigDecimal(String.valueOf(Utils.kmToMi((float) mSportsDetailsData.getDistance() / DISTANCE_UNIT)))));
            }
            if (mSportsDetailsData.getDistance() == 0) {
                // Runs after the unit branches so a zero distance always overrides the formatted
                // 0.00.
                tv_distance.setText("- -");
            }
            // Duration is divided by 60 and shown with one decimal using DecimalFormat's default
            // half-even rounding; for example 1830 gives 30.5.
            tv_time.setText(df.format((float) mSportsDetailsData.getDuration() / 60));
            // Calorie value is divided by 1000 with the same one-decimal format; for example 45678
            // gives 45.678, shown as 45.7.
            tv_calorie.setText(df.format((float) mSportsDetailsData.getCal() / 1000));

            if (TextUtils.isEmpty(cameraPath)) {
                showSportsBgImage();
            } else {
                showSportsBgImageByCamera();
            }
        }
    }

    // Picks a random background image for the sports type
    private void showSportsBgImage() {
        // Each sports type sets its icon and label and draws a random index into its own pool;
        // type codes not listed leave all three views as they were. Codes 8 and 15 share the
        // walking set and 9 and 16 the running set, and 22 reuses the walking pool with an indoor
        // label.
        Random random = new Random();
        switch (sportsType) {
            case 8:
            case 15:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinywalk002);
                tv_sports_type.setText(getString(R.string.walk));
                randomIndex = random.nextInt(walkRes.length);
                iv_sports_bg.setImageResource(walkRes[randomIndex]);
                break;
            case 9:
            case 16:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinyrun002);
                tv_sports_type.setText(getString(R.string.run));
                randomIndex = random.nextInt(runRes.length);
                iv_sports_bg.setImageResource(runRes[randomIndex]);
                break;
            case 13:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinydengshan002);
                tv_sports_type.setText(getString(R.string.climb));
                randomIndex = random.nextInt(mountaineerRes.length);
                iv_sports_bg.setImageResource(mountaineerRes[randomIndex]);
                break;
            case 12:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinycycle002);
                tv_sports_type.setText(getString(R.string.cycling));
                randomIndex = random.nextInt(ridingRes.length);
                iv_sports_bg.setImageResource(ridingRes[randomIndex]);
                break;
            case 14:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinyswim002);
                tv_sports_type.setText(getString(R.string.swim));
                randomIndex = random.nextInt(swimRes.length);
                iv_sports_bg.setImageResource(swimRes[randomIndex]);
                break;
            case 20:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinyyoga002);
                tv_sports_type.setText(getString(R.string.yoga));
                randomIndex = random.nextInt(yogaRes.length);
                iv_sports_bg.setImageResource(yogaRes[randomIndex]);
                break;
            case 21:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinyfree002);
                tv_sports_type.setText(getString(R.string.free_training));
                randomIndex = random.nextInt(freeRes.length);
                iv_sports_bg.setImageResource(freeRes[randomIndex]);
                break;
            case 17:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinyroomriding002);
                tv_sports_type.setText(getString(R.string.indoor_riding));
                randomIndex = random.nextInt(ridingRoomRes.length);
                iv_sports_bg.setImageResource(ridingRoomRes[randomIndex]);
                break;
            case 18:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinyroomrun002);
                tv_sports_type.setText(getString(R.string.indoor_running));
                randomIndex = random.nextInt(runInRes.length);
                iv_sports_bg.setImageResource(runInRes[randomIndex]);
                break;
            case 22:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinywalk002);
                tv_sports_type.setText(getString(R.string.indoor_walk));
                randomIndex = random.nextInt(walkRes.length);
                iv_sports_bg.setImageResource(walkRes[randomIndex]);
                break;
        }
    }

    /**
     * Only codes 8, 9, 12 and 13 set an icon and label here; any other type keeps the layout's
     * defaults while the background still comes from the camera file.
     */
    private void showSportsBgImageByCamera() {
        switch (sportsType) {
            case 8:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinywalk002);
                tv_sports_type.setText(getString(R.string.walk));
                break;
            case 9:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinyrun002);
                tv_sports_type.setText(getString(R.string.run));
                break;
            case 13:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinydengshan002);
                tv_sports_type.setText(getString(R.string.climb));
                break;
            case 12:
                iv_sports_type.setImageResource(R.mipmap.date_icon_tinycycle002);
                tv_sports_type.setText(getString(R.string.cycling));
                break;
        }
        // Runs for every type, so cameraPath must be non-empty, which initEventAndData checks
        // before calling here.
        iv_sports_bg.setImageURI(Uri.fromFile(new File(cameraPath)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2000 matches the gallery pick started in onClick; cancelled picks are
        // ignored.
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            if (data.getData() == null) {
                // A result without a URI leaves the current background and shows a short toast.
                Toast.makeText(
                        getApplicationContext(), "图片无效，请重试", Toast.LENGTH_SHORT).show();
            } else {
                // The picked image replaces whatever background is showing, including a camera
                // image.
                iv_sports_bg.setImageURI(data.getData());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:

                // Pick a background image from the gallery
                Intent intent = new Intent("android.intent.action.PICK", null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 2000);
                break;

            case R.id.iv_sports_bg:
                // Re-rolls the random background only when no camera image was supplied, so a
                // camera photo is never replaced by tapping.
                if (TextUtils.isEmpty(cameraPath)) {
                    showSportsBgImage();
                }
                break;

            case R.id.btn_share:

                // The dialog is stored in a field so the delayed capture and onDestroy can dismiss
                // it; it cannot be closed by touching outside.
                mMaterialDialog = new MaterialDialog(Share2Activity.this);
                View progressView = LayoutInflater.from(Share2Activity.this).inflate(R.layout.progressbar_item, null);
                mMaterialDialog.setCanceledOnTouchOutside(false);
                mMaterialDialog.setView(progressView).show();

                try {
                    // The drawing cache is enabled and built here, and the bitmap is read one
                    // second later inside the Runnable.
                    rlyt_content.setDrawingCacheEnabled(true);
                    rlyt_content.buildDrawingCache();

                    //延迟
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            // This bitmap belongs to the view's drawing cache, so it is saved
                            // before destroyDrawingCache releases it.
                            Bitmap bitmap = rlyt_content.getDrawingCache();
                            shareImagePath = FastBlurUtility.saveShareBitmap(Share2Activity.this, bitmap);
                            rlyt_content.destroyDrawingCache();

                            if (mMaterialDialog != null) {
                                mMaterialDialog.dismiss();
                            }
                            // A blurred background image is saved separately, and both paths are
                            // handed to ShareChannelActivity.
                            String bgPath = FastBlurUtility.saveBitmap(Share2Activity.this, FastBlurUtility.getBlurBackgroundDrawer(Share2Activity.this));
                            Intent intent = new Intent(Share2Activity.this, ShareChannelActivity.class);
                            intent.putExtra("bgPath", bgPath);
                            intent.putExtra("shareImagePath", shareImagePath);
                            startActivity(intent);
                        }
                    }, 1000);


                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback, cancelling a capture still waiting out its
        // one-second delay.
        mHandler.removeCallbacksAndMessages(null);
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
        }
        super.onDestroy();
    }

}
