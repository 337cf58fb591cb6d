/*
 * Drives the app's screens under Robolectric. main() builds MainActivity and clicks a bottom-bar
 * item. tab() and find() look fragments up by tags that are their full class names. pickDate()
 * sets the year, month and day wheels in the latest pop-up window and confirms the choice. Each
 * step that clicks ends with idle(), so fragment transactions and view updates have run before a
 * test reads the views.
 */
package com.king.world.linkto.sports.ui.health;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.king.world.linkto.sports.view.BottomBar;
import com.wx.wheelview.widget.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Opens the main screen and its tabs, finds fragments by tag, and picks a date in the date pop-up. */
final class Screens {
    private Screens() {
    }

    static void idle() {
        // Runs every task queued on the main looper; without it, clicks and fragment transactions
        // would not yet have taken effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen on tab `index` (0 Home, 1 Data). */
    static MainActivity main(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(index).performClick();
        idle();
        return main;
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Fragments are tagged with their class's full name. The cast returns null when no
        // fragment has that tag, and a fragment of another class under the tag throws
        // ClassCastException.
        return type.cast(fm.findFragmentByTag(type.getName()));
    }

    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        MainFragment mainFragment = find(main.getSupportFragmentManager(), MainFragment.class);
        // Tab fragments live in MainFragment's child manager, not in the activity's, so the lookup
        // goes through MainFragment first.
        return find(mainFragment.getChildFragmentManager(), type);
    }

    /** Draws the view's window, so the charts, dials and calendars paint what they hold. */
    static void draw(View view) {
        // Advances the looper by 50 ms so that posted layout work runs before the size check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        View root = view.getRootView();
        org.junit.Assert.assertTrue("laid out", root.getWidth() > 0 && view.getHeight() > 0);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        // Drawing into an off-screen bitmap runs each view's drawing code; the bitmap is then
        // discarded.
        root.draw(new android.graphics.Canvas(bitmap));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks the day `seconds` falls on in the date pop-up that is showing, and saves. */
    static void pickDate(long seconds) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        View v = popup.getContentView();
        select((WheelView) v.findViewById(R.id.year_wheelview), c.get(Calendar.YEAR));
        // Calendar months are 0-based, so one is added to match the numbers on the month wheel.
        select((WheelView) v.findViewById(R.id.month_wheelview), c.get(Calendar.MONTH) + 1);
        select((WheelView) v.findViewById(R.id.day_wheelview), c.get(Calendar.DAY_OF_MONTH));
        // Clicking btn_right confirms the picked date, and idle lets the resulting updates reach
        // the fragments.
        v.findViewById(R.id.btn_right).performClick();
        idle();
    }

    private static void select(WheelView wheel, int value) {
        // Linear search from item 0 that ends only on a match, so the wanted number must be among
        // the wheel's items.
        for (int i = 0; ; i++) {
            wheel.setSelection(i);
            if (Integer.parseInt(wheel.getSelectionItem().toString()) == value) {
                return;
            }
        }
    }
}
