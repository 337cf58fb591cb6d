// Stand-in for the codbking calendar's cell adapter (com.codbking.calendar, not served by the
// registry): makes or refills the view of one day.
package com.codbking.calendar;

import android.view.View;
import android.view.ViewGroup;

public interface CaledarAdapter {
    View getView(View convertView, ViewGroup parentView, CalendarBean bean);
}
