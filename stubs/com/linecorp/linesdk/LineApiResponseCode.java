// Stand-in for the LINE SDK's response code (com.linecorp.linesdk, not served by the registry): how a
// LINE call ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, INTERNAL_ERROR
}
