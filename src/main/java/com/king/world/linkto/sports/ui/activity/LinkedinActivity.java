package com.king.world.linkto.sports.ui.activity;

import android.app.Activity;

/**
 * LinkedIn sign-in helper of the international login screen. No LinkedIn client is configured for
 * this app, so the sign-in ends as cancelled by the user.
 */
public class LinkedinActivity {

    /** Result of the LinkedIn sign-in. */
    public interface LinkedinData {
        void LinkedinSuccess(String token);

        void linkedCancel();
    }

    private final Activity mActivity;
    private final LinkedinData mLinkedinData;

    public LinkedinActivity(Activity activity, LinkedinData linkedinData) {
        mActivity = activity;
        mLinkedinData = linkedinData;
    }

    public void showLinkedin() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLinkedinData.linkedCancel();
            }
        });
    }
}
