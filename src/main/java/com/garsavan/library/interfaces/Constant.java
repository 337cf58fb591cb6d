/*
 * Collects shared constants: string status codes the server returns under the "status" key, JSON
 * key names, region codes, server base URLs and app metadata. The only methods with logic read the
 * installed version name and version code by looking up this app's own package in the
 * PackageManager.
 */
package com.garsavan.library.interfaces;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Constant {

    /**
     * Status codes are strings, not ints, so comparing them against a response value needs string
     * comparison.
     */
    public static final String STATUS_OK = "200";
    public static final boolean isDebug = false;

    /**
     * 用户在其他地方登录或token失效需求重新登录
     */
    public static final String MULTIPLAYER_LOGIN = "800";
    /**
     * 用户Token为空
     */
    public static final String TOKEN_NULL = "10014";

    /**
     * 用户token无效
     */
    public static final String TOKEN_INVALID = "20002";

    /**
     * 用户未登录
     */
    public static final String TOKEN_NOT_LOGIN = "12002";
    /**
     * DATA JSON
     */
    public static final String DATA = "data";
    /**
     * 返回状态
     */
    public static final String RESPCODE = "status";
    /**
     * 返回消息内容
     */
    public static final String MESSAGE = "message";
    public static final String ACCESSTOKEN = "accessToken";

    /**
     * 应用程序平台 号
     */
    public static int PLATFORM_CODE = 1;
    /**
     * 接口API版本号
     */
    public static String API_VERSION = "1.0";

    public static final String WEAR_CMD_HEAD = "KCT_PEDOMETER kct_pedometer 0 0 ";

    public static final String MULTIPLAYER_LOGIN_ACTION = "com.king.world.MULTIPLAYER_LOGIN_ACTION";

    //区域的分类
    public static String AREA_CHINA = "1";
    /**
     * The region codes, the debug URLs, PLATFORM_CODE and API_VERSION are not final, so any code
     * can reassign them at runtime and every later reader sees the new value.
     */
    public static String AREA_FRANKFURT = "2";
    public static String AREA_DEBUG = "0";

    public static final int VERSION_TYPE = 0;

    /**
     * 网络故障
     */
    public static final String NETWORK_ERROR = "network_error";

    public static final int SERVER_ENVIRONMENT = 2;
    /**
     * Each region has a release and a developer base URL, and only the release ones are final.
     */
    public static final String RELEASE_CONFIG_URL = "https://api.china.service.example";
    public static String DEBUG_CONFIG_URL = "https://developer.china.service.example";
    public static final String RELEASE_CONFIG_URL_FRANKFURT = "https://api.europe.service.example";
    public static String DEBUG_CONFIG_URL_FRANKFURT = "https://developer.europe.service.example";
    public static String LOCAL_CONFIG_URL = "http://192.168.100.61";
    public static String APP_NAME = "LinkTo Sport";

    /**
     * getVersionName and getVersionCode each run a separate package lookup through getPackageInfo,
     * and neither caches the result.
     */
    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo.versionCode;
    }

    /**
     * Returns null instead of throwing when the package lookup fails; the exception is only
     * printed.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo;

    }

}
