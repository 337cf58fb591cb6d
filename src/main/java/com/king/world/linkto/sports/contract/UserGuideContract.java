package com.king.world.linkto.sports.contract;

/**
 * 用户引导合同类接口
 *
 */
public interface UserGuideContract {

    /**
     * 本地登录
     */
    void loginLocal(String countryCode);

}
