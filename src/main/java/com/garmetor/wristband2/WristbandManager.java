/*
 * Turns each band function into one packet. Device actions (find, reset, camera) use CMD_DEVICE
 * keys, and the five setting blocks share CMD_SETTINGS through setConfig. Alarms, user info,
 * targets, notifications and weather take packets built whole by CommandFactory. Every call hands
 * its packet to the inherited sendPacket, except the config read, which uses sendForResponse and
 * parses the reply into the cached WristbandConfig. The connection hook runs on each state change
 * and acts only on CONNECTED.
 */
package com.garmetor.wristband2;

import com.garmetor.wristband2.bean.ConnectionState;
import com.garmetor.wristband2.bean.WristbandAlarm;
import com.garmetor.wristband2.bean.WristbandConfig;
import com.garmetor.wristband2.bean.WristbandNotification;
import com.garmetor.wristband2.bean.config.DrinkWaterConfig;
import com.garmetor.wristband2.bean.config.HealthyConfig;
import com.garmetor.wristband2.bean.config.NotDisturbConfig;
import com.garmetor.wristband2.bean.config.SedentaryConfig;
import com.garmetor.wristband2.bean.config.TurnWristLightingConfig;
import com.garmetor.wristband2.core.command.CommandFactory;
import com.garmetor.wristband2.exceptions.PacketDataFormatException;
import com.garmetor.wristband2.operation.WristbandOperations;
import com.garmetor.wristband2.packet.PacketData;
import com.garmetor.wristband2.utils.WristbandLog;

import java.util.Calendar;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * The wristband's functions for the app. On each connection it sets the band's clock;
 * getWristbandConfig() holds the config last read by requestWristbandConfig() (defaults before).
 */
public class WristbandManager extends WristbandOperations {

    /**
     * Volatile because the reply handler of requestWristbandConfig replaces it on whatever thread
     * delivers the reply, while callers read it elsewhere. This class only swaps the reference, so
     * the initial default object keeps the getter from ever returning null.
     */
    private volatile WristbandConfig wristbandConfig = new WristbandConfig();

    /**
     * Package-private: WristbandApplication.getWristbandManager() creates the single instance.
     */
    WristbandManager() {
        super();
    }

    @Override
    protected void onConnectionStateChanged(ConnectionState state) {
        // The superclass handles the new state before the time command below is sent.
        super.onConnectionStateChanged(state);
        if (state == ConnectionState.CONNECTED) {
            // Calendar.getInstance() takes the phone's local time at the moment of connecting. The
            // result is subscribed here rather than returned, so success and failure are only
            // logged and never reach the connection state.
            sendPacket(CommandFactory.createTimeCommand(Calendar.getInstance()))
                    .subscribe(new Action() {
                        @Override
                        public void run() {
                            WristbandLog.d("wristband time set");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            // This class sends the time again only on the next change to
                            // CONNECTED.
                            WristbandLog.e(e, "wristband time not set");
                        }
                    });
        }
    }

    public WristbandConfig getWristbandConfig() {
        return wristbandConfig;
    }

    /** Reads the band's settings and version and keeps them as getWristbandConfig(). */
    public Single<WristbandConfig> requestWristbandConfig() {
        PacketData request = CommandFactory.createCommand(CommandFactory.CMD_DEVICE, CommandFactory.KEY_CONFIG);
        return sendForResponse(request, request).map(new Function<PacketData, WristbandConfig>() {
            @Override
            public WristbandConfig apply(PacketData packetData) throws Exception {
                // parse returns null for null key data or fewer than 30 bytes (FIXED_LENGTH); the
                // bytes from 30 on become the version text.
                WristbandConfig config = WristbandConfig.parse(packetData.getKeyData());
                if (config == null) {
                    // Throwing fails the Single and leaves the previously cached config in place.
                    throw new PacketDataFormatException("ReadConfig", packetData);
                }
                // Stored before returning, so a subscriber that calls getWristbandConfig() in its
                // success handler already sees this config.
                wristbandConfig = config;
                return config;
            }
        });
    }

    /** The band rings and vibrates. */
    public Completable findWristband() {
        return sendPacket(CommandFactory.createCommand(CommandFactory.CMD_DEVICE, CommandFactory.KEY_FIND));
    }

    /** Factory reset of the band. */
    public Completable resetWristband() {
        return sendPacket(CommandFactory.createCommand(CommandFactory.CMD_DEVICE, CommandFactory.KEY_RESET));
    }

    /** Tells the band whether the phone's camera screen is open. */
    public Completable setCameraStatus(boolean open) {
        // The payload is a single byte, 1 when open and 0 when closed.
        return sendPacket(new PacketData(CommandFactory.CMD_DEVICE, CommandFactory.KEY_CAMERA, new byte[]{(byte) (open ? 1 : 0)}));
    }

    /** Replaces the band's alarms. */
    public Completable setAlarmList(List<WristbandAlarm> alarms) {
        return sendPacket(CommandFactory.createAlarmsCommand(alarms));
    }

    /** Height in cm, weight in kg. */
    public Completable setUserInfo(boolean male, int age, float height, float weight) {
        return sendPacket(CommandFactory.createUserInfoCommand(male, age, height, weight));
    }

    public Completable setExerciseTarget(int step, int time, int calorie) {
        return sendPacket(CommandFactory.createTargetCommand(step, time, calorie));
    }

    public Completable setTurnWristLightingConfig(TurnWristLightingConfig config) {
        return setConfig(CommandFactory.KEY_TURN_WRIST_LIGHTING, CommandFactory.toBytes(config));
    }

    public Completable setSedentaryConfig(SedentaryConfig config) {
        return setConfig(CommandFactory.KEY_SEDENTARY, CommandFactory.toBytes(config));
    }

    public Completable setDrinkWaterConfig(DrinkWaterConfig config) {
        return setConfig(CommandFactory.KEY_DRINK_WATER, CommandFactory.toBytes(config));
    }

    public Completable setHealthyConfig(HealthyConfig config) {
        return setConfig(CommandFactory.KEY_HEALTHY, CommandFactory.toBytes(config));
    }

    public Completable setNotDisturbConfig(NotDisturbConfig config) {
        return setConfig(CommandFactory.KEY_NOT_DISTURB, CommandFactory.toBytes(config));
    }

    /**
     * Each setting block is its own key under CMD_SETTINGS, carrying the bytes
     * CommandFactory.toBytes builds. WristbandConfig.parse reads the same layouts back; for
     * example, the turn-wrist block is 5 bytes (enable, start, end).
     */
    private Completable setConfig(byte keyId, byte[] data) {
        return sendPacket(new PacketData(CommandFactory.CMD_SETTINGS, keyId, data));
    }

    public Completable sendWristbandNotification(WristbandNotification notification) {
        return sendPacket(CommandFactory.createNotificationCommand(notification));
    }

    /** Temperatures in °C. */
    public Completable setWeather(int high, int low, int current, int code, String city) {
        return sendPacket(CommandFactory.createWeatherCommand(high, low, current, code, city));
    }

}
