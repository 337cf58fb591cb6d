/*
 * Holds one packet of a multi-packet watch record: which record it belongs to, how many packets
 * that record has, this packet's position and its content text. It can be built empty and filled
 * by setters, or built whole through the four-argument constructor.
 */
package com.king.world.linkto.sports.bean;

/**
 * One packet of a FS08 workout record, kept until the last packet has arrived.
 */
public class WatchTrack {
    private int index;//记录索引
    private int pageNum;//总包数
    private int pageIndex;//包序号
    private String content;

    public WatchTrack() {
    }

    /**
     * The values are stored exactly as given, with no range check, so keeping packets in order and
     * complete is up to the caller.
     */
    public WatchTrack(int index, int pageNum, int pageIndex, String content) {
        this.index = index;
        this.pageNum = pageNum;
        this.pageIndex = pageIndex;
        this.content = content;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "WatchTrack{" +
                "index=" + index +
                ", pageNum=" + pageNum +
                ", pageIndex=" + pageIndex +
                ", content='" + content + '\'' +
                '}';
    }
}
