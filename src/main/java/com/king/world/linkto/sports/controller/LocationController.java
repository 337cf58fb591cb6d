/*
 * Wraps the server's location, track, detail and weather endpoints in asynchronous calls that each
 * report back through a LocationCallbackListener. Every method reads its endpoint URL from the
 * service URL config in SharedPreferencesUtils. It then either builds a parameter map (the two
 * uploads) or appends query parameters, and hands the request to the HttpRequestManager singleton.
 * Each response handler requires a "status" of "200", re-parses the org.json response into a Gson
 * tree through JsonUtil, and maps "data" into bean types. getSportTrackJsonData alone writes the
 * received points to the local database through LocationDao instead of returning them. The class
 * keeps no fields, so calls share only the singletons they use.
 */
package com.king.world.linkto.sports.controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garsavan.library.interfaces.HttpRequestManager;
import com.garsavan.library.interfaces.JsonUtil;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.bean.Location;
import com.king.world.linkto.sports.bean.LocationJsonData;
import com.king.world.linkto.sports.bean.SportTrackJsonData;
import com.king.world.linkto.sports.bean.SportsDetailsData;
import com.king.world.linkto.sports.bean.SportsJsonData;
import com.king.world.linkto.sports.bean.TrackJsonData;
import com.king.world.linkto.sports.bean.Weather;
import com.king.world.linkto.sports.db.dao.LocationDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stateless, so methods can be called in any order and any number of times. Each call issues its
 * own request, and its result arrives only through the listener passed to it, never as a return
 * value.
 */
public class LocationController {

    /**
     * Result contract shared by every request method. Each response normally takes one path.
     * However, every onSuccess call sits inside the handler's try block, so if the listener throws
     * there, the catch runs and onFail follows the success call.
     */
    public interface LocationCallbackListener {
        /**
         * Receives one of four things: the transport error text from HttpRequestManager; the
         * server's "message" (uploads) or the whole response JSON (queries) when status is not
         * "200"; or an exception's toString() when parsing or the listener fails.
         */
        void onFail(String error);

        /**
         * The runtime type of object depends on the method. It is null for uploadLocation and
         * getSportTrackJsonData, and the sent list for batchUploadLocations. It is a TrackJsonData
         * or SportsDetailsData for the single-object endpoints, and a List of beans for the rest.
         */
        void onSuccess(Object object);
    }

    /**
     * 上传位置信息
     */
    public void uploadLocation(double lat, double lng, float speed, long startTime, double alt, final LocationCallbackListener listener){

        // The endpoint is read from the config map on each call rather than cached in this class.
        String gpsInfo = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().gpsInfo;

        // Every value is converted to a String before sending, so the server receives decimal
        // text: lat 31.5 is sent as "31.5" and a float speed of 2.5f as "2.5". startTime is sent
        // as given, with no unit conversion.
        Map<String,Object> map = new HashMap<>();
        map.put("lat",String.valueOf(lat));
        map.put("lng",String.valueOf(lng));
        map.put("alt",String.valueOf(alt));
        map.put("speed",String.valueOf(speed));
        map.put("startTime",String.valueOf(startTime));

        // Both uploads pass mode 1 with a parameter map. Every query method below passes 0 with
        // null and puts its parameters in the URL instead.
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(gpsInfo, 1, map, new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------uploadLocation-------" + jsonObject.toString());
                try {
                    // The literal-first equals cannot throw on a null result. A missing "status"
                    // key makes getString throw, which lands in the catch below and becomes
                    // onFail.
                    if("200".equals(jsonObject.getString("status"))){
                        listener.onSuccess(null);
                    }else{
                        // The upload paths forward only the "message" field, unlike the query
                        // methods, which forward the whole response JSON. If "message" is absent,
                        // getString throws and the catch reports the exception text instead.
                        listener.onFail(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    LogUtil.e("wl","------uploadLocation-------" + e.toString());
                    // Also reached when listener.onSuccess itself throws, so a listener may see
                    // onFail right after its own success call.
                    listener.onFail(e.toString());
                }
            }

            @Override
            public void onFail(String errorMsg) {
                LogUtil.e("wl","------uploadLocation---onFail----" + errorMsg);
                // Transport failures are logged and then forwarded unchanged.
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * 批量上传位置信息
     */
    public void batchUploadLocations(List<LocationJsonData> data, final LocationCallbackListener listener){

        // Uses the separate batch endpoint from the same config map as uploadLocation.
        String gpsInfoBatch = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().gpsInfoBatch;

        Map<String,Object> map = new HashMap<>();
        // The whole list travels as one JSON array string under the single "data" parameter, not
        // as separate fields per point.
        String dataStr = JsonUtil.toJsonArray(data).toString();
        map.put("data", dataStr);

        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(gpsInfoBatch, 1, map, new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                try {
                    // Same status rule as uploadLocation; only the success payload differs.
                    if("200".equals(jsonObject.getString("status"))){
                        // Hands back the very list that was sent, so the caller learns which rows
                        // this request covered.
                        listener.onSuccess(data);
                    }else{
                        listener.onFail(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    LogUtil.e("wl","------batchUploadLocations-------" + e.toString());
                    listener.onFail(e.toString());
                }
            }

            @Override
            public void onFail(String errorMsg) {
                LogUtil.e("wl","------batchUploadLocations---onFail----" + errorMsg);
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Fetches one day's track summary from phoneTrackTotalByDay. date is appended as passed, so it
     * must already be in the form the server reads. The result is a single TrackJsonData built
     * from the "data" object.
     */
    public void getTrackPathByDay(String date,final LocationCallbackListener listener){

        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().phoneTrackTotalByDay+"?date="+date;
        LogUtil.i("wl","------getTrackPathByDay----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getTrackPathByDay----" + jsonObject.toString());
                try {

                    // A non-"200" status returns early and forwards the entire response JSON as
                    // the error text, not only a message field.
                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }
                    // The org.json response is serialized and re-parsed into a Gson tree because
                    // JsonUtil maps Gson elements to beans. If "data" holds a non-object value,
                    // Gson's getAsJsonObject throws ClassCastException, which the catch turns into
                    // onFail.
                    JsonObject obj = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonObject("data");
                    TrackJsonData res = JsonUtil.toModel(obj,TrackJsonData.class);
                    listener.onSuccess(res);

                } catch (Exception e) {
                    // onFail runs before the log line here, so a listener that throws skips this
                    // log.
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getTrackPathByDay-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                // Transport failures are passed through without logging, unlike the two upload
                // methods.
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Fetches device sport records for a date from watchTrackByDay. Here "data" is a top-level
     * array, and each element is mapped to SportTrackJsonData.
     */
    public void getWatchSportDataByDay(String date,final LocationCallbackListener listener){

        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().watchTrackByDay+"?date="+date;
        LogUtil.i("wl","------getWatchSportDataByDay----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getWatchSportDataByDay----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }
                    // "data" is read as an array here, not an object as in getTrackPathByDay. A
                    // non-array value makes Gson throw ClassCastException, which is caught below.
                    JsonArray array = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonArray("data");
                    List<SportTrackJsonData> res = JsonUtil.toList(array,SportTrackJsonData.class);
                    listener.onSuccess(res);

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getWatchSportDataByDay-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Same response handling as getWatchSportDataByDay, but it targets unionTrackByDay and names
     * the query parameter "day" rather than "date".
     */
    public void getUnionTrackByDay(String day, final LocationCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().unionTrackByDay+"?day="+day;
        LogUtil.i("wl","------getUnionTrackByDay----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getUnionTrackByDay----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }

                    JsonArray array = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonArray("data");
                    List<SportTrackJsonData> res = JsonUtil.toList(array,SportTrackJsonData.class);
                    listener.onSuccess(res);

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getUnionTrackByDay-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Fetches run summaries for the range startTime to endTime, with lastTime as a third query
     * parameter. All three strings are concatenated into the URL as they are, so they must already
     * be URL-safe.
     */
    public void getRunTrack(String startTime, String endTime, String lastTime,final LocationCallbackListener listener) {

        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().runTrackTotal+"?startTime="+startTime+"&endTime="+endTime+"&lastTime="+lastTime;
        LogUtil.i("wl","------getRunTrack----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getRunTrack----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }

                    // The list sits one level deeper, at data.sportData. If "data" is missing,
                    // Gson's getAsJsonObject returns null and the chained getAsJsonArray throws
                    // NullPointerException, which reaches the listener through onFail.
                    JsonArray array = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonObject("data").getAsJsonArray("sportData");
                    List<SportsJsonData> res = JsonUtil.toList(array,SportsJsonData.class);
                    listener.onSuccess(res);

                    // Logging after onSuccess means a listener exception skips this line and is
                    // reported through the catch instead.
                    LogUtil.i("wl","------getRunTrack----" + res.toString());

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getRunTrack-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Same flow as getRunTrack against the r08RunTrackTotal endpoint, with the same three
     * parameters and the same data.sportData list shape.
     */
    public void getR08RunTrack(String startTime,String endTime,String lastTime,final LocationCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().r08RunTrackTotal+"?startTime="+startTime+"&endTime="+endTime+"&lastTime="+lastTime;
        LogUtil.i("wl","------getR08RunTrack----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getR08RunTrack----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }

                    JsonArray array = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonObject("data").getAsJsonArray("sportData");
                    List<SportsJsonData> res = JsonUtil.toList(array,SportsJsonData.class);
                    listener.onSuccess(res);

                    LogUtil.i("wl","------getR08RunTrack----" + res.toString());

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getR08RunTrack-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Same flow as getRunTrack against the cycleTrackTotal endpoint, returning a List of
     * SportsJsonData.
     */
    public void getCycleTrack(String startTime,String endTime,String lastTime,final LocationCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().cycleTrackTotal+"?startTime="+startTime+"&endTime="+endTime+"&lastTime="+lastTime;
        LogUtil.i("wl","------getCycleTrack----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getCycleTrack----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }

                    JsonArray array = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonObject("data").getAsJsonArray("sportData");
                    List<SportsJsonData> res = JsonUtil.toList(array,SportsJsonData.class);
                    listener.onSuccess(res);

                    LogUtil.i("wl","------getCycleTrack----" + res.toString());

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getCycleTrack-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Same flow as getRunTrack against the mounTrackTotal endpoint, returning a List of
     * SportsJsonData.
     */
    public void getMounTrack(String startTime,String endTime,String lastTime,final LocationCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().mounTrackTotal+"?startTime="+startTime+"&endTime="+endTime+"&lastTime="+lastTime;
        LogUtil.i("wl","------getMounTrack----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getMounTrack----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }

                    JsonArray array = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonObject("data").getAsJsonArray("sportData");
                    List<SportsJsonData> res = JsonUtil.toList(array,SportsJsonData.class);
                    listener.onSuccess(res);

                    LogUtil.i("wl","------getMounTrack----" + res.toString());

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getMounTrack-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Same flow as getRunTrack against the walkTrackTotal endpoint, returning a List of
     * SportsJsonData.
     */
    public void getWalkTrack(String startTime,String endTime,String lastTime,final LocationCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().walkTrackTotal+"?startTime="+startTime+"&endTime="+endTime+"&lastTime="+lastTime;
        LogUtil.i("wl","------getWalkTrack----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getWalkTrack----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }

                    JsonArray array = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonObject("data").getAsJsonArray("sportData");
                    List<SportsJsonData> res = JsonUtil.toList(array,SportsJsonData.class);
                    listener.onSuccess(res);

                    LogUtil.i("wl","------getWalkTrack----" + res.toString());

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getWalkTrack-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Picks one of five detail endpoints by type and appends wId. Type 1 picks runTrackDetail and
     * type 5 picks r08RunTrackDetail; for example, type 3 with wId "42" requests mounTrackDetail +
     * "?wId=42".
     */
    public void getSportsTrackDetails(String wId,int type,final LocationCallbackListener listener) {
        String url = "";
        switch (type){
            case 1:
                url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().runTrackDetail+"?wId="+wId;
                break;
            case 2:
                url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().cycleTrackDetail+"?wId="+wId;
                break;
            case 3:
                url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().mounTrackDetail+"?wId="+wId;
                break;
            case 4:
                url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().walkTrackDetail+"?wId="+wId;
                break;
            case 5:
                url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().r08RunTrackDetail+"?wId="+wId;
                break;
        }

        // For a type outside 1 to 5 no case matches, so url keeps its initial empty value when it
        // is logged and handed to the request manager. Callers need to keep type within that
        // range.
        LogUtil.i("wl","------getSportsTrackDetails----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getSportsTrackDetails----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }

                    // Single-object result like getTrackPathByDay. All five detail endpoints are
                    // parsed the same way into one SportsDetailsData bean.
                    JsonObject obj = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonObject("data");
                    SportsDetailsData res = JsonUtil.toModel(obj,SportsDetailsData.class);
                    listener.onSuccess(res);

                    LogUtil.i("wl","------getSportsTrackDetails----" + res.toString());

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getSportsTrackDetails-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Downloads location points from incGpsInfo for a time range and stores them locally instead
     * of returning them. The listener gets null on success and has to read the points back through
     * LocationDao.
     */
    public void getSportTrackJsonData(String startTime,String endTime,String lastTime,final LocationCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().incGpsInfo +"?startTime="+startTime+"&endTime="+endTime+"&lastTime="+lastTime;
        LogUtil.i("wl","------getSportTrackJsonData----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getSportTrackJsonData----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }
                    JsonArray array = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonArray("data");
                    List<LocationJsonData> res = JsonUtil.toList(array,LocationJsonData.class);
                    // One LocationDao is created per response and reused for every point in the
                    // list.
                    LocationDao dao = new LocationDao(MyApplication.getContext());
                    // Points are added one at a time in server order. If addLocation throws
                    // partway, the loop stops, the remaining points are skipped, and the listener
                    // receives onFail.
                    for (LocationJsonData data:res){

                        Location temp = new Location();
                        temp.setLng(data.getLng());
                        temp.setLat(data.getLat());
                        temp.setSpeed(data.getSpeed());
                        temp.setAlt(data.getAlt());
                        // getStartTime is treated as seconds and multiplied by the long literal
                        // 1000L to get milliseconds, so the arithmetic is done in long. For
                        // example, 2000000 becomes 2000000000 ms. createTime and updateTime
                        // receive the same instant.
                        temp.setCreateTime(new Date(data.getStartTime()*1000L));
                        temp.setUpdateTime(new Date(data.getStartTime()*1000L));
                        // The literal 1 and the bean's two status values are passed straight to
                        // addLocation; this method does not interpret them.
                        dao.addLocation(temp,1,data.getGStatus(),data.getsStatus());
                    }

                    // Reached only after every point has been handed to addLocation. An empty
                    // "data" array skips the loop and still reports success.
                    listener.onSuccess(null);

                    LogUtil.i("wl","------getSportTrackJsonData----" + res.toString());

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getSportTrackJsonData-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Same as getRunTrack against kr02TrackTotal, plus a "type" query parameter taken from
     * sportType as a decimal int; for example, sportType 2 appends "&type=2".
     */
    public void getKR02SportsTrack(String startTime, String endTime, String lastTime, int sportType, final LocationCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().kr02TrackTotal+"?startTime="+startTime+"&endTime="+endTime+"&lastTime="+lastTime+"&type="+sportType;
        LogUtil.i("wl","------getKR02SportsTrack----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getKR02SportsTrack----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }

                    JsonArray array = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonObject("data").getAsJsonArray("sportData");
                    List<SportsJsonData> res = JsonUtil.toList(array,SportsJsonData.class);
                    listener.onSuccess(res);

                    LogUtil.i("wl","------getKR02SportsTrack----" + res.toString());

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getKR02SportsTrack-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Detail lookup for a single wId against kr02TrackDetail. It is parsed into SportsDetailsData
     * like getSportsTrackDetails, but without a type switch.
     */
    public void getKR02SportsTrackDetails(String wId,final LocationCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().kr02TrackDetail+"?wId="+wId;
        LogUtil.i("wl","------getKR02SportsTrackDetails----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getKR02SportsTrackDetails----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }

                    JsonObject obj = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonObject("data");
                    SportsDetailsData res = JsonUtil.toModel(obj,SportsDetailsData.class);
                    listener.onSuccess(res);

                    LogUtil.i("wl","------getKR02SportsTrackDetails----" + res.toString());

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getKR02SportsTrackDetails-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Day query like getWatchSportDataByDay, sent to kr02TrackByDay. The result is a List of
     * SportTrackJsonData in server order.
     */
    public void getKR02WatchSportDataByDay(String date, final LocationCallbackListener listener) {
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().kr02TrackByDay +"?date="+date;
        LogUtil.i("wl","------getKR02WatchSportDataByDay----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getKR02WatchSportDataByDay----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }
                    JsonArray array = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonArray("data");
                    List<SportTrackJsonData> res = JsonUtil.toList(array,SportTrackJsonData.class);

                    listener.onSuccess(res);

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getKR02WatchSportDataByDay-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Requests weather for startTime from weatherInfoByDay, sending currentCity as "city" and code
     * as "code". All three values are concatenated into the URL as passed.
     */
    public void getWeatherByDay(String startTime, String currentCity,String code, final LocationCallbackListener listener) {

        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().weatherInfoByDay+"?startTime="+startTime+"&city="+currentCity+"&code="+code;
        LogUtil.i("wl","------getWeatherByDay----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getWeatherByDay----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }

                    JsonArray array = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonArray("data");
                    List<Weather> res = JsonUtil.toList(array,Weather.class);
                    // The listener receives the List of Weather in server order, with no filtering
                    // by city or code on the client.
                    listener.onSuccess(res);

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getWeatherByDay-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Day query scoped to one device: watchMac and watchType are appended after date, and the
     * array result is reversed before delivery.
     */
    public void getWatchSportDataByDayAndMac(String date,String watchMac,String watchType,final LocationCallbackListener listener){

        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().watchTrackByDayMac+"?date="+date+"&watchMac="+watchMac+"&watchType="+watchType;
        LogUtil.i("wl","------getWatchSportDataByDayAndMac----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getWatchSportDataByDayAndMac----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }

                    JsonArray array = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonArray("data");
                    List<SportTrackJsonData> res = JsonUtil.toList(array,SportTrackJsonData.class);

                    // 反转服务端返回的顺序
                    Collections.reverse(res);
                    // The reversal works in place on the list JsonUtil returned, so server order
                    // [a, b, c] arrives as [c, b, a]. Empty or single-element lists arrive
                    // unchanged.
                    listener.onSuccess(res);

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getWatchSportDataByDayAndMac-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Device-scoped summary query against commonTrackTotal. The type argument is sent under the
     * query name "model", not "type", alongside watchMac and watchType. The result uses
     * getRunTrack's data.sportData list shape.
     */
    public void getTotalTrackByMac(String startTime,String endTime,String lastTime,String type,String watchMac,String watchType,final LocationCallbackListener listener) {

        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().commonTrackTotal+"?startTime="+startTime+"&endTime="+endTime+"&lastTime="
                +lastTime+"&model="+type+"&watchMac="+watchMac+"&watchType="+watchType;
        LogUtil.i("wl","------getTotalTrackByMac----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getTotalTrackByMac----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }

                    JsonArray array = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonObject("data").getAsJsonArray("sportData");
                    List<SportsJsonData> res = JsonUtil.toList(array,SportsJsonData.class);
                    listener.onSuccess(res);

                    LogUtil.i("wl","------getTotalTrackByMac----" + res.toString());

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getTotalTrackByMac-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }

    /**
     * Device-scoped detail lookup against commonTrackDetail, appending wId, watchMac and
     * watchType. "data" is parsed into SportsDetailsData, as in getSportsTrackDetails.
     */
    public void getSportsTrackDetailsByMac(String wId,String watchMac,String watchType,final LocationCallbackListener listener){
        String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().commonTrackDetail+"?wId="+wId+"&watchMac="+watchMac+"&watchType="+watchType;
        LogUtil.i("wl","------getSportsTrackDetailsByMac----" + url);
        HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url, 0, null, new HttpRequestManager.HttpRequestCallbackListener() {

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                LogUtil.i("wl","------getSportsTrackDetailsByMac----" + jsonObject.toString());
                try {

                    if(!"200".equals(jsonObject.getString("status"))){
                        listener.onFail(jsonObject.toString());
                        return;
                    }

                    JsonObject obj = JsonUtil.toJsonObject(jsonObject.toString()).getAsJsonObject("data");
                    SportsDetailsData res = JsonUtil.toModel(obj,SportsDetailsData.class);
                    listener.onSuccess(res);

                    LogUtil.i("wl","------getSportsTrackDetailsByMac----" + res.toString());

                } catch (Exception e) {
                    listener.onFail(e.toString());
                    LogUtil.e("wl","------getSportsTrackDetailsByMac-------" + e.toString());

                }


            }


            @Override
            public void onFail(String errorMsg) {
                listener.onFail(errorMsg);
            }
        });
    }


}
