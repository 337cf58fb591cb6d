// Stand-in for hellocharts' ZoomType (lecho.lib.hellocharts): the directions a chart zooms in.
package lecho.lib.hellocharts.gesture;

public enum ZoomType {
    HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
}
