package com.king.world.linkto.sports.contract;

/**
 * 第三方登录合同类接口
 *
 */
public interface ZhOtherLoginContract {

    /**
     * 调用微博登录
     */
    void loginByWeibo();

    /**
     * 调用微信登录
     */
    void loginByWeChat();

    /**
     * 调用QQ登录
     */
    void loginByQQ();

}
