package com.king.world.linkto.sports.contract;

/**
 * 意见反馈合同类接口
 *
 */
public interface FeedbackContract {

    /**
     * 将意见提交到服务器
     */
    void submitFeedbackToServer();

}
