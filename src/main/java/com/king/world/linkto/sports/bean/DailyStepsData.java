package com.king.world.linkto.sports.bean;

import java.util.List;

/**
 * 功能：运动数据日数据
 */
public class DailyStepsData {
    private int cStep;//当天总步数
    private int dist;//距离(米)
    private int cal;//卡路里
    private int time;//运动时长(分钟)
    /**
     * Every half-hour bucket of the day, empty ones included. Null until set.
     */
    private List<StepData> stepData;
    /**
     * Only the buckets with steps. Null until set.
     */
    private List<StepData> stepDataList;

    public int getcStep() {
        return cStep;
    }

    public void setcStep(int cStep) {
        this.cStep = cStep;
    }

    public int getDist() {
        return dist;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public List<StepData> getStepData() {
        return stepData;
    }

    public void setStepData(List<StepData> stepData) {
        this.stepData = stepData;
    }

    public List<StepData> getStepDataList() {
        return stepDataList;
    }

    public void setStepDataList(List<StepData> stepDataList) {
        this.stepDataList = stepDataList;
    }

    @Override
    public String toString() {
        return "DailyStepsData{" +
                "cStep=" + cStep +
                ", dist=" + dist +
                ", cal=" + cal +
                ", time=" + time +
                ", stepData=" + stepData +
                '}';
    }

    /**
     * Non-static inner class: creating one with new needs an enclosing DailyStepsData.
     */
    public class StepData {
        public String iTime;//时间 HH:mm
        public int pNum;//步数

        @Override
        public String toString() {
            return iTime + "=" + pNum;
        }
    }
}
