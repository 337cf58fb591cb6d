// Stand-in for the LINE SDK's LineLoginApi (com.linecorp.linesdk, not served by the registry): the
// login intent is a plain one for the LINE app. The result it gives back is read as LINE would answer
// for the user the run signs in (profile), or with the run's error; no data, or no user, is a cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
    private static final String LINE_PACKAGE = "jp.naver.line.android";
    /** The LINE user signed in on this device (given by the run) and an error LINE answers with instead. */
    public static LineProfile profile;
    public static String error;

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(Intent.ACTION_MAIN).setPackage(LINE_PACKAGE).putExtra("channel_id", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data != null && error != null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, new LineApiError(error));
        }
        if (data == null || profile == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError("LINE login was cancelled"));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, null);
    }
}
