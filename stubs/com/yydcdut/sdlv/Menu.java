// Stand-in for SlideAndDragListView's menu (com.yydcdut.sdlv, not served by the registry): the
// items shown behind a row of the given view type when it is slid open.
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {
    private final boolean wannaOver;
    private final int viewType;
    private final List<MenuItem> items = new ArrayList<>();

    public Menu(boolean wannaOver, int viewType) {
        this.wannaOver = wannaOver;
        this.viewType = viewType;
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    public List<MenuItem> getItems() {
        return items;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isWannaOver() {
        return wannaOver;
    }
}
