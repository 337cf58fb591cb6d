/*
 * Carries a weather outcome code: SUCCESS, FAILURE, REFRESH or LOCATION, numbered 1 to 4. The
 * value sits in result, not in key.
 */
package com.king.world.linkto.sports.ui.event;

/**
 * @ClassName: WeatherEvent
 * @Description: 天气事件类
 */

public class WeatherEvent {
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    public static final int REFRESH = 3;
    public static final int LOCATION = 4;
    public int result;
    public WeatherEvent(int result){
        this.result = result;
    }
}
