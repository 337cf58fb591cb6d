package com.king.world.linkto.sports.bean;

/**
 * Track point {lat, lng} of a day-track answer ("sportData" item). The same point as SportsPoint,
 * kept under this name for SportTrackJsonData and its readers.
 */
public class SportPoint extends SportsPoint {
}
