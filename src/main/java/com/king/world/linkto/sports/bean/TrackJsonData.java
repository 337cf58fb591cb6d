package com.king.world.linkto.sports.bean;

/**
 * Phone track of one day ("data" of the phone-track-total-by-day answer). The code only holds it
 * and reads none of its values, so it keeps none.
 */
public class TrackJsonData {
}
