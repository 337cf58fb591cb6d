/*
 * Filters each posted status-bar notification through an ignore list, the app's own package,
 * per-app toggles on BTNotificationApplication, a short repeat guard and call/SMS rules. It then
 * hands the survivors to NotificationDataManager to build and send a NotificationData, and
 * broadcasts an in-app "notification_action" intent when a ticker text exists. Removals are
 * matched against NotificationSyncList and reported with sendDelNotfications. Start intents are
 * queued to a handler on the main looper, which drops the sync entry whose id equals the "msgid"
 * extra and cancels that notification in the shade.
 */
package com.jalrarel.app.notification;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.mediatek.ctrl.notification.NotificationController;
import com.mediatek.ctrl.notification.NotificationData;
import com.jalrarel.main.BTNotificationApplication;

import java.util.ArrayList;

/**
 * Runs as the system notification listener, so its callbacks fire for every app's posts and
 * removals once access is granted.
 */
public class NotificationReceiver1818 extends NotificationListenerService {
    private static final String TAG = "Noti/Receiver1818";
    
    
    /**
     * Package names compared with getPackageName() to pick which toggle applies; a package not
     * among these falls under isNotifyOther().
     */
    public static final String CALL = "com.android.incallui";
    public static final String SMS = "com.android.mms"; 
    public static final String QQ_PAGENAME = "com.tencent.mobileqq";
    public static final String WX_PAGENAME = "com.tencent.mm";
    public static final String LINE_PAGENAME = "jp.naver.line.android";
    public static final String FACEBOOK_PAGENAME = "com.facebook.katana";
    public static final String MESSENGER_PAGENAME = "com.facebook.orca";
    public static final String INSTAGRAM_PAGENAME = "com.instagram.android";
    public static final String TWITTER_PAGENAME = "com.twitter.android";
    public static final String LINKEDIN_PAGENAME = "com.linkedin.android";
    public static final String WHATSAPP_PAGENAME = "com.whatsapp";
    public static final String SNAPCHAT_PAGENAME = "com.snapchat.android";
    public static final String SKYPE_PAGENAME = "com.skype.raider";
    public static final String GMAIL_PAGENAME = "com.google.android.gm";
    public static final String OUTLOOK_PAGENAME = "com.microsoft.office.outlook";
    public static final String VIBER_PAGENAME = "com.viber.voip";
    
    
    /**
     * Built in the constructor, so it exists before onCreate and is shared by the posted and
     * removed callbacks.
     */
    private NotificationDataManager notificationDataManager = null;
    
    public NotificationReceiver1818() {
        notificationDataManager = new NotificationDataManager(this);
    }
    
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    
    @Override
    public void onCreate() {
        Log.i("wl", "----------onCreate--------");
        // The handler uses the main looper rather than a worker thread, so handleMessage runs on
        // the UI thread in order with the other main-thread work.
        mServiceLooper = Looper.getMainLooper();
        // Must be set before onStartCommand runs, which posts every start intent to this handler.
        mServiceHandler = new ServiceHandler(mServiceLooper);
        super.onCreate();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("wl", "----------onBind--------");
        return super.onBind(intent);
    }
    
    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        Log.i(TAG, "Notification Posted, ID: " + statusBarNotification.getId() + ", Package: "
                + statusBarNotification.getPackageName());
        int sdkVersion = Build.VERSION.SDK_INT;
        Log.d(TAG, "sdk version is " +sdkVersion);
        
        // Below API 18 the notification listener callbacks are not used, so nothing is forwarded.
        if (Build.VERSION.SDK_INT < 18) {
            Log.i(TAG, "Android platform version is lower than 18.");
            return;
        }
        Notification notification = statusBarNotification.getNotification();
        if (null == notification) {
            Log.e(TAG, "Notification is null, return");
            return;
        }
        Log.i(TAG, "packagename = " + statusBarNotification.getPackageName() + "tag = "
                + statusBarNotification.getTag() + "Id = " + statusBarNotification.getId());

        // Ignore-list membership wins over every per-app toggle below, because it returns first.
        if(IgnoreList.getInstance().getIgnoreList().contains(statusBarNotification.getPackageName())){
        	return;
        }
        // Skips this app's own notifications so they are never forwarded or broadcast back to
        // itself.
        if(statusBarNotification.getPackageName().equals(this.getPackageName())){
        	 return;
        }
        
        Log.i("wl", "11111111111111111111111111111111111");
       // Each per-app block returns only when the package matches and that app's toggle is off; a
       // package that matches with its toggle on falls through to the later checks.
       if(WX_PAGENAME.equals(statusBarNotification.getPackageName())
        		&&!BTNotificationApplication.isNotifyWechat()){
        	return;
        }
       if(QQ_PAGENAME.equals(statusBarNotification.getPackageName())
      		&&!BTNotificationApplication.isNotifyQQ()){
      	return;
      }
       if(FACEBOOK_PAGENAME.equals(statusBarNotification.getPackageName())
          		&&!BTNotificationApplication.isNotifyFacebook()){
          	return;
       }
       if(TWITTER_PAGENAME.equals(statusBarNotification.getPackageName())
          		&&!BTNotificationApplication.isNotifyTwitter()){
          	return;
       }
       if(LINKEDIN_PAGENAME.equals(statusBarNotification.getPackageName())
          		&&!BTNotificationApplication.isNotifyLinkedin()){
          	return;
       }
        if(WHATSAPP_PAGENAME.equals(statusBarNotification.getPackageName())
      		&&!BTNotificationApplication.isNotifyWhatsApp()){
      	return;
        }
        if(LINE_PAGENAME.equals(statusBarNotification.getPackageName())
        		&&!BTNotificationApplication.isNotifyLine()){
        	return;
        }
        if(INSTAGRAM_PAGENAME.equals(statusBarNotification.getPackageName())
          		&&!BTNotificationApplication.isNotifyInstagram()){
          	return;
        }
        
        if(SNAPCHAT_PAGENAME.equals(statusBarNotification.getPackageName())
          		&&!BTNotificationApplication.isNotifySnapchat()){
          	return;
        }
        if(SKYPE_PAGENAME.equals(statusBarNotification.getPackageName())
        		&&!BTNotificationApplication.isNotifySkype()){
        	return;
        }
        
        if(GMAIL_PAGENAME.equals(statusBarNotification.getPackageName())
        		&&!BTNotificationApplication.isNotifyGmail()){
        	return;
        }
        if(CALL.equals(statusBarNotification.getPackageName())
        		&&!BTNotificationApplication.isNotifyCall()){
        	return;
        }
        if(SMS.equals(statusBarNotification.getPackageName())
        		&&!BTNotificationApplication.isNotifySMS()){
        	return;
        }
        if(MESSENGER_PAGENAME.equals(statusBarNotification.getPackageName())
        		&&!BTNotificationApplication.isNotifyMessenge()){
        	return;
        }
        if(OUTLOOK_PAGENAME.equals(statusBarNotification.getPackageName())
        		&&!BTNotificationApplication.isNotifyOutlook()){
        	return;
        }
        if(VIBER_PAGENAME.equals(statusBarNotification.getPackageName())
        		&&!BTNotificationApplication.isNotifyViber()){
        	return;
        }
        // Sixteen known packages are excluded here, so this test only applies to packages not
        // named above, and drops them when isNotifyOther() is false.
        if(!WX_PAGENAME.equals(statusBarNotification.getPackageName())
				&&!QQ_PAGENAME.equals(statusBarNotification.getPackageName())
				&&!FACEBOOK_PAGENAME.equals(statusBarNotification.getPackageName())
				&&!TWITTER_PAGENAME.equals(statusBarNotification.getPackageName())
				&&!LINKEDIN_PAGENAME.equals(statusBarNotification.getPackageName())
				&&!WHATSAPP_PAGENAME.equals(statusBarNotification.getPackageName())
   				&&!LINE_PAGENAME.equals(statusBarNotification.getPackageName())
   				&&!INSTAGRAM_PAGENAME.equals(statusBarNotification.getPackageName())
   				&&!SNAPCHAT_PAGENAME.equals(statusBarNotification.getPackageName())
   				&&!SKYPE_PAGENAME.equals(statusBarNotification.getPackageName())
   				&&!GMAIL_PAGENAME.equals(statusBarNotification.getPackageName())
   				&&!CALL.equals(statusBarNotification.getPackageName())
   				&&!SMS.equals(statusBarNotification.getPackageName())
   				&&!MESSENGER_PAGENAME.equals(statusBarNotification.getPackageName())
   				&&!OUTLOOK_PAGENAME.equals(statusBarNotification.getPackageName())
   				&&!VIBER_PAGENAME.equals(statusBarNotification.getPackageName())
				&&!BTNotificationApplication.isNotifyOther() ){
        	return;
        }
       //相同的推送过滤 
        Log.i("wl", "222222222222222222222222222");
        // oldTimes is set only after a broadcast from any package, so this guard compares against
        // the last forwarded notification of any app. Example: broadcast at 1000 ms, a post from
        // this package at 1120 ms gives 120 ≤ 150 and is dropped; at 1151 ms it passes.
        if(LINE_PAGENAME.equals(statusBarNotification.getPackageName())&&(System.currentTimeMillis()-oldTimes)<=150){
        	return;
        }
        if(WHATSAPP_PAGENAME.equals(statusBarNotification.getPackageName())&&(System.currentTimeMillis()-oldTimes)<=150){
        	return;
        }
        
        // Call notifications always stop here, even when isNotifyCall() is true, so the toggle
        // only matters for turning them off earlier.
        if(CALL.equals(statusBarNotification.getPackageName())){//来电
        	return;
        }
        
        if(SMS.equals(statusBarNotification.getPackageName())){//短信
        	// An SMS goes on only when its title is non-empty, at least 16 characters long and the
        	// notification id is exactly 1390; failing any one of these drops it.
        	if(TextUtils.isEmpty(statusBarNotification.getNotification().extras.getString(Notification.EXTRA_TITLE))||statusBarNotification.getNotification().extras.getString(Notification.EXTRA_TITLE).length()<16||statusBarNotification.getId()!=1390){
        	return;
        	}
        }
        
        	// Sending happens before the ticker check, so notifications without ticker text still
        	// reach sendNotificationData but produce no broadcast.
        	NotificationData nd = notificationDataManager.getNotificationData(notification,
        			statusBarNotification.getPackageName(), statusBarNotification.getTag(),
        			statusBarNotification.getId());
            notificationDataManager.sendNotificationData(nd);
            String packageNames = statusBarNotification.getPackageName();
            if(!TextUtils.isEmpty(statusBarNotification.getNotification().tickerText)){
            	String message= statusBarNotification.getNotification().tickerText.toString();
            	
            	   Intent intent = new Intent("notification_action");  
                   intent.putExtra("packageName",packageNames);  
                   intent.putExtra("content",message);  
                   // The title may be null when the notification sets no EXTRA_TITLE; receivers
                   // must allow for that.
                   intent.putExtra("title", statusBarNotification.getNotification().extras.getString(Notification.EXTRA_TITLE));
                   intent.putExtra("id", String.valueOf(statusBarNotification.getId()));  
                   // String.valueOf turns a null tag into the text "null" rather than an absent
                   // extra.
                   intent.putExtra("tag", String.valueOf(statusBarNotification.getTag())); 
                   intent.putExtra("time", String.valueOf(statusBarNotification.getPostTime()));
                   intent.putExtra("type", "1");
                   // setPackage limits delivery to receivers inside this app.
                   intent.setPackage(getPackageName());
                   sendBroadcast(intent);
                   
                   // Updated only after a broadcast, so dropped or ticker-less notifications do
                   // not restart the repeat window.
                   oldTimes = System.currentTimeMillis();
                   Log.i("wl", "333333333333333333333");
            }
        
    }
    
    /**
     * Time of the last broadcast in milliseconds; starts at 0 so the first post is never caught by
     * the repeat guard.
     */
    private long oldTimes = 0;
    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        Log.i(TAG, "Notification Removed, ID: " + statusBarNotification.getId() + ", Package: "
                + statusBarNotification.getPackageName());
        
        if (Build.VERSION.SDK_INT < 18) {
            Log.i(TAG, "Android platform version is lower than 18.");
            return;
        }
        Notification notification = statusBarNotification.getNotification();
        if (null == notification) {
            Log.e(TAG, "Notification is null, return");
            return;
        }
        // Rebuilds a NotificationData from the removed notification so it can be compared with the
        // stored entries by equals().
        NotificationData nd = notificationDataManager.getNotificationData(notification,
                statusBarNotification.getPackageName(), statusBarNotification.getTag(),
                statusBarNotification.getId());

        ArrayList<NotificationData> lists = NotificationSyncList.getInstance()
                .getSyncList();

         // Only the first stored entry equal to nd triggers a delete message; with no match
         // nothing is sent or saved.
         for(NotificationData list : lists){

            if(!list.equals(nd))
                continue;
           
                NotificationController.getInstance(this.getBaseContext())
                        .sendDelNotfications(nd.getMsgId());
                Log.e(TAG, "Notification Removed,sendDelNotfications");
                // The loop breaks right after removing, so the for-each iterator is never advanced
                // over the modified list.
                lists.remove(nd);
                NotificationSyncList.getInstance().saveSyncList();
                break;
            }
        }
    
    /**
     * Handles queued start intents on the main looper, one message per onStartCommand call.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // With a null intent or no "msgid" extra the id stays -1, so only an entry whose id is
            // -1 could match.
            int serviceid = -1;
            Intent intent = (Intent) msg.obj;
            if (null != intent) {
                serviceid = intent.getIntExtra("msgid", -1);
                Log.e(TAG, "handleMessage,id = " + serviceid);
            }
            ArrayList<NotificationData> lists = NotificationSyncList.getInstance()
                    .getSyncList();

           for(NotificationData list : lists){

                if(list.getMsgId()!=serviceid)
                    continue;
                
                    Log.e(TAG, "handleMessage,cancel notificaiton : " + list);
                    // The entry is removed by its id as a string and the list saved before the
                    // system cancel, so the stored list already lacks it when
                    // onNotificationRemoved fires for the cancel and finds no match to report.
                    NotificationSyncList.getInstance().removeNotificationData(String.valueOf(serviceid));
                    NotificationSyncList.getInstance().saveSyncList();
                    // Cancels the shade notification using the package, tag and id stored in the
                    // sync entry.
                    cancelNotification(list.getPackageName(),list.getTag(),list.getMsgId());
                    break;
           }
          super.handleMessage(msg);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Carries the start id and intent to the handler; onCreate must already have created
        // mServiceHandler.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind()");
        // Returning false means onRebind is not called when a client binds again later.
        return false;
    }
}
