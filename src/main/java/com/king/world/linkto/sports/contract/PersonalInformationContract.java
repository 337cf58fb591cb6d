package com.king.world.linkto.sports.contract;

import android.content.Intent;

/**
 * 个人信息编辑合同类接口
 *
 */
public interface PersonalInformationContract {

    /**
     * 更新头像到服务器
     */
    void uploadAvatarToServer();

    /**
     * 保存用户信息到服务器
     */
    void saveUserInfoToServer();

    /**
     * 显示性别选择弹窗
     */
    void showGenderPopupWindow();

    /**
     * 显示身高选择弹窗
     */
    void showHeightPopupWindow();

    /**
     * 显示体重选择弹窗
     */
    void showWeightPopupWindow();

    /**
     * 显示生日选择弹窗
     */
    void showBirthdayPopupWindow();

    /**
     * 显示上传图像的对话框
     */
    void showUploadAvatarPopupWindow();

    /**
     * 相册选择
     */
    void albumSelection();

    /**
     * 相册选择结果
     */
    void albumSelectionResult(Intent data);

    /**
     * 拍照
     */
    void photograph();

    /**
     * 拍照结果
     */
    void photographResult();

}
