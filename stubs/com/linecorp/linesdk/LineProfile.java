// Stand-in for the LINE SDK's LineProfile (com.linecorp.linesdk, not served by the registry): a LINE
// user's id and display name.
package com.linecorp.linesdk;

public class LineProfile {
    private final String userId, displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "LineProfile{userId='" + userId + "', displayName='" + displayName + "'}";
    }
}
