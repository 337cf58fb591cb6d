/*
 * Bundles an int sport status, a list of SportPoint entries and one SportTrackInfo as a
 * Serializable bean. Java serialization writes the list and the info object along with it, so
 * serializing fails with NotSerializableException if either holds a non-serializable object.
 */
package com.king.world.linkto.sports.bean;

import java.io.Serializable;
import java.util.List;

public class SportTrackJsonData  implements Serializable{

    private int sportStatus;
    private List<SportPoint> sportData;
    private SportTrackInfo sportInfo;

    public int getSportStatus() {
        return sportStatus;
    }

    public void setSportStatus(int sportStatus) {
        this.sportStatus = sportStatus;
    }

    public List<SportPoint> getSportData() {
        return sportData;
    }

    public void setSportData(List<SportPoint> sportData) {
        this.sportData = sportData;
    }

    public SportTrackInfo getSportInfo() {
        return sportInfo;
    }

    public void setSportInfo(SportTrackInfo sportInfo) {
        this.sportInfo = sportInfo;
    }

    @Override
    public String toString() {
        return "SportTrackJsonData{" +
                "sportStatus=" + sportStatus +
                ", sportData=" + sportData +
                ", sportInfo=" + sportInfo +
                '}';
    }
}
