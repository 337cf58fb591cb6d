/*
 * Holds a week of step statistics: averages and totals as integers, plus one StepData entry per
 * day, with getters, setters and a toString. Nothing here computes the averages or checks them
 * against the daily list.
 */
package com.king.world.linkto.sports.bean;

import java.util.List;

/**
 * 功能：运动数据周数据回复
 */
public class WeekStepsData {
    private int avgDist;//平日平均长度(米)
    private int avgCal;//平日平均卡路里
    private int avgTime;//平日平均持续时间(秒)
    private int avgStep;//平日平均步数
    private int sumStep;//周总步数
    /**
     * Per its comment this counts only days with non-zero steps. No code here keeps it consistent
     * with stepData.
     */
    private int tDayNum;//周总天数（总步数不为零的天）
    private List<StepData> stepData;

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

    public int gettDayNum() {
        return tDayNum;
    }

    public void settDayNum(int tDayNum) {
        this.tDayNum = tDayNum;
    }

    public List<StepData> getStepData() {
        return stepData;
    }

    public void setStepData(List<StepData> stepData) {
        this.stepData = stepData;
    }

    @Override
    public String toString() {
        return "WeekStepsData{" +
                "avgDist=" + avgDist +
                ", avgCal=" + avgCal +
                ", avgTime=" + avgTime +
                ", avgStep=" + avgStep +
                ", sumStep=" + sumStep +
                ", tDayNum=" + tDayNum +
                ", stepData=" + stepData +
                '}';
    }

    /**
     * A non-static inner class, so each instance needs an enclosing WeekStepsData. stepDay is text
     * and must be parsed before any date arithmetic. It has no toString, so stepData prints as
     * class names and hash codes.
     */
    public class StepData {
        public String stepDay;//日期 yyyymmdd
        public int stepNum;//步数
    }

}
