package com.king.world.linkto.sports.contract;

import android.content.Context;

/**
 * 基础指令合同类接口
 *
 */


public interface BaseCommandContract {

    /**
     * 设备手机找发送指令
     */
    void startFindDeviceCmd(Context context);
    /**
     * 设备手机找设备停止指令
     */
    void stopFindDeviceCmd();
    /**
     * 设备手机找手机接收指令
     */
    void startFindPhoneCallBackCmd(Context context);
    /**
     * 设备手机找手机停止接收指令
     */
    void stopFindPhoneCallBackCmd(Context context);
    /**
     * 设备拍照指令
     */
    void cameraUsedCallBackCmd(Context context);
    /**
     * 设备数据同步用户信息指令
     */
    void synUserInfoCmd();
    /**
     * 设备数据同步用户信息回调指令
     */
    void synUserInfoCallBackCmd(Context context);
    /**
     * 设备数据获取设备信息指令
     */
    void getDeviceInfoCmd(Context context);
    /**
     * 获取当前步数指令
     */
    void getCurrentStepsCmd(Context context);
    /**
     * 获取当前步数回调指令
     */
    void getCurrentStepsCallBackCmd(Context context);
    /**
     * 获取历史步数指令
     */
    void getHistoryStepsCmd(Context context);
    /**
     * 获取历史心率指令
     */
    void getHistoryHeartRateCmd(Context context);
    /**
     * 获取历史睡眠指令
     */
    void getHistorySleepCmd(Context context);
    /**
     * 获取历史睡眠回调指令
     */
    void getHistorySleepCallBackCmd(Context context, String startTimeStr, String endTimeStr);
    /**
     * 获取历史心率回调指令
     */
    void getHistoryHeartRateCallBackCmd(Context context);
    /**
     * 获取历史步数回调指令
     */
    void getHistoryStepsCallBackCmd(Context context, String startTimeStr, String endTimeStr);
    /**
     * 手表时间同步指令
     */
    void synTimeCmd(Context context);
    /**
     * 同步语言配置
     */
    void synLanguageCmd();

}
