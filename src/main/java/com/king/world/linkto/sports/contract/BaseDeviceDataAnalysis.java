package com.king.world.linkto.sports.contract;

import android.app.Activity;
import android.content.Context;

/**
 * 设备数据接口
 *
 */


public interface BaseDeviceDataAnalysis {

    /**
     * 解析实时步数
     */
    void onRealTimeStepsAnalysis();

    /**
     * 睡眠状态更新
     */
    void onSleepStatusAnalysis(Context context, String paramString);

    /**
     * 解析手表找手机数据
     */
    void onStartFindPhoneAnalysis(Context context, String paramString);

    /**
     * 停止手表找手机
     */
    void onStopFindPhoneAnalysis(Context context);

    /**
     * 解析遥控拍照数据
     */
    void onPhotographAnalysis(Context context);

    /**
     * 解析实时心率
     */
    void onRealTimeHeartRateAnalysis(Context context, String paramString);

    /**
     * 解析用户信息同步成功后的设备信息
     */
    void onUserInfoAnalysis(String paramString);

    /**
     * 解析获取到的设备信息
     */
    void onDeviceInfoAnalysis();

    /**
     * 解析获取到的步数数据
     */
    void onHistoryStepsAnalysis(Context context, String historySteps, String[] paramString,String type);

    /**
     * 解析获取到的心率数据
     */
    void onHistoryHeartRateAnalysis(Context context, String historyHeartRate);

    /**
     * 解析获取到的当前步数信息
     */
    void onCurrentStepsAnalysis(Context context, String currentSteps);

    /**
     * 接收打开远程相机服务
     */
    void onOpenRemoteCameraAnalysis(Activity context);
    /**
     * 接收关闭远程相机服务
     */
    void onCloseRemoteCameraAnalysis(Activity context);

    /**
     * 返回历史睡眠数据
     */

    void onHistorySleepAnalysis(Context context, String sleepHistory);
}
