// Stand-in for the codbking calendar's day cell (com.codbking.calendar, not served by the
// registry): a date (month 1-12) and mothFlag, 0 for a day of the month shown, -1 for a day of the
// month before and 1 for the month after.
package com.codbking.calendar;

public class CalendarBean {
    public int year;
    public int moth;
    public int day;
    public int mothFlag;

    public CalendarBean(int year, int moth, int day) {
        this.year = year;
        this.moth = moth;
        this.day = day;
    }
}
