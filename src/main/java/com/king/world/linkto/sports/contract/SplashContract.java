package com.king.world.linkto.sports.contract;

/**
 * 启动页合同类接口
 *
 */
public interface SplashContract {

    /**
     * 根据确定跳转的界面
     */
    void jumpToActivity();

}
