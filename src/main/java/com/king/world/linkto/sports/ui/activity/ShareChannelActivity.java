/*
 * Presents a full-screen panel of share targets and sends one local image, taken from the
 * "shareImagePath" intent extra, to the chosen social app. onViewCreated creates the WeChat, QQ,
 * Weibo and Facebook SDK objects that the per-channel share methods and the result callbacks later
 * use, so it must run before any button is clicked. Clicks are routed by view id: WeChat, QQ,
 * QZone and Weibo go through shareImageLocal, while Line, Tumblr, Instagram, Twitter and Google+
 * hand the image to the target app through an intent. Most paths close the activity once a share
 * is sent or the SDK or launched app reports back, through the QQ listener, the Weibo callbacks,
 * onActivityResult, or right after a successful WeChat send.
 */
package com.king.world.linkto.sports.ui.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.bean.Constant;
import com.king.world.linkto.sports.utils.FastBlurUtility;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * Implements WbShareCallback so the Weibo share handler can report outcomes straight to this
 * activity through the three onWbShare methods.
 */
public class ShareChannelActivity extends BaseActivity implements View.OnClickListener, WbShareCallback {
    /**
     * Channel codes: 0 to 4 select a branch in shareImageLocal, and 5 to 8 also serve as
     * startActivityForResult request codes that onActivityResult checks before closing the
     * activity.
     */
    private static final int SHARE_WEIXIN = 0;
    private static final int SHARE_WEIBO = 1;
    private static final int SHARE_QQ = 2;
    private static final int SHARE_QQ_ZONE = 3;
    private static final int SHARE_WEIXIN_FRIENDS = 4;
    private static final int SHARE_LINE = 5;
    private static final int SHARE_TUMBLR = 6;
    private static final int SHARE_INSTAGRAM = 7;
    private static final int SHARE_TWITTER = 8;

    /**
     * App id passed to Tencent.createInstance, which both the QQ and the QZone share paths use.
     */
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    /**
     * onViewCreated shows llyt_content_zh, hides llyt_content_en and gives both containers the
     * same blurred background when one is supplied.
     */
    private LinearLayout llyt_content_zh, llyt_wx, llyt_qq, llyt_wb, llyt_zone, llyt_friends;
    private LinearLayout llyt_content_en, llyt_facebook, llyt_twitter, llyt_google, llyt_line, llyt_tumblr, llyt_instagram;
    private ImageView iv_cancel, iv_cancel_en;
    private ProgressDialog dialog;
    /**
     * Created and registered in onViewCreated; onNewIntent hands returned intents to it so the
     * Weibo result reaches the onWbShare callbacks.
     */
    private WbShareHandler shareHandler;
    private Tencent mTencent;
    /**
     * Collects Facebook results: onActivityResult forwards to it, and the dialog callback in
     * shareImageFb is registered against it.
     */
    private CallbackManager mCallbackManager;

    /**
     * Shared by every QQ and QZone share, and reached through Tencent.onActivityResultData in
     * onActivityResult; each outcome (complete, cancel or error) logs and closes the activity.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            LogUtil.i("wl", "----onCancel----");
            finish();
        }

        @Override
        public void onComplete(Object o) {
            LogUtil.i("wl", "----onComplete----");
            finish();
        }

        @Override
        public void onError(UiError uiError) {
            LogUtil.i("wl", "----onError----" + uiError.errorMessage);
            finish();
        }
    };


    @Override
    protected void initToolbar() {
        // Hides the status bar so the share panel covers the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_channel;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Keeps the WeChat API object in the static Constant.wx_api, which is the object
        // sharePicByFile sends its requests through.
        Constant.wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        Constant.wx_api.registerApp("YOUR_WX_APP_ID");

        // QQ.
        mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());

        // 新浪.
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // The handler is registered here, before shareImageWeibo calls shareMessage on it.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        // Created once so onActivityResult can pass results to the Facebook callbacks registered
        // in shareImageFb.
        mCallbackManager = CallbackManager.Factory.create();

        dialog = new ProgressDialog(this);

        llyt_content_zh = findViewById(R.id.llyt_content_zh);
        llyt_wx = findViewById(R.id.llyt_wx);
        llyt_qq = findViewById(R.id.llyt_qq);
        llyt_wb = findViewById(R.id.llyt_wb);
        llyt_zone = findViewById(R.id.llyt_zone);
        llyt_friends = findViewById(R.id.llyt_friends);

        llyt_content_en = findViewById(R.id.llyt_content_en);
        llyt_facebook = findViewById(R.id.llyt_facebook);
        llyt_twitter = findViewById(R.id.llyt_twitter);
        llyt_google = findViewById(R.id.llyt_google);
        llyt_line = findViewById(R.id.llyt_line);
        llyt_tumblr = findViewById(R.id.llyt_tumblr);
        llyt_instagram = findViewById(R.id.llyt_instagram);

        llyt_content_zh.setVisibility(View.VISIBLE);
        llyt_content_en.setVisibility(View.GONE);

        iv_cancel = findViewById(R.id.iv_cancel);
        iv_cancel_en = findViewById(R.id.iv_cancel_en);

        // The optional "bgPath" extra is decoded and set as the background of both containers; if
        // decoding or converting fails, the error is only printed and the layout keeps its own
        // background.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("bgPath"))) {
            try {
                Bitmap bitmap = FastBlurUtility.decodeFile(getIntent().getStringExtra("bgPath"));
                llyt_content_zh.setBackground(FastBlurUtility.convertBitmap2Drawable(bitmap));
                llyt_content_en.setBackground(FastBlurUtility.convertBitmap2Drawable(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        llyt_facebook.setOnClickListener(this);
        llyt_twitter.setOnClickListener(this);
        llyt_google.setOnClickListener(this);
        llyt_line.setOnClickListener(this);
        llyt_tumblr.setOnClickListener(this);
        llyt_instagram.setOnClickListener(this);

        llyt_wx.setOnClickListener(this);
        llyt_qq.setOnClickListener(this);
        llyt_wb.setOnClickListener(this);
        llyt_zone.setOnClickListener(this);
        llyt_friends.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
        iv_cancel_en.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo delivers its share result to this activity as a new intent; doResultIntent turns
        // it into a call to one of the onWbShare methods.
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 分享图片
     */
    public void shareImageLocal(int type) {
        // The image path is read from the launch intent on every call; a type matching none of the
        // five cases does nothing.
        String shareImagePath = getIntent().getStringExtra("shareImagePath");
        // WeChat chat and friends circle differ only in the isZero flag passed to sharePicByFile,
        // and QQ and QZone differ only in the shareToQZone flag.
        switch (type) {
            case SHARE_WEIXIN:
                sharePicByFile(new File(shareImagePath), true, "");
                break;

            case SHARE_WEIXIN_FRIENDS:
                sharePicByFile(new File(shareImagePath), false, "");
                break;

            case SHARE_WEIBO:
                shareImageWeibo(shareImagePath);
                break;

            case SHARE_QQ:
                shareOnlyImageOnQQ(shareImagePath, false);
                break;

            case SHARE_QQ_ZONE:
                shareOnlyImageOnQQ(shareImagePath, true);
                break;
        }
    }

    /**
     * 微信分享图片
     */
    public void sharePicByFile(File file, final boolean isZero, String transaction) {
        // A missing file returns silently and leaves the activity open.
        if (!file.exists()) {
            return;
        }

        Bitmap bmp = BitmapFactory.decodeFile(file.toString());
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail is the full bitmap scaled to exactly 150x150, whatever its aspect ratio,
        // and then JPEG-encoded at quality 100 into thumbData.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        msg.thumbData = baos.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // isZero true targets a single chat (WXSceneSession) and false the timeline, so
        // SHARE_WEIXIN posts to a chat and SHARE_WEIXIN_FRIENDS to the friends circle.
        req.scene = isZero ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        req.transaction = transaction;
        // On true the activity closes at once; on false it stays open so another channel can be
        // tried.
        boolean success = Constant.wx_api.sendReq(req);
        if (success) {
            finish();
        }
        LogUtil.i("wl", "--微信分享-" + success);
    }

    /**
     * QQ分享图片
     */
    public void shareOnlyImageOnQQ(String imagePath, boolean shareToQZone) {
        // The bundle is built from raw QQ keys; cflag 1 is added only for QZone, and the rest of
        // the bundle is the same for both targets.
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", imagePath);
        params.putString("appName", getString(R.string.app_name));
        params.putInt("req_type", 5);

        if (shareToQZone) {
            params.putInt("cflag", 1);
        }
        doShareToQQ(params);
    }

    /**
     * QQ分享图片
     */
    private void doShareToQQ(final Bundle params) {
        // The share call is posted to the main-thread handler so it runs there whichever thread
        // calls this; if mTencent is null, nothing is shared and the activity stays open.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(ShareChannelActivity.this, params, qqShareListener);
                }
            }
        });
    }

    /**
     * 微博分享图片
     */
    public void shareImageWeibo(String imagePath) {
        // Decodes the full image into an ImageObject and sends it through the handler registered
        // in onViewCreated; the result comes back later through onNewIntent and the onWbShare
        // callbacks.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(BitmapFactory.decodeFile(imagePath));
        weiboMessage.imageObject = imageObject;
        shareHandler.shareMessage(weiboMessage, false);
    }

    @Override
    public void onClick(View v) {
        // Chinese-channel buttons go through shareImageLocal with the matching channel code, the
        // other channels call their own method, and both cancel icons only close the activity.
        switch (v.getId()) {
            case R.id.llyt_facebook:
                shareImageFb();
                break;

            case R.id.llyt_twitter:
                shareToTwitter();
                break;

            case R.id.llyt_google:
                shareImageToGoogle();
                break;

            case R.id.llyt_line:
                shareLine();
                break;

            case R.id.llyt_tumblr:
                shareTumblr();
                break;

            case R.id.llyt_instagram:
                shareInstagram();
                break;

            case R.id.llyt_wx:
                shareImageLocal(SHARE_WEIXIN);
                break;

            case R.id.llyt_qq:
                shareImageLocal(SHARE_QQ);
                break;

            case R.id.llyt_wb:
                shareImageLocal(SHARE_WEIBO);
                break;

            case R.id.llyt_zone:
                shareImageLocal(SHARE_QQ_ZONE);
                break;

            case R.id.llyt_friends:
                shareImageLocal(SHARE_WEIXIN_FRIENDS);
                break;

            case R.id.iv_cancel:
            case R.id.iv_cancel_en:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 分享Line
     */
    public void shareLine() {
        // Runs only if Line is installed; otherwise it shows a toast and the screen stays open.
        if (isAPPInstalled(this, "jp.naver.line.android")) {
            String shareImagePath = getIntent().getStringExtra("shareImagePath");

            Bitmap bmp = BitmapFactory.decodeFile(shareImagePath);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            Uri uri = null;
            // On versions newer than Android 9 (P) the URI comes from getImageContentUri, which
            // looks up the file's path in MediaStore or adds it there. On older versions the
            // decoded bitmap is inserted as a new MediaStore image and the returned string is
            // parsed as the URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                uri = getImageContentUri(this, shareImagePath);
            } else {
                uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bmp, null, null));
            }
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // setPackage limits the chooser to Line; the SHARE_LINE request code makes
            // onActivityResult close this screen when Line returns.
            share.setPackage("jp.naver.line.android");
            share.setType("image/jpeg");
            startActivityForResult(Intent.createChooser(share, ""), SHARE_LINE);
        } else {
            Toast.makeText(ShareChannelActivity.this, "You haven't installed Line on your device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享Tumblr
     */
    public void shareTumblr() {
        // Same flow as shareLine, with the Tumblr package and SHARE_TUMBLR as the request code.
        if (isAPPInstalled(this, "com.tumblr")) {
            String shareImagePath = getIntent().getStringExtra("shareImagePath");

            Bitmap bmp = BitmapFactory.decodeFile(shareImagePath);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            Uri uri = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                uri = getImageContentUri(this, shareImagePath);
            } else {
                uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bmp, null, null));
            }
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setPackage("com.tumblr");
            share.setType("image/jpeg");
            startActivityForResult(Intent.createChooser(share, ""), SHARE_TUMBLR);
        } else {
            Toast.makeText(ShareChannelActivity.this, "You haven't installed Tumblr on your device",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享Instagram
     */
    public void shareInstagram() {
        // Same flow as shareLine, with the Instagram package and SHARE_INSTAGRAM as the request
        // code.
        if (isAPPInstalled(this, "com.instagram.android")) {
            String shareImagePath = getIntent().getStringExtra("shareImagePath");

            Bitmap bmp = BitmapFactory.decodeFile(shareImagePath);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            Uri uri = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                uri = getImageContentUri(this, shareImagePath);
            } else {
                uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bmp, null, null));
            }
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setPackage("com.instagram.android");
            share.setType("image/jpeg");
            startActivityForResult(Intent.createChooser(share, ""), SHARE_INSTAGRAM);
        } else {
            Toast.makeText(ShareChannelActivity.this, "You haven't installed Instagram on your device",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测apk是否已安装
     */
    private boolean isAPPInstalled(Context context, String packagename) {
        // Walks every installed package and compares names exactly; returns false when none
        // matches.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equals(packagename))
                return true;
        }
        return false;
    }

    /**
     * Before Android 7 (N) the URI is a plain file URI; from N on it comes from the app's
     * FileProvider, and its MIME type is read back from the content resolver. Only
     * ActivityNotFoundException is caught and shown as a toast, and request code 0 is not one that
     * onActivityResult closes on.
     */
    private void shareImageToGoogle() {
        try {
            String shareImagePath = getIntent().getStringExtra("shareImagePath");
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(new File(shareImagePath));
            } else {
                uri = FileProvider.getUriForFile(this,
                        "com.king.world.linkto.sports.fileprovider", new File(shareImagePath));
            }

            String mimeType = getContentResolver().getType(uri);
            Intent shareIntent = new PlusShare.Builder(this)
                    .setType(mimeType)
                    .setText(getString(R.string.app_name))
                    .setStream(uri)
                    .getIntent();

            startActivityForResult(shareIntent, 0);
        } catch (ActivityNotFoundException e) {
            // The Google+ app isn't installed
            Toast.makeText(ShareChannelActivity.this, "You haven't installed google+ on your device",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享Twitter
     */
    public void shareToTwitter() {
        // Builds the image URI the same way as shareImageToGoogle and opens the tweet composer
        // with the app name as text. SHARE_TWITTER as the request code closes the activity on
        // return, and any exception is only printed.
        try {
            String shareImagePath = getIntent().getStringExtra("shareImagePath");
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(new File(shareImagePath));
            } else {
                uri = FileProvider.getUriForFile(this,
                        "com.king.world.linkto.sports.fileprovider", new File(shareImagePath));
            }

            Intent intent = new TweetComposer.Builder(this)
                    .text(getString(R.string.app_name))
                    .image(uri)
                    .createIntent();
            startActivityForResult(intent, SHARE_TWITTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The registered callback only logs, so a Facebook share never closes this activity by itself.
     */
    private void shareImageFb() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i("wl", "onSuccess");
            }

            @Override
            public void onCancel() {
                Log.i("wl", "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });

        // The photo content is built and shown only when
        // ShareDialog.canShow(ShareLinkContent.class) is true; otherwise the click does nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            String shareImagePath = getIntent().getStringExtra("shareImagePath");
            Bitmap bitmap = BitmapFactory.decodeFile(shareImagePath);

            SharePhoto photo = new SharePhoto.Builder()
                    .setCaption(getString(R.string.app_name))
                    .setBitmap(bitmap)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to both the QQ and the Facebook SDK so their listeners can fire.
        // After that, results for Line, Tumblr, Instagram or Twitter close the activity, whatever
        // resultCode is.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHARE_LINE || requestCode == SHARE_TUMBLR ||
                requestCode == SHARE_INSTAGRAM || requestCode == SHARE_TWITTER) {
            finish();
        }
    }

    /**
     * All three Weibo outcomes log and then close the share screen.
     */
    @Override
    public void onWbShareSuccess() {
        LogUtil.i("wl", "--onWbShareSuccess---");
        finish();
    }

    @Override
    public void onWbShareCancel() {
        LogUtil.i("wl", "--onWbShareCancel---");
        finish();
    }

    @Override
    public void onWbShareFail() {
        LogUtil.i("wl", "--onWbShareFail---");
        finish();
    }

    public Uri getImageContentUri(Context context, String imagePath) {
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{imagePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (new File(imagePath).exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
