/*
 * Carries the position of the tab that was selected to whoever receives the event.
 */
package com.king.world.linkto.sports.ui.event;

/**
 * @ClassName: TabSelectedEvent
 * @Description: Tab选中事件类
 */
public class TabSelectedEvent {
    public int position;
    public TabSelectedEvent(int position){
        this.position = position;
    }
}
