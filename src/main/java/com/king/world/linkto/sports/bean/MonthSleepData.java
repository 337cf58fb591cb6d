/*
 * Plain bean that groups three int counters with a list of SleepQuality entries. The accessors
 * only store and return references, and nothing here keeps the counters in step with the list.
 */
package com.king.world.linkto.sports.bean;

import java.util.List;

public class MonthSleepData {

    private int excelNum;
    private int fineNum;
    private int normalNum;
    private List<SleepQuality> qualityArr;

    public int getExcelNum() {
        return excelNum;
    }

    public void setExcelNum(int excelNum) {
        this.excelNum = excelNum;
    }

    public int getFineNum() {
        return fineNum;
    }

    public void setFineNum(int fineNum) {
        this.fineNum = fineNum;
    }

    public int getNormalNum() {
        return normalNum;
    }

    public void setNormalNum(int normalNum) {
        this.normalNum = normalNum;
    }

    public List<SleepQuality> getQualityArr() {
        return qualityArr;
    }

    public void setQualityArr(List<SleepQuality> qualityArr) {
        this.qualityArr = qualityArr;
    }

    @Override
    public String toString() {
        return "MonthSleepData{" +
                "excelNum=" + excelNum +
                ", fineNum=" + fineNum +
                ", normalNum=" + normalNum +
                ", qualityArr=" + qualityArr +
                '}';
    }

    /**
     * Inner, non-static value type that pairs a long rTime with an int sQuality. It has no
     * toString, so qualityArr prints its entries in the default Object form.
     */
    public class SleepQuality {
        public long rTime;
        public int sQuality;
    }

}
