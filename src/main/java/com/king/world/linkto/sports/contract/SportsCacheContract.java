package com.king.world.linkto.sports.contract;

import android.content.Context;

import com.king.world.linkto.sports.bean.SportsCache;

/**
 * 运动缓存基接口
 */

public interface SportsCacheContract {
    /**
     * 添加运动缓存
     */
    void addSportsCache(Context context, SportsCache sportsCache);
    /**
     * 根据url查询缓存
     */
    SportsCache querySportsCache(Context  context, String url);
    /**
     * 更新运动缓存
     */
    void updateSportsCache(Context context);
}
