/*
 * Wraps the app's account and device web calls. Each public method reads an endpoint from the URL
 * config held by SharedPreferencesUtils, builds either a query string or a parameter map, and
 * hands it to the shared HttpRequestManager with an anonymous callback. Results arrive
 * asynchronously, and the callback reports to the caller's UserCallbackListener: onSuccess with a
 * payload specific to the method, or onFail with a message, the response body or exception text.
 * Most handlers treat a top-level status of "200" as success. The three login paths copy the
 * returned profile into SharedPreferencesUtils and set the login flag before notifying the caller.
 * The controller has no fields of its own, so all shared state lives in those preferences.
 */
package com.king.world.linkto.sports.controller;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.garsavan.library.interfaces.Constant;
import com.garsavan.library.interfaces.HttpRequestManager;
import com.garsavan.library.interfaces.JsonUtil;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.bean.UserInfo;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserController {

    /**
     * Named codes 0 and 1. checkCode takes an int type and appends it verbatim as &type=, so
     * passing one of these puts type=0 or type=1 into its URL.
     */
    public static final int REGISTER_CODE_TYPE = 0;
    public static final int RESET_PWD_CODE_TYPE = 1;

    public void getEmailCode(final String email, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().regCaptcha + "?email=" + encodeQueryValue(email);
        LogUtil.i("wl", "------getEmailCode----" + url);
        // Mode 0 with a null parameter map is the form used by most query-string calls in this
        // class. Calls that send a parameter map pass 1 instead.
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------getEmailCode----" + jsonObject.toString());

                try {
                    // On Android's org.json, getString coerces a number to its text, so the check
                    // matches whether the server sends 200 or "200". A missing status key throws
                    // JSONException, and the catch below turns it into onFail with the exception
                    // text.
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        listener.onSuccess(null);
                    } else {
                        listener.onFail(jsonObject.toString());
                    }
                } catch (Exception e) {
                    // Here onFail receives the exception's toString, not the response body. The
                    // caller therefore sees a different kind of text than on a non-200 status.
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------getEmailCode-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                // Transport failures are forwarded unchanged and are not logged. The register,
                // login and reset paths log them first.
                listener.onFail(exception);
            }
        });
    }

    /**
     * Same flow as getEmailCode, but against the resetCaptcha endpoint. Only the URL base and the
     * log text differ, so a change to the response handling of one must be repeated in the other.
     */
    public void getResetEmailCode(final String email, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().resetCaptcha + "?email=" + encodeQueryValue(email);
        LogUtil.i("wl", "------getResetEmailCode----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------getResetEmailCode----" + jsonObject.toString());

                try {
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        listener.onSuccess(null);
                    } else {
                        listener.onFail(jsonObject.toString());
                    }
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------getResetEmailCode-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                listener.onFail(exception);
            }
        });
    }

    /**
     * Registers with a captcha by sending email, password, devId, captcha, the app version code
     * and the platform code as a parameter map to localRegister. Version and platform go through
     * String.valueOf, so every value in the map is a String.
     */
    public void register(final String email, final String password, final String devId, final String captcha, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().localRegister;
        LogUtil.i("wl", "------register----" + url);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("email", email);
        map.put("password", password);
        map.put("devId", devId);
        map.put("captcha", captcha);
        map.put("appVersion", String.valueOf(Constant.getVersionCode(MyApplication.getContext())));
        map.put("platform", String.valueOf(Constant.PLATFORM_CODE));
        // Mode 1 with a map is the form every map-sending method here uses.
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 1, map, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------register-------" + jsonObject.toString());

                try {
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        listener.onSuccess(null);
                    } else {
                        // Non-200 responses here report only the server's message field, unlike
                        // the captcha calls, which send the whole body. If message is absent,
                        // getString throws and the catch reports the exception text instead.
                        String error = jsonObject.getString("message");
                        listener.onFail(error);
                    }
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------register-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                // Network-level failures are logged and then passed on unchanged.
                LogUtil.e("wl", "------register---onFail----" + exception);
                listener.onFail(exception);
            }
        });
    }

    /**
     * Overload without a captcha. It sends the same parameter map minus the captcha key, posts to
     * localRegisterExt instead of localRegister, and handles the response identically. Which
     * endpoint is used depends only on whether the caller passes a captcha.
     */
    public void register(final String email, final String password, final String devId, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().localRegisterExt;
        LogUtil.i("wl", "------register----" + url);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("email", email);
        map.put("password", password);
        map.put("devId", devId);
        map.put("appVersion", String.valueOf(Constant.getVersionCode(MyApplication.getContext())));
        map.put("platform", String.valueOf(Constant.PLATFORM_CODE));
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 1, map, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------register-------" + jsonObject.toString());

                try {
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        listener.onSuccess(null);
                    } else {
                        String error = jsonObject.getString("message");
                        listener.onFail(error);
                    }
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------register-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                LogUtil.e("wl", "------register---onFail----" + exception);
                listener.onFail(exception);
            }
        });
    }

    /**
     * Posts credentials to localLogin, with the user argument sent under the email key. On status
     * "200" the data object is mapped to UserInfo, and its fields are copied into
     * SharedPreferencesUtils before the listener hears back, so code reacting to onSuccess can
     * already read them. onSuccess receives userInfo.getIsBind(), not the UserInfo itself.
     */
    public void login(final String user, final String password, final String devId, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().localLogin;
        LogUtil.i("wl", "------login----" + url);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("email", user);
        map.put("password", password);
        map.put("devId", devId);
        map.put("platform", String.valueOf(Constant.PLATFORM_CODE));
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 1, map, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl", "------login-------" + jsonObject.toString());
                try {
                    // The body is converted to a Gson tree so that its data member can be handed
                    // to JsonUtil.toModel. Status and message are still read from the org.json
                    // object.
                    JsonObject user = JsonUtil.toJsonObject(jsonObject.toString());
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        // A 200 response with no data member fails here, because get returns null
                        // and getAsJsonObject then throws. The catch reports that through onFail,
                        // and no preference has been written yet.
                        UserInfo userInfo = JsonUtil.toModel(user.get("data").getAsJsonObject(), UserInfo.class);
                        SharedPreferencesUtils.setNickname(userInfo.getNickname());
                        SharedPreferencesUtils.setHeight(userInfo.getStature());
                        SharedPreferencesUtils.setUserId(userInfo.getUserId());
                        SharedPreferencesUtils.setAvatar(userInfo.getAvatar());
                        SharedPreferencesUtils.setGender(userInfo.getGender());
                        SharedPreferencesUtils.setWeight(userInfo.getWeight());
                        // Birthday is stored as a long via Long.parseLong, so it must be an
                        // integer string. A value such as "1990-01-01", or null, throws
                        // NumberFormatException. In that case nickname through weight are already
                        // saved, the login flag and stored UserInfo are left as they were, and
                        // onFail gets the exception text.
                        SharedPreferencesUtils.setAge(Long.parseLong(userInfo.getBirthday()));
                        // Reached only after every profile setter above has returned. setUserInfo
                        // follows it, so the login flag is written before the full object.
                        SharedPreferencesUtils.setIsLogin(true);
                        SharedPreferencesUtils.setUserInfo(userInfo);
                        // The bind flag is the only value handed to the caller. The rest of the
                        // profile must be read back from SharedPreferencesUtils.
                        listener.onSuccess(userInfo.getIsBind());
                    } else {
                        String error = jsonObject.getString("message");
                        listener.onFail(error);
                    }
                } catch (Exception e) {
                    // Failures print a stack trace rather than going through LogUtil. The listener
                    // still receives the exception text.
                    e.printStackTrace();
                    listener.onFail(e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                LogUtil.e("wl", "------login---onFail----" + exception);
                listener.onFail(exception);
            }
        });
    }

    /**
     * Posts kwId, devId and preDevId to forceLogin, with no password. On success it stores the
     * same profile fields as login except age and the full UserInfo object. It then sets the login
     * flag and passes getIsBind to onSuccess.
     */
    public void mandatoryLogin(final String kwid, final String devId, final String preDevId, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().forceLogin;
        LogUtil.i("wl", "------MandatoryLogin----" + url);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("kwId", kwid);
        map.put("devId", devId);
        map.put("preDevId", preDevId);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 1, map, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl", "------MandatoryLogin-------" + jsonObject.toString());
                try {
                    JsonObject user = JsonUtil.toJsonObject(jsonObject.toString());
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        // Here, as in login, a response without a data object throws before any
                        // preference is written.
                        UserInfo userInfo = JsonUtil.toModel(user.get("data").getAsJsonObject(), UserInfo.class);
                        SharedPreferencesUtils.setNickname(userInfo.getNickname());
                        SharedPreferencesUtils.setHeight(userInfo.getStature());
                        SharedPreferencesUtils.setUserId(userInfo.getUserId());
                        SharedPreferencesUtils.setAvatar(userInfo.getAvatar());
                        SharedPreferencesUtils.setGender(userInfo.getGender());
                        SharedPreferencesUtils.setWeight(userInfo.getWeight());
                        SharedPreferencesUtils.setIsLogin(true);
                        listener.onSuccess(userInfo.getIsBind());
                    } else {
                        String error = jsonObject.getString("message");
                        listener.onFail(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFail(e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                LogUtil.e("wl", "------login---onFail----" + exception);
                listener.onFail(exception);
            }
        });
    }

    /**
     * Third-party login: posts the provider uid and channel, with devId, version and platform, to
     * thirdLogin. A 200 response is handled like login, storing the same fields plus age and the
     * full UserInfo. setAvatar is called after weight; that order only matters if a setter throws
     * partway through.
     */
    public void otherLogin(final String uid, String channel, final String devId, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().thirdLogin;
        LogUtil.i("wl", "------otherLogin----" + url + "---" + uid);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", uid);
        map.put("channel", channel);
        map.put("devId", devId);
        map.put("appVersion", String.valueOf(Constant.getVersionCode(MyApplication.getContext())));
        map.put("platform", String.valueOf(Constant.PLATFORM_CODE));

        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 1, map, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------otherLogin-------" + jsonObject.toString());

                try {
                    JsonObject user = JsonUtil.toJsonObject(jsonObject.toString());
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        UserInfo userInfo = JsonUtil.toModel(user.get("data").getAsJsonObject(), UserInfo.class);
                        SharedPreferencesUtils.setNickname(userInfo.getNickname());
                        SharedPreferencesUtils.setHeight(userInfo.getStature());
                        SharedPreferencesUtils.setUserId(userInfo.getUserId());
                        SharedPreferencesUtils.setGender(userInfo.getGender());
                        SharedPreferencesUtils.setWeight(userInfo.getWeight());
                        SharedPreferencesUtils.setAvatar(userInfo.getAvatar());
                        // The same integer-string rule as in login applies. A non-numeric birthday
                        // aborts after the first six fields are stored, and onFail receives the
                        // NumberFormatException text.
                        SharedPreferencesUtils.setAge(Long.parseLong(userInfo.getBirthday()));
                        SharedPreferencesUtils.setIsLogin(true);
                        SharedPreferencesUtils.setUserInfo(userInfo);
                        listener.onSuccess(userInfo.getIsBind());
                    } else {
                        String error = jsonObject.getString("message");
                        listener.onFail(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFail(e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                LogUtil.e("wl", "------otherLogin---onFail----" + exception);
                listener.onFail(exception);
            }
        });
    }

    /**
     * Posts email, new password and captcha to resetPassword, where the captach parameter is sent
     * under the captcha key. Success gives onSuccess(null). A non-200 status sends the server's
     * message field to onFail.
     */
    public void resetPassword(final String email, final String password, final String captach, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().resetPassword;
        LogUtil.i("wl", "------resetPassword----" + url);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("email", email);
        map.put("password", password);
        map.put("captcha", captach);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 1, map, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------resetPassword-------" + jsonObject.toString());

                try {
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        listener.onSuccess(null);
                    } else {
                        String error = jsonObject.getString("message");
                        listener.onFail(error);
                    }
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------resetPassword-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                LogUtil.e("wl", "------resetPassword---onFail----" + exception);
                listener.onFail(exception);
            }
        });
    }

    /**
     * Builds a partial profile update. Each argument is added only when TextUtils.isEmpty is
     * false, so null and "" both mean the field is not sent, and an empty string cannot be used to
     * clear a value. For example, nickname "Bo" with every other argument null posts only
     * {nickname=Bo}. If all arguments are empty, the map is empty but the request is still sent.
     */
    public void changeUserInfo(String country, String nickname, String height, String weight, String avatar, String gender, final String birthday, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().modifyUserInfo;
        LogUtil.i("wl", "------changeUserInfo----" + url);

        Map<String, Object> map = new HashMap<String, Object>();

        // Argument names differ from the server keys: country is sent as nationality, and height
        // as stature.
        if (!TextUtils.isEmpty(country)) {
            map.put("nationality", country);
        }

         if (!TextUtils.isEmpty(nickname)) {
            map.put("nickname", nickname);
        }
        if (!TextUtils.isEmpty(height)) {
            map.put("stature", height);
        }
        if (!TextUtils.isEmpty(weight)) {
            map.put("weight", weight);
        }
        if (!TextUtils.isEmpty(avatar)) {
            map.put("avatar", avatar);
        }
        if (!TextUtils.isEmpty(gender)) {
            map.put("gender", gender);
        }
        if (!TextUtils.isEmpty(birthday)) {
            map.put("birthday", birthday);
        }

        // The map is posted whether or not it has any entries.
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 1, map, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------changeUserInfo-------" + jsonObject.toString());

                try {
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        // This method does not touch the stored profile in SharedPreferencesUtils,
                        // unlike the login paths, so any cached nickname or weight keeps its
                        // previous value here.
                        listener.onSuccess(null);
                    } else {
                        String error = jsonObject.getString("message");
                        listener.onFail(error);
                    }
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------changeUserInfo-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                LogUtil.e("wl", "------changeUserInfo---onFail----" + exception);
                listener.onFail(exception);
            }
        });
    }

    /**
     * Posts the int type as text and the content under advanceInfo. info is sent under concatInfo
     * only when it is non-empty. content is put into the map even when null or empty, so the
     * advanceInfo key is always present.
     */
    public void feedback(int type, final String content, final String info, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().feedback;
        LogUtil.i("wl", "------feedback----" + url);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", String.valueOf(type));
        map.put("advanceInfo", content);
        if (!TextUtils.isEmpty(info)) {
            map.put("concatInfo", info);
        }

        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 1, map, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------feedback-------" + jsonObject.toString());

                try {
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        listener.onSuccess(null);
                    } else {
                        String error = jsonObject.getString("message");
                        listener.onFail(error);
                    }
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------feedback-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                LogUtil.e("wl", "------feedback---onFail----" + exception);
                listener.onFail(exception);
            }
        });
    }

    /**
     * Fetches an upload token. On 200, onSuccess receives the String found at data.uploadToken. A
     * missing data object or uploadToken key throws JSONException, which becomes onFail with the
     * exception text.
     */
    public void getUploadPicToken(final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().avatarUploadToken;
        LogUtil.i("wl", "------getUploadPicToken----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------getUploadPicToken----" + jsonObject.toString());

                try {
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        // Android's getString would also turn a numeric token into text rather
                        // than failing.
                        String token = jsonObject.getJSONObject("data").getString("uploadToken");
                        listener.onSuccess(token);
                    } else {
                        listener.onFail(jsonObject.toString());
                    }
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------getUploadPicToken-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                listener.onFail(exception);
            }
        });
    }

    /**
     * The date argument is appended to the URL as given, without going through encodeQueryValue.
     * Success is acknowledged with onSuccess(null), and any other status passes the whole body to
     * onFail.
     */
    public void uploadTargetRate(final String date, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().targetRate + "?date=" + date;
        LogUtil.i("wl", "------uploadTargetRate----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------uploadTargetRate----" + jsonObject.toString());

                try {
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        listener.onSuccess(null);
                    } else {
                        listener.onFail(jsonObject.toString());
                    }
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------uploadTargetRate-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                listener.onFail(exception);
            }
        });
    }

    /**
     * Queries checkEmailRegister for an encoded address. Two status fields are involved: the
     * top-level one decides success, and data.status, read as a String, is what onSuccess
     * receives. Callers must interpret that inner value themselves.
     */
    public void checkEmail(String email, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().checkEmailRegister + "?email=" + encodeQueryValue(email);
        LogUtil.i("wl", "------checkEmail----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------checkEmail----" + jsonObject.toString());

                try {
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        // The inner status is returned as text even if the server sends a number,
                        // because getString coerces it.
                        String state = jsonObject.getJSONObject("data").getString("status");
                        listener.onSuccess(state);
                    } else {
                        listener.onFail(jsonObject.toString());
                    }
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------checkEmail-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                listener.onFail(exception);
            }
        });
    }

    public void checkCode(String email, String code, int type, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().checkEmailCaptcha + "?email=" + encodeQueryValue(email) + "&captcha=" + code + "&type=" + type;
        LogUtil.i("wl", "------checkCode----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------checkCode----" + jsonObject.toString());

                try {
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        // As in checkEmail, the caller gets data.status as a String, and a non-200
                        // top-level status gives onFail the whole body.
                        String state = jsonObject.getJSONObject("data").getString("status");
                        listener.onSuccess(state);
                    } else {
                        listener.onFail(jsonObject.toString());
                    }
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------checkCode-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                listener.onFail(exception);
            }
        });
    }

    /**
     * Exchanges an authorization code at the public WeChat OAuth endpoint, passing app id, secret
     * and code as query values. There is no status check. The call counts as success only if the
     * body has an openid; an error body without one makes getString throw, so onFail gets that
     * exception text rather than the server's error fields.
     */
    public void getWxOpenId(String appId, String secret, String code, final UserCallbackListener listener) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + secret + "&code=" + code + "&grant_type=authorization_code";
        // The URL carries the app secret and auth code, so only the app id is logged
        LogUtil.i("wl", "------getWxOpenId----" + appId);
        // This asynRequest overload takes no parameter map, unlike the other query-string calls
        // here.
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------getWxOpenId----" + jsonObject.toString());

                try {
                    String openId = jsonObject.getString("openid");
                    listener.onSuccess(openId);
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------getWxOpenId-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                listener.onFail(exception);
            }
        });
    }

    /**
     * Sends no parameters to bindWatch. A 200 status gives onSuccess(null); otherwise the whole
     * body goes to onFail.
     */
    public void bindWatch(final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().bindWatch;
        LogUtil.i("wl", "------bindWatch----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------bindWatch----" + jsonObject.toString());

                try {
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        listener.onSuccess(null);
                    } else {
                        listener.onFail(jsonObject.toString());
                    }
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------bindWatch-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                listener.onFail(exception);
            }
        });
    }

    /**
     * Asks isBindWatch for the current binding state, with no parameters.
     */
    public void isBindWatch(final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().isBindWatch;
        LogUtil.i("wl", "------isBindWatch----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------isBindWatch----" + jsonObject.toString());

                try {
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        // getInt reads data.status as an int, so onSuccess receives a boxed
                        // Integer here, unlike checkEmail's String. On Android's org.json, getInt
                        // also accepts a numeric string such as "1" but throws JSONException on
                        // non-numeric text.
                        int bindWatch = jsonObject.getJSONObject("data").getInt("status");
                        listener.onSuccess(bindWatch);
                    } else {
                        listener.onFail(jsonObject.toString());
                    }
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------isBindWatch-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                listener.onFail(exception);
            }
        });
    }

    /**
     * Multipart upload of the path given in requestPath to a fixed report URL, which is not read
     * from the service config. There is no status check: whatever JSON comes back is passed whole
     * to onSuccess, so a response reporting an error in its body still reaches onSuccess.
     */
    public void uploadAppErrorByFile(final String requestPath, final UserCallbackListener listener) {
        final String reportPath = "https://api.report.example/log/report-file";
        HttpRequestManager.getInstance(MyApplication.getContext()).asynMultipartRequest(reportPath, requestPath, new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl", "--------onSuccessJSONObject--------");
                listener.onSuccess(jsonObject);
            }

            @Override
            public void onFail(String exception) {
                // onFail receives the request manager's failure text unchanged.
                listener.onFail(exception);
                LogUtil.i("wl", "--------onFail--------" + exception);
            }
        });
    }

    /**
     * data is logged via toString before anything else, so a null list throws NullPointerException
     * before any request is made. The list is serialized with JsonUtil.toJsonArray and sent as one
     * string under the data key, not as separate parameters.
     */
    public void uploadHwPushToken(final List<Map<String, String>> data, final UserCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().huaweiPush;
        LogUtil.i("wl", "------uploadHwPushToken----" + url + "----data----" + data.toString());

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("data", JsonUtil.toJsonArray(data).toString());

        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 1, map, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------uploadHwPushToken-------" + jsonObject.toString());

                try {
                    String JsonStatus = jsonObject.getString("status");
                    if ("200".equals(JsonStatus)) {
                        // On success the listener receives the same list object that was passed
                        // in, not anything from the response body.
                        listener.onSuccess(data);
                    } else {
                        // A non-200 response without a message field throws, and the catch then
                        // reports the exception text.
                        String error = jsonObject.getString("message");
                        listener.onFail(error);
                    }
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------uploadHwPushToken-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                LogUtil.e("wl", "------uploadHwPushToken---onFail----" + exception);
                listener.onFail(exception);
            }
        });
    }

    /**
     * The url is supplied by the caller rather than taken from the config, and the token goes to a
     * separate asynRequest overload alongside it. A response with a top-level id yields onSuccess
     * with that id as a String. A missing id becomes onFail with the JSONException text.
     */
    public void getLinkedInId(String token, String url, final UserCallbackListener listener) {
        // The access token is not logged
        LogUtil.i("wl", "------getLinkedInId----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, token, 0, new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                LogUtil.i("wl", "------getLinkedInId----" + jsonObject.toString());

                try {
                    String id = jsonObject.getString("id");
                    listener.onSuccess(id);
                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl", "------getLinkedInId-------" + e.toString());
                }
            }

            @Override
            public void onFail(String exception) {
                // Every transport failure is reported as the fixed string network_error, and the
                // original failure text is dropped.
                listener.onFail("network_error");
            }
        });
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("%40", "@");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The type of onSuccess's result varies by method: null for plain acknowledgements, a String
     * for tokens, ids and check states, an Integer from isBindWatch, the isBind value after
     * logins, the raw JSONObject from uploadAppErrorByFile, and the input list from
     * uploadHwPushToken. Callers must cast it to match the method they called.
     */
    public interface UserCallbackListener {
        void onSuccess(Object result);

        /**
         * The text may be a server message, a whole response body, an exception's toString, the
         * request manager's failure text, or the fixed network_error, depending on the method and
         * the failure path.
         */
        void onFail(String exception);
    }
}
