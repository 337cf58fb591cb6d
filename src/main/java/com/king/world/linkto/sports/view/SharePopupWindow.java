/*
 * Builds its layout in code. A white panel holds a row of four equally wide text items and a
 * cancel row, and it is pinned to the bottom of a FrameLayout that fills the popup. The popup is
 * match-parent in both directions over a dim background. It is focusable, so it takes key input
 * such as Back while it is shown. Each item uses the caller's single click listener, and the view
 * id set on each item is what tells the items apart.
 */
package com.king.world.linkto.sports.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.king.world.linkto.sports.R;

/**
 * Full-screen popup with a bottom panel of the four ways to share a workout (iv_share1 photo,
 * iv_share2 data card, iv_share3 map screenshot, iv_share4 track) and a cancel row. The four go
 * to the caller's listener, which tells them apart by view id; cancel and a tap above the panel
 * dismiss.
 */
public class SharePopupWindow extends PopupWindow {
    /**
     * IDS and LABELS are parallel arrays: entry i pairs a view id with its label, so both must
     * keep the same length.
     */
    private static final int[] IDS = {R.id.iv_share1, R.id.iv_share2, R.id.iv_share3, R.id.iv_share4};
    private static final String[] LABELS = {"Photo", "Data", "Map", "Track"};

    public SharePopupWindow(Activity context, OnClickListener itemsOnClick) {
        super(context);
        // 16 dp of vertical padding converted to pixels: 32 px at density 2.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        final LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < IDS.length; i++) {
            TextView item = new TextView(context);
            // Without this id, the shared listener could not tell which of the four code-built
            // items was tapped.
            item.setId(IDS[i]);
            item.setText(LABELS[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, pad, 0, pad);
            item.setOnClickListener(itemsOnClick);
            // A width of 0 with weight 1 gives each of the four items a quarter of the row.
            row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        panel.addView(row);
        TextView cancel = new TextView(context);
        cancel.setText(R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, pad, 0, pad);
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        panel.addView(cancel);

        FrameLayout root = new FrameLayout(context);
        root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Children get a touch before this listener, so taps on the items and on cancel reach
        // their own click listeners. Other touches end up here and are consumed.
        root.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // getY is relative to the root, the same frame as panel.getTop(): with a 1000 px
                // root and a 300 px panel the top is 700, so a lift at y 600 dismisses and one at
                // 800 does not.
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < panel.getTop()) {
                    dismiss();
                }
                return true;
            }
        });

        setContentView(root);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // 0xb0000000 is black at alpha 0xb0 (about 69% opaque), the dim shown around the panel.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}
