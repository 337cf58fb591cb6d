// Stand-in for the MediaTek LE profiles' find-me status register (com.mediatek.leprofiles, not
// served by the registry): holds the alert level of the last find-me request (0 none, 2 high).
package com.mediatek.leprofiles;

public class PxpFmStatusRegister {
    private static final PxpFmStatusRegister INSTANCE = new PxpFmStatusRegister();
    private volatile int findMeStatus;

    public static PxpFmStatusRegister getInstance() {
        return INSTANCE;
    }

    public int getFindMeStatus() {
        return findMeStatus;
    }

    public void setFindMeStatus(int status) {
        findMeStatus = status;
    }
}
