/*
 * The activity WeChat opens with its callback intent. onCreate and onNewIntent both pass that
 * intent to the shared API object, which then calls onReq or onResp. Requests and non-login
 * responses just close the activity. A login response runs up to two asynchronous server steps,
 * getWxOpenId and then otherLogin. A failure at either step goes to fail(), which shows a toast
 * and closes. The activity stays open until one of these paths calls finish.
 */
package com.king.world.linkto.sports.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garsavan.library.utils.DeviceUuidFactory;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.ActivityManager;
import com.king.world.linkto.sports.bean.Constant;
import com.king.world.linkto.sports.controller.UserController;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answers to the app's requests (the WeChat SDK starts this class by its name). A login
 * answer's code is turned into the WeChat openid (UserController.getWxOpenId), which signs in to the
 * server as third-party channel "3" and routes as after any login; share answers just close.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest intent, since onNewIntent does not replace it by
        // itself.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // Constant.wx_api is shared static state; when it is null, it is created and registered
        // here with the app id so handleIntent can run.
        if (Constant.wx_api == null) {
            Constant.wx_api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, true);
            Constant.wx_api.registerApp(Constant.WX_APP_ID);
        }
        // If handleIntent returns false, no onReq or onResp callback is dispatched, so the
        // activity closes rather than staying open with nothing to do.
        if (!Constant.wx_api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests sent from WeChat to the app are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        // A user cancel shows the cancel text and closes without calling fail, so the failure
        // toast is not shown.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            Toast.makeText(this, getString(R.string.cancel), Toast.LENGTH_SHORT).show();
            finish();
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            fail();
        } else {
            // The auth code from the login response is sent with the app id and secret; the result
            // object is cast to String as the openid.
            new UserController().getWxOpenId(Constant.WX_APP_ID, Constant.WX_APP_SECRET, ((SendAuth.Resp) resp).code, new UserController.UserCallbackListener() {
                @Override
                public void onSuccess(Object openId) {
                    login((String) openId);
                }

                @Override
                public void onFail(String exception) {
                    fail();
                }
            });
        }
    }

    private void login(String openId) {
        new UserController().otherLogin(openId, "3", new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString(), new UserController.UserCallbackListener() {
            @Override
            public void onSuccess(Object isBind) {
                // The Object result is cast to Integer and unboxed before going to loginAndJump;
                // the success toast follows, and then the activity closes.
                ActivityManager.getInstance().loginAndJump(WXEntryActivity.this, (int) isBind);
                Toast.makeText(WXEntryActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFail(String exception) {
                fail();
            }
        });
    }

    /**
     * The shared end of every failure path: shows the log_fail string, then closes the activity.
     */
    private void fail() {
        Toast.makeText(this, getString(R.string.log_fail), Toast.LENGTH_SHORT).show();
        finish();
    }
}
