// Stand-in for SlideAndDragListView's menu (com.yydcdut.sdlv, not served by the registry): the
// items behind a row of the given view type. Rows here do not slide open, so nothing is kept.
package com.yydcdut.sdlv;

public class Menu {
    public Menu(boolean wannaOver, int viewType) {
    }

    public void addItem(MenuItem item) {
    }
}
