package com.valbelia.bluetooth.conn;

/**
 * Pixel formats BitmapConverter can write. The digits give the bits per channel in the order of
 * the letters; X marks an unused field.
 */
public enum ColorSpace {
    ARGB("ARGB8888"),
    RGBA("RGBA8888"),
    BGR222("BGR222"),
    BGR233("BGR233"),
    BGR323("BGR323"),
    BGR332("BGR332"),
    RGB111("RGB111"),
    RGB222("RGB222"),
    RGB233("RGB233"),
    RGB323("RGB323"),
    RGB332("RGB332"),
    RGB565("RGB565"),
    BGR565("BGR565"),
    BGRX2222("BGRX2222"),
    RGBX2222("RGBX2222"),
    RGBX4444("RGBX4444");

    private final String name;

    ColorSpace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
