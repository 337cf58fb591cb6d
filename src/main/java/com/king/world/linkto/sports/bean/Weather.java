/*
 * Holds one weather report as strings and turns its numeric condition code into a display text
 * plus a second small code named weatherCodeKW50. getWeather reads the text from the app's
 * string-array resource R.array.weather, picks an entry by code and stores both results in fields.
 * getWeatherCodeKW50 therefore only reports a mapped value after getWeather has run. The high and
 * low temperature pairs are stored as received and are never converted or compared with each
 * other.
 */
package com.king.world.linkto.sports.bean;

import android.content.Context;

import com.king.world.linkto.sports.R;

public class Weather {

    /**
     * city "city": "San Francisco",
     * country "country": "US",
     * region "region": "CA",
     * code "code": "36",
     * date "date": "Wed, 27 Jan 2016 1:53 am PST",
     * fHigh "fHigh": "75",
     * cHigh "cHigh": "23",
     * fLow "fLow": "50",
     * cLow "cLow": "10",
     * weatherCodeKW50 "weatherCodeKW50": "0"
     * countryCode "countryCode":"CN"
     */

    private String city;
    private String country;
    private String region;
    /**
     * Must hold a decimal integer when getWeather is called. A null or non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    private String code;
    /**
     * Kept as the raw text from the source and never parsed here.
     */
    private String date;
    private String fHigh;
    private String cHigh;
    private String fLow;
    private String cLow;
    /**
     * Holds the last text chosen by getWeather. It has no setter and is read only by getWeather's
     * return.
     */
    private String weather;
    /**
     * Starts at 0 and changes only inside getWeather.
     */
    private int weatherCodeKW50;
    private String countryCode;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getfHigh() {
        return fHigh;
    }

    public void setfHigh(String fHigh) {
        this.fHigh = fHigh;
    }

    public String getcHigh() {
        return cHigh;
    }

    public void setcHigh(String cHigh) {
        this.cHigh = cHigh;
    }

    public String getfLow() {
        return fLow;
    }

    public void setfLow(String fLow) {
        this.fLow = fLow;
    }

    public String getcLow() {
        return cLow;
    }

    public void setcLow(String cLow) {
        this.cLow = cLow;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Needs a Context to reach resources, and the array must hold at least 49 entries because code
     * 3200 reads index 48. A matched code overwrites both cached fields. A code that matches no
     * case assigns nothing, so the previous text and number remain, which are null and 0 on a
     * fresh object.
     */
    public String getWeather(Context context) {
        // The array is loaded again on every call, and its order must follow the case numbers,
        // because codes 0 to 47 read the index equal to the code.
        String[] weatherStr = context.getResources().getStringArray(R.array.weather);

        // As an example, "11" yields weatherStr[11] and sets weatherCodeKW50 to 4, while "24"
        // yields weatherStr[24] and 3. Many codes share one weatherCodeKW50 value, so that value
        // cannot be mapped back to a single code.
        switch (Integer.parseInt(code)) {
            case 0:
                weather = weatherStr[0];
                weatherCodeKW50 = 0;
                break;
            case 1:
                weather = weatherStr[1];
                weatherCodeKW50 = 0;
                break;
            case 2:
                weather = weatherStr[2];
                weatherCodeKW50 = 0;
                break;
            case 3:
                weather = weatherStr[3];
                weatherCodeKW50 = 5;
                break;
            case 4:
                weather = weatherStr[4];
                weatherCodeKW50 = 5;
                break;
            case 5:
                weather = weatherStr[5];
                weatherCodeKW50 = 8;
                break;
            case 6:
                weather = weatherStr[6];
                weatherCodeKW50 = 8;
                break;
            case 7:
                weather = weatherStr[7];
                weatherCodeKW50 = 8;
                break;
            case 8:
                weather = weatherStr[8];
                weatherCodeKW50 = 6;
                break;
            case 9:
                weather = weatherStr[9];
                weatherCodeKW50 = 6;
                break;
            case 10:
                weather = weatherStr[10];
                weatherCodeKW50 = 8;
                break;
            case 11:
                weather = weatherStr[11];
                weatherCodeKW50 = 4;
                break;
            case 12:
                weather = weatherStr[12];
                weatherCodeKW50 = 4;
                break;
            case 13:
                weather = weatherStr[13];
                weatherCodeKW50 = 9;
                break;
            case 14:
                weather = weatherStr[14];
                weatherCodeKW50 = 8;
                break;
            case 15:
                weather = weatherStr[15];
                weatherCodeKW50 = 10;
                break;
            case 16:
                weather = weatherStr[16];
                weatherCodeKW50 = 10;
                break;
            case 17:
                weather = weatherStr[17];
                weatherCodeKW50 = 8;
                break;
            case 18:
                weather = weatherStr[18];
                weatherCodeKW50 = 11;
                break;
            case 19:
                weather = weatherStr[19];
                weatherCodeKW50 = 12;
                break;
            case 20:
                weather = weatherStr[20];
                weatherCodeKW50 = 12;
                break;
            case 21:
                weather = weatherStr[21];
                weatherCodeKW50 = 12;
                break;
            case 22:
                weather = weatherStr[22];
                weatherCodeKW50 = 11;
                break;
            case 23:
                weather = weatherStr[23];
                weatherCodeKW50 = 11;
                break;
            case 24:
                weather = weatherStr[24];
                weatherCodeKW50 = 3;
                break;
            case 25:
                weather = weatherStr[25];
                weatherCodeKW50 = 2;
                break;
            case 26:
                weather = weatherStr[26];
                weatherCodeKW50 = 2;
                break;
            case 27:
                weather = weatherStr[27];
                weatherCodeKW50 = 2;
                break;
            case 28:
                weather = weatherStr[28];
                weatherCodeKW50 = 1;
                break;
            case 29:
                weather = weatherStr[29];
                weatherCodeKW50 = 1;
                break;
            case 30:
                weather = weatherStr[30];
                weatherCodeKW50 = 1;
                break;
            case 31:
                weather = weatherStr[31];
                weatherCodeKW50 = 1;
                break;
            case 32:
                weather = weatherStr[32];
                weatherCodeKW50 = 1;
                break;
            case 33:
                weather = weatherStr[33];
                weatherCodeKW50 = 3;
                break;
            case 34:
                weather = weatherStr[34];
                weatherCodeKW50 = 3;
                break;
            case 35:
                weather = weatherStr[35];
                weatherCodeKW50 = 5;
                break;
            case 36:
                weather = weatherStr[36];
                weatherCodeKW50 = 1;
                break;
            case 37:
                weather = weatherStr[37];
                weatherCodeKW50 = 5;
                break;
            case 38:
                weather = weatherStr[38];
                weatherCodeKW50 = 5;
                break;
            case 39:
                weather = weatherStr[39];
                weatherCodeKW50 = 5;
                break;
            case 40:
                weather = weatherStr[40];
                weatherCodeKW50 = 4;
                break;
            case 41:
                weather = weatherStr[41];
                weatherCodeKW50 = 10;
                break;
            case 42:
                weather = weatherStr[42];
                weatherCodeKW50 = 10;
                break;
            case 43:
                weather = weatherStr[43];
                weatherCodeKW50 = 10;
                break;
            case 44:
                weather = weatherStr[44];
                weatherCodeKW50 = 2;
                break;
            case 45:
                weather = weatherStr[45];
                weatherCodeKW50 = 5;
                break;
            case 46:
                weather = weatherStr[46];
                weatherCodeKW50 = 9;
                break;
            case 47:
                weather = weatherStr[47];
                weatherCodeKW50 = 5;
                break;
            // This is the only handled code outside 0 to 47. It takes the entry right after the
            // last regular one, index 48, with weatherCodeKW50 set to 0.
            case 3200:
                weather = weatherStr[48];
                weatherCodeKW50 = 0;
                break;
        }
        // Returns the field rather than a local, so an unmatched code returns whatever an earlier
        // call stored.
        return weather;
    }

    /**
     * On a fresh object this returns 0 until getWeather has mapped a code.
     */
    public int getWeatherCodeKW50() {
        return weatherCodeKW50;
    }
}
