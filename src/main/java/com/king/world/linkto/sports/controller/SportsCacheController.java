/*
 * Keeps a local copy of server health and sports-track responses in the sports cache table, with
 * the request URL as the key. updateSportsCache fetches healthy data for types 6 to 9 and stores
 * the whole response under its URL. For each of the newest run, ride, walk and climb that is
 * present, it then refreshes the track list for that record's month. Writes go through
 * addSportsCache on a new thread, while querySportsCache reads on the caller's thread. The url
 * field is shared and overwritten at each step, so track callbacks capture their own copy.
 */
package com.king.world.linkto.sports.controller;

import android.content.Context;

import com.garsavan.library.interfaces.JsonUtil;
import com.king.world.linkto.sports.bean.HealthyData;
import com.king.world.linkto.sports.bean.SportsCache;
import com.king.world.linkto.sports.contract.SportsCacheContract;
import com.king.world.linkto.sports.db.dao.SportsCacheDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.Date;
import java.util.List;

/**
 * 运动数据缓存控制类
 */

public class SportsCacheController implements SportsCacheContract {
    /**
     * Last request URL built, reassigned by updateSportsCache and again by each
     * updateSportsListCache call, so its value depends on which step ran last.
     */
    private String url;
    /**
     * Stays "0" in the shown code and is sent as the lastTime parameter of every track request and
     * cache key.
     */
    private String lastTime = "0";
    /**
     * 添加运动缓存
     */
        @Override
        public void addSportsCache(final Context context, final SportsCache sportsCache) {

            // The DAO write runs on a fresh thread so a network callback is not blocked; nothing
            // signals completion, so a query made right after may not yet see the row.
            new Thread()
            {
                @Override
                public void run() {
                    super.run();
                    SportsCacheDao dao = new SportsCacheDao(context);
                    dao.addSportsCache(sportsCache);
                }
            }.start();
    }

    @Override
    public void updateSportsCache(final Context context) {
        // Builds the type list "6,7,8,9", used both as the request parameter and inside the cache
        // key, so the stored key matches the request actually made.
        StringBuffer sbType=new StringBuffer();
        sbType.append(6);
        sbType.append(",");
        sbType.append(7);
        sbType.append(",");
        sbType.append(8);
        sbType.append(",");
        sbType.append(9);
        // Cache key is the healthInfo endpoint plus "?type=6,7,8,9".
        url= SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().healthInfo+"?type="+sbType.toString();
        new DeviceDataController().getHealthyData(sbType.toString(), new DeviceDataController.DeviceDataCallbackListener() {
            @Override
            public void onSuccess(Object data) {
                // A null result leaves the cache untouched, as does onFail, which ignores the
                // error.
                HealthyData result = (HealthyData)data;
                if (result!=null)
                {
                    SportsCacheController cacheController=new SportsCacheController();
                    SportsCache cache=new SportsCache();
                    // Reads the url field before the updateSportsListCache calls below reassign it
                    // to track URLs.
                    cache.setUrl(url);
                    cache.setData(JsonUtil.toJsonObject(result).toString());
                    // Stamps the time the data was cached.
                    cache.setStartTime(new Date());
                    cacheController.addSportsCache(context,cache);

                    if (result.getNewRuns() != null)
                    {
                        // rTime is in seconds, so it is scaled to milliseconds; the "M" pattern
                        // gives the month without a leading zero, e.g. "3", which parses to 3.
                        Date cDate = new Date(result.getNewRuns().rTime * 1000L);
                        int year = Integer.parseInt(DateTool.DateToStr(cDate, "yyyy"));
                        int month = Integer.parseInt(DateTool.DateToStr(cDate,"M"));
                        // Type codes here must match the switch in updateSportsListCache: 1 run, 2
                        // ride, 4 walk, 3 climb.
                        updateSportsListCache(context,year,month,1);
                    }
                    if (result.getNewBicycle() != null)
                    {
                        Date cDate = new Date(result.getNewBicycle().rTime * 1000L);
                        int year = Integer.parseInt(DateTool.DateToStr(cDate, "yyyy"));
                        int month = Integer.parseInt(DateTool.DateToStr(cDate,"M"));
                        updateSportsListCache(context,year,month,2);
                    }
                    if (result.getNewWalk() != null)
                    {
                        Date cDate = new Date(result.getNewWalk().rTime * 1000L);
                        int year = Integer.parseInt(DateTool.DateToStr(cDate, "yyyy"));
                        int month = Integer.parseInt(DateTool.DateToStr(cDate,"M"));
                        updateSportsListCache(context,year,month,4);
                    }
                    if (result.getNewMountain()!=null)
                    {
                        Date cDate = new Date(result.getNewMountain().rTime * 1000L);
                        int year = Integer.parseInt(DateTool.DateToStr(cDate, "yyyy"));
                        int month = Integer.parseInt(DateTool.DateToStr(cDate,"M"));
                        updateSportsListCache(context,year,month,3);
                    }
                }

            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    @Override
    public SportsCache querySportsCache(Context context, String url) {
        // Synchronous DAO read on the caller's thread, so callers on the main thread block on the
        // database.
        SportsCacheDao dao = new SportsCacheDao(context);
        return  dao.getSportsCache(url);
    }

    /**
     * 更新运动列表缓存
     * type: 1 跑步, 2 骑行, 3 登山, 4 步行
     */
    private void updateSportsListCache(final Context context, int year, int month, int type)
    {
        LocationController controller=new LocationController();
        // Request range spans the whole month, formatted yyyy-MM-dd from the first and last day
        // that DateTool gives for that year and month.
        String startTime=DateTool.DateToStr(DateTool.getSupportBeginDayofMonth(year,month),"yyyy-MM-dd");
        String endTime=DateTool.DateToStr(DateTool.getSupportEndDayofMonth(year,month),"yyyy-MM-dd");
        switch (type)
        {
            case 4:
                // The URL is built and stored in the field for every type, but the request is only
                // made when the watch type is "4"; otherwise nothing is fetched or cached.
                url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().walkTrackTotal +"?startTime=" + startTime + "&endTime=" + endTime + "&lastTime=" + lastTime;
                if (SharedPreferencesUtils.getWatchType().equals("4")) {
                    // Copied to a final local because the url field may be overwritten by later
                    // calls before this callback runs.
                    final String trackUrl = url;
                    controller.getWalkTrack(startTime, endTime,lastTime, new LocationController.LocationCallbackListener() {

                        @Override
                        public void onSuccess(Object data) {
                            List list = (List) data;
                            // A null or empty list is not cached, so any older entry for the same
                            // URL stays in place; failures are ignored.
                            if (list != null && list.size() > 0) {
                                SportsCacheController cacheController = new SportsCacheController();
                                SportsCache cache = new SportsCache();
                                cache.setUrl(trackUrl);
                                cache.setData(JsonUtil.toJsonArray(list).toString());
                                cache.setStartTime(new Date());
                                cacheController.addSportsCache(context, cache);
                            }

                        }

                        @Override
                        public void onFail(String message) {

                        }
                    });
                }
                break;
            case 3:
                // Climbing follows the same pattern as walking, using the mounTrackTotal endpoint
                // and getMounTrack.
                url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().mounTrackTotal +"?startTime=" + startTime + "&endTime=" + endTime + "&lastTime=" + lastTime;
                if (SharedPreferencesUtils.getWatchType().equals("4")) {
                    final String trackUrl = url;
                    controller.getMounTrack(startTime, endTime,lastTime, new LocationController.LocationCallbackListener() {

                        @Override
                        public void onSuccess(Object data) {
                            List list = (List) data;
                            if (list != null && list.size() > 0) {
                                SportsCacheController cacheController = new SportsCacheController();
                                SportsCache cache = new SportsCache();
                                cache.setUrl(trackUrl);
                                cache.setData(JsonUtil.toJsonArray(list).toString());
                                cache.setStartTime(new Date());
                                cacheController.addSportsCache(context, cache);
                            }

                        }

                        @Override
                        public void onFail(String message) {

                        }
                    });
                }
                break;
            case 2:
                // Cycling follows the same pattern, using the cycleTrackTotal endpoint and
                // getCycleTrack.
                url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().cycleTrackTotal +"?startTime=" + startTime + "&endTime=" + endTime + "&lastTime=" + lastTime;
                if (SharedPreferencesUtils.getWatchType().equals("4")) {
                    final String trackUrl = url;
                    controller.getCycleTrack(startTime, endTime,lastTime, new LocationController.LocationCallbackListener() {

                        @Override
                        public void onSuccess(Object data) {
                            List list = (List) data;
                            if (list != null && list.size() > 0) {
                                SportsCacheController cacheController = new SportsCacheController();
                                SportsCache cache = new SportsCache();
                                cache.setUrl(trackUrl);
                                cache.setData(JsonUtil.toJsonArray(list).toString());
                                cache.setStartTime(new Date());
                                cacheController.addSportsCache(context, cache);
                            }

                        }

                        @Override
                        public void onFail(String message) {

                        }
                    });
                }
                break;
            case 1:
                // Running follows the same pattern, using the runTrackTotal endpoint and
                // getRunTrack.
                url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().runTrackTotal +"?startTime=" + startTime + "&endTime=" + endTime + "&lastTime=" + lastTime;
                if (SharedPreferencesUtils.getWatchType().equals("4")) {
                    final String trackUrl = url;
                    controller.getRunTrack(startTime, endTime,lastTime, new LocationController.LocationCallbackListener() {

                        @Override
                        public void onSuccess(Object data) {
                            List list = (List) data;
                            if (list != null && list.size() > 0) {
                                SportsCacheController cacheController = new SportsCacheController();
                                SportsCache cache = new SportsCache();
                                cache.setUrl(trackUrl);
                                cache.setData(JsonUtil.toJsonArray(list).toString());
                                cache.setStartTime(new Date());
                                cacheController.addSportsCache(context, cache);
                            }

                        }

                        @Override
                        public void onFail(String message) {

                        }
                    });
                }
                break;
        }
    }
}
