// Stand-in for SlideAndDragListView's menu item (com.yydcdut.sdlv, not served by the registry):
// one button behind a slid row, made with a Builder. Rows here do not slide open, so the Builder
// keeps nothing.
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;

public class MenuItem {
    private MenuItem() {
    }

    public static class Builder {
        public Builder setWidth(int width) {
            return this;
        }

        public Builder setBackground(Drawable background) {
            return this;
        }

        public Builder setText(String text) {
            return this;
        }

        public Builder setTextColor(int textColor) {
            return this;
        }

        public Builder setTextSize(int textSize) {
            return this;
        }

        public MenuItem build() {
            return new MenuItem();
        }
    }
}
