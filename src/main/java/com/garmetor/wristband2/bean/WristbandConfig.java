package com.garmetor.wristband2.bean;

import com.garmetor.wristband2.bean.config.DrinkWaterConfig;
import com.garmetor.wristband2.bean.config.HealthyConfig;
import com.garmetor.wristband2.bean.config.NotDisturbConfig;
import com.garmetor.wristband2.bean.config.SedentaryConfig;
import com.garmetor.wristband2.bean.config.TurnWristLightingConfig;

import java.nio.charset.StandardCharsets;

/**
 * The settings and version the wristband reported. The config objects are the ones the setters of
 * WristbandManager take: callers change them in place and send them back.
 */
public class WristbandConfig {

    /** Bytes before the version text in the band's config reply. */
    public static final int FIXED_LENGTH = 30;

    private final TurnWristLightingConfig turnWristLightingConfig = new TurnWristLightingConfig();
    private final SedentaryConfig sedentaryConfig = new SedentaryConfig();
    private final DrinkWaterConfig drinkWaterConfig = new DrinkWaterConfig();
    private final HealthyConfig healthyConfig = new HealthyConfig();
    private final NotDisturbConfig notDisturbConfig = new NotDisturbConfig();
    private WristbandVersion wristbandVersion = new WristbandVersion("", 0);

    /**
     * Reads the band's config reply, which holds the setting blocks in the layouts of
     * CommandFactory.toBytes: turn-wrist (0-4), sedentary (5-10), drink water (11-17), healthy
     * (18-22), not disturb (23-28), then the feature flags of WristbandVersion (29) and the
     * version text (30-). Returns null when the data is too short.
     */
    public static WristbandConfig parse(byte[] d) {
        if (d == null || d.length < FIXED_LENGTH) {
            return null;
        }
        WristbandConfig c = new WristbandConfig();
        c.turnWristLightingConfig.setEnable(d[0] == 1);
        c.turnWristLightingConfig.setStart(u16(d, 1));
        c.turnWristLightingConfig.setEnd(u16(d, 3));
        c.sedentaryConfig.setEnable(d[5] == 1);
        c.sedentaryConfig.setNotDisturbEnable(d[6] == 1);
        c.sedentaryConfig.setStart(u16(d, 7));
        c.sedentaryConfig.setEnd(u16(d, 9));
        c.drinkWaterConfig.setEnable(d[11] == 1);
        c.drinkWaterConfig.setStart(u16(d, 12));
        c.drinkWaterConfig.setEnd(u16(d, 14));
        c.drinkWaterConfig.setInterval(u16(d, 16));
        c.healthyConfig.setEnable(d[18] == 1);
        c.healthyConfig.setStart(u16(d, 19));
        c.healthyConfig.setEnd(u16(d, 21));
        c.notDisturbConfig.setEnableAllDay(d[23] == 1);
        c.notDisturbConfig.setEnablePeriodTime(d[24] == 1);
        c.notDisturbConfig.setStart(u16(d, 25));
        c.notDisturbConfig.setEnd(u16(d, 27));
        c.wristbandVersion = new WristbandVersion(
                new String(d, FIXED_LENGTH, d.length - FIXED_LENGTH, StandardCharsets.US_ASCII), d[29] & 0xFF);
        return c;
    }

    private static int u16(byte[] d, int i) {
        return ((d[i] & 0xFF) << 8) | (d[i + 1] & 0xFF);
    }

    public TurnWristLightingConfig getTurnWristLightingConfig() {
        return turnWristLightingConfig;
    }

    public SedentaryConfig getSedentaryConfig() {
        return sedentaryConfig;
    }

    public DrinkWaterConfig getDrinkWaterConfig() {
        return drinkWaterConfig;
    }

    public HealthyConfig getHealthyConfig() {
        return healthyConfig;
    }

    public NotDisturbConfig getNotDisturbConfig() {
        return notDisturbConfig;
    }

    public WristbandVersion getWristbandVersion() {
        return wristbandVersion;
    }

}
