// Stand-in for hellocharts' ContainerScrollType (lecho.lib.hellocharts): the direction in which a
// chart keeps a drag from its scrolling parent.
package lecho.lib.hellocharts.gesture;

public enum ContainerScrollType {
    HORIZONTAL, VERTICAL
}
