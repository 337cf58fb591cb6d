package com.king.world.linkto.sports.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.web.WebApiTest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** Workouts a run gives the server stand-in, uploaded as a KCT watch sync does (DeviceDataController.batchUploadSportDataMac). */
class Workouts {

    static final String MAC = "C1:00:00:00:00:09";

    /** One workout: model (sport code), start (epoch s), duration (s), distance (cm), cal (cal), pace (s/km), speed (m/s), route, hearts, alts. */
    static JSONObject workout(int model, long start, int duration, int distance, int cal, int pace, double speed,
                              double[][] route, int[] hearts, int[] alts) throws Exception {
        JSONObject w = new JSONObject().put("model", String.valueOf(model)).put("startTime", String.valueOf(start))
                .put("duration", String.valueOf(duration)).put("distance", String.valueOf(distance)).put("cal", String.valueOf(cal))
                .put("avgPace", String.valueOf(pace)).put("avgSpeed", String.valueOf(speed)).put("avgStep", "150").put("step", "4321")
                .put("watchMac", MAC).put("watchType", "14");
        JSONArray track = new JSONArray(), heart = new JSONArray(), alt = new JSONArray();
        for (double[] p : route) track.put(new JSONObject().put("lat", String.valueOf(p[0])).put("lng", String.valueOf(p[1])));
        for (int h : hearts) heart.put(new JSONObject().put("heart", String.valueOf(h)));
        for (int a : alts) alt.put(new JSONObject().put("alt", String.valueOf(a)));
        return w.put("trackArray", track).put("heartArray", heart).put("altArray", alt);
    }

    /** A KCT watch (type 14) bound under the test's own account. */
    static void signedIn(String email) throws Exception {
        WebApiTest.signUp(WebApiTest.freshProcess(), email);
        SharedPreferencesUtils.setWatchType("14");
        SharedPreferencesUtils.setDeviceMacAddress(MAC);
    }

    /** The value, once the looper and the stand-in have given it. */
    static <T> T until(Supplier<T> value) throws InterruptedException {
        T v = WebApiTest.await(value, 15000);
        assertNotNull(v);
        return v;
    }

    /** Uploads the workout through the app's controller and waits for the stand-in's answer. */
    static void upload(JSONObject workout) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        new DeviceDataController().batchUploadSportDataMac(workout.toString(), new DeviceDataController.DeviceDataCallbackListener() {
            @Override
            public void onSuccess(Object o) {
                done.set("ok");
            }

            @Override
            public void onFail(String message) {
                done.set("fail: " + message);
            }
        });
        assertEquals("ok", WebApiTest.await(done::get, 15000));
    }
}
