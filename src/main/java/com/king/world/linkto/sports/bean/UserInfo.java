/*
 * Holds the profile from a login answer, with getters only. No setter or constructor fills it, so
 * every field starts as null, or 0 for isBind, until it is set from outside this class.
 */
package com.king.world.linkto.sports.bean;

/**
 * User profile of a login answer ("data": userId, nickname, stature, weight, gender, avatar, birthday, isBind).
 */
public class UserInfo {
    private String userId;
    private String nickname;
    /**
     * Height, weight, gender and birthday are kept as strings, so a caller must parse them. For
     * example, Integer.parseInt on a stature of "170" gives 170, and a null or empty value makes
     * that parse throw.
     */
    private String stature;//身高(cm)
    private String weight;//体重(kg)
    private String gender;//0 男, 1 女
    private String avatar;//头像地址
    private String birthday;//生日(秒)
    private int isBind;//1 = 已绑定手表

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getStature() {
        return stature;
    }

    public String getWeight() {
        return weight;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getIsBind() {
        return isBind;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", stature='" + stature + '\'' +
                ", weight='" + weight + '\'' +
                ", gender='" + gender + '\'' +
                ", avatar='" + avatar + '\'' +
                ", birthday='" + birthday + '\'' +
                ", isBind=" + isBind +
                '}';
    }
}
