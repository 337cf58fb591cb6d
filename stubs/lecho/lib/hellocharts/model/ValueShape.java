// Stand-in for hellocharts' ValueShape (lecho.lib.hellocharts): how a line's points are drawn.
package lecho.lib.hellocharts.model;

public enum ValueShape {
    CIRCLE, SQUARE, DIAMOND
}
