package com.king.world.linkto.sports.contract;

/**
 * 公制和英制单位设置合同类接口
 *
 */
public interface UnitSettingContract {

    /**
     * 显示单位选择弹窗
     */
    void showUnitPopupWindow();

}
