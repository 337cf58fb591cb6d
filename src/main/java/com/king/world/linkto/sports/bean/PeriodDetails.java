/*
 * Holds three int ratings, pain, flow and mood, as a plain bean. The class defines no allowed
 * range, so any int is stored, and all three default to 0.
 */
package com.king.world.linkto.sports.bean;

public class PeriodDetails {

    private int pain;
    private int flow;
    private int mood;

    public int getPain() {
        return pain;
    }

    public void setPain(int pain) {
        this.pain = pain;
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    @Override
    public String toString() {
        return "PeriodDetails{" +
                "pain=" + pain +
                ", flow=" + flow +
                ", mood=" + mood +
                '}';
    }

}
