// Stand-in for the LINE SDK's LineLoginApi (com.linecorp.linesdk, not served by the registry): the
// login intent is a plain one for the LINE app (with no LINE app installed, starting it throws
// ActivityNotFoundException). No LINE app ever answers, so a result with no data is a cancel and
// any other is an error; it never signs anyone in.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginApi {
    private static final String LINE_PACKAGE = "jp.naver.line.android";

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(Intent.ACTION_MAIN).setPackage(LINE_PACKAGE).putExtra("channel_id", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError("LINE login was cancelled"));
        }
        return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, new LineApiError("no LINE login result"));
    }
}
