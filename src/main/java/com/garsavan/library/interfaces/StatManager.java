/*
 * Forwards session, page, user profile, custom event and error reports one to one to Umeng's
 * static MobclickAgent API, so callers can hold an instance instead of calling the library
 * directly. The class keeps no state and init does nothing. Session resume and pause, and page
 * start and end, are separate calls, so pairing them, with the same page name for start and end,
 * is left to the caller.
 */
package com.garsavan.library.interfaces;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class StatManager {

    public void init(){
    }
    public void onResumeSessionStat(Context context){
        MobclickAgent.onResume(context);
    }
    public void onPauseSessionStat(Context context){
        MobclickAgent.onPause(context);
    }
    public void onProfileSignIn(String uin){
        MobclickAgent.onProfileSignIn(uin);
    }
    public void onProfileSignIn(String platform,String uin){
        MobclickAgent.onProfileSignIn(platform,uin);
    }
    public void onProfileSignOff(){
        MobclickAgent.onProfileSignOff();
    }
    public void onResumePageStart(String name){
        MobclickAgent.onPageStart(name);
    }
    public void onPausePageEnd(String name){
        MobclickAgent.onPageEnd( name);
    }
    public void onEvent(Context context,String eid){
        MobclickAgent.onEvent(context,eid);
    }
    public void onEvent(Context context,String eid,HashMap map){
        MobclickAgent.onEvent(context,eid,map);
    }
    public void onEventValue(Context context,String eid,HashMap map,int value){
        MobclickAgent.onEventValue(context,eid,map,value);
    }
    public void reportError(Context context,String error){
        MobclickAgent.reportError(context,error);
    }

}
