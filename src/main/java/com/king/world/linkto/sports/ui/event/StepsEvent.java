/*
 * Counterpart of the sleep event for steps: a key for a day, week or month refresh or for
 * next/previous paging, plus a date that stays null when only the key is given.
 */
package com.king.world.linkto.sports.ui.event;

import java.util.Date;

/**
 * @ClassName: StepsEvent
 * @Description: 计步事件类
 */
public class StepsEvent {

    public static final int DAY_REFRESH = 1;
    public static final int WEEK_REFRESH = 2;
    public static final int MONTH_REFRESH = 3;
    public static final int NEXT = 4;
    public static final int PRE = 5;
    public int key;
    public Date date;
    public StepsEvent(int key){
        this.key = key;
    }
    public StepsEvent(int key, Date date){
        this.key = key;
        this.date = date;
    }
}
