/*
 * Plain bean for a month summary: five int figures, a tDayNum count and a tDayArr list of StepDay
 * entries. Nothing here derives the averages or the sum, and tDayNum is set independently of
 * tDayArr, so the caller must keep the two consistent.
 */
package com.king.world.linkto.sports.bean;

import java.util.List;

public class MonthStepsData {

    private int avgDist;
    private int avgCal;
    private int avgTime;
    private int avgStep;
    private int sumStep;
    private int tDayNum;
    private List<StepDay> tDayArr;

    public int getAvgDist() {
        return avgDist;
    }

    public void setAvgDist(int avgDist) {
        this.avgDist = avgDist;
    }

    public int getAvgCal() {
        return avgCal;
    }

    public void setAvgCal(int avgCal) {
        this.avgCal = avgCal;
    }

    public int getAvgTime() {
        return avgTime;
    }

    public void setAvgTime(int avgTime) {
        this.avgTime = avgTime;
    }

    public int getAvgStep() {
        return avgStep;
    }

    public void setAvgStep(int avgStep) {
        this.avgStep = avgStep;
    }

    public int getSumStep() {
        return sumStep;
    }

    public void setSumStep(int sumStep) {
        this.sumStep = sumStep;
    }

    /**
     * The getter and setter keep the lower-case t after get and set, so bean-style introspection
     * derives the property name tDayNum from them.
     */
    public int gettDayNum() {
        return tDayNum;
    }

    public void settDayNum(int tDayNum) {
        this.tDayNum = tDayNum;
    }

    public List<StepDay> gettDayArr() {
        return tDayArr;
    }

    public void settDayArr(List<StepDay> tDayArr) {
        this.tDayArr = tDayArr;
    }

    @Override
    public String toString() {
        return "MonthStepsData{" +
                "avgDist=" + avgDist +
                ", avgCal=" + avgCal +
                ", avgTime=" + avgTime +
                ", avgStep=" + avgStep +
                ", sumStep=" + sumStep +
                ", tDayNum=" + tDayNum +
                ", tDayArr=" + tDayArr +
                '}';
    }

    /**
     * Inner class that holds one long value per day entry; it needs an enclosing MonthStepsData to
     * be built in code.
     */
    public class StepDay{
        public long stepDay;
    }
}
