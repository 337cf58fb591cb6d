package com.king.world.linkto.sports.bean;

import java.util.List;

/**
 * 功能：心率数据回复 (one page of heart-rate readings)
 */
public class HeartRateData {
    private int sPage;//总页数
    private int cPage;//当前页
    /**
     * Null until set.
     */
    private List<BpmData> bpmData;

    public int getsPage() {
        return sPage;
    }

    public int getcPage() {
        return cPage;
    }

    public List<BpmData> getBpmData() {
        return bpmData;
    }

    public void setBpmData(List<BpmData> bpmData) {
        this.bpmData = bpmData;
    }

    /**
     * Non-static inner class: creating one with new needs an enclosing HeartRateData.
     */
    public class BpmData {
        public long rTime;//时间(秒)
        public int bpm;//心率
    }
}
