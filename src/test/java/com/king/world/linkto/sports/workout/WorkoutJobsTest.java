/*
 * Robolectric tests that sign a user in, upload workouts as a watch sync would, then drive the
 * main screen's Home, Sports and Data tabs, the sport list and the workout detail, checking what
 * they show and which server requests they make. Helpers build workouts at fixed local times
 * (today at an hour, or another day of this month), find tab fragments by their class-name tags,
 * and wait through until() for list contents, started activities or callback results. requests()
 * counts the current user's calls in the server log, so tests can tell a cache hit from a fetch.
 * Every MainActivity opened through main() is recorded and torn down after each test.
 */
package com.king.world.linkto.sports.workout;

import static com.king.world.linkto.sports.workout.Workouts.signedIn;
import static com.king.world.linkto.sports.workout.Workouts.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.bean.SportsDetailsData;
import com.king.world.linkto.sports.bean.Weather;
import com.king.world.linkto.sports.controller.LocationController;
import com.king.world.linkto.sports.controller.SportsCacheController;
import com.king.world.linkto.sports.prefs.SharedPreferencesSportsDataSort;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.SportsListActivity;
import com.king.world.linkto.sports.ui.activity.SportsTypeSortActivity;
import com.king.world.linkto.sports.ui.activity.TrackDetailsActivity;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.ui.fragment.DataFragment;
import com.king.world.linkto.sports.ui.fragment.HomeFragment;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.king.world.linkto.sports.ui.fragment.SportsFragment;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.view.BottomBar;
import com.king.world.linkto.sports.watch.kw50.OneCityGeocoder;
import com.king.world.linkto.sports.web.WebApiTest;
import com.wx.wheelview.widget.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lecho.lib.hellocharts.view.LineChartView;

/** B02-B04, B08, B12, B13 and F03 against the server stand-in, with workouts uploaded first as a watch sync would. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutJobsTest {

    /**
     * Three latitude/longitude points used as the route of every uploaded workout; b13 looks for
     * this route drawn on the map.
     */
    private static final double[][] ROUTE = {{39.90, 116.40}, {39.91, 116.41}, {39.92, 116.40}};

    /** Today at the hour, in epoch seconds. */
    private static long today(int hour) {
        // Example: hour 7 gives today at 07:00:00 local time; the leftover milliseconds of now are
        // dropped by the division by 1000.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Another day of this month (the 1st, or the 2nd when today is the 1st), 09:00, in epoch seconds. */
    private static long otherDay() {
        Calendar c = Calendar.getInstance();
        // Picking the 1st, or the 2nd when today is the 1st, keeps the day different from today
        // yet in the same month, so month-based screens still see it while day-based ones do not.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static JSONObject run(long start, int distance) throws Exception {
        // Type 9 is what b04 expects as the detail's sportsType and what b12 opens its list with.
        // The figures are traced in b13: 1830 s shows as 00:30:30, 330 s as 5'30'' /km, 2.5 × 3.6
        // as 9.00 km/h, 123456 as 123.5 kcal, and the distance 523456 as 5.23 km. The zero
        // heart-rate reading tests that max/min skip it.
        return Workouts.workout(9, start, 1830, distance, 123456, 330, 2.5, ROUTE, new int[]{70, 0, 71, 73}, new int[]{40, 55, 48});
    }

    private static JSONObject walk(long start, int distance) throws Exception {
        // Type 8; b04 traces its figures: distance 123456 shows as 1.23km and 45600 as 45.6kcal.
        return Workouts.workout(8, start, 1200, distance, 45600, 600, 1.4, ROUTE, new int[]{90, 95}, new int[]{});
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Controllers of every MainActivity built by main(), so tearDown can end each one's lifecycle.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private MainActivity main() {
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist when this returns.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        return c.get();
    }

    /** Screens left open would still hear the EventBus in later tests. */
    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private static Fragment tab(MainActivity main, Class<? extends Fragment> type) {
        // Both fragments are looked up by a tag equal to their class name; a tab that is not added
        // gives null, and the cast or the next call fails the test.
        MainFragment mf = (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        return mf.getChildFragmentManager().findFragmentByTag(type.getName());
    }

    private static SportsFragment sports(MainActivity main) {
        // The sports list fragment sits one level deeper, inside the Home tab's child fragment
        // manager.
        return (SportsFragment) tab(main, HomeFragment.class).getChildFragmentManager().findFragmentByTag(SportsFragment.class.getName());
    }

    /** The rows a list shows, as their views, once it shows n of them. */
    private static List<View> rows(ListView list, int n) throws InterruptedException {
        // The wait holds until the adapter exists, has exactly n rows and the list is visible; an
        // earlier or larger count keeps waiting.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == n && list.getVisibility() == View.VISIBLE ? true : null);
        List<View> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // Each row is built fresh from the adapter with no recycled view, so the returned views
        // are not the ones attached to the list.
        for (int i = 0; i < n; i++) out.add(a.getView(i, null, list));
        return out;
    }

    /** The next activity of that class the activity starts (the main screen also starts others at its start). */
    private static Intent started(Activity activity, Class<? extends Activity> type) throws InterruptedException {
        return until(() -> {
            // Started intents are drained in order; ones for other classes are consumed and
            // dropped, so a later call cannot find them again.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
            }
            return null;
        });
    }

    /** This user's requests to the path, from the stand-in's log. */
    private static int requests(String path) {
        String log = WebApiTest.serverLog();
        int n = 0;
        // The trailing comma after the id stops a user id such as 1 from also matching 12 or 15.
        for (String line : log.split("\n")) if (line.contains(path + "?") && line.contains("\"userId\":" + SharedPreferencesUtils.getUserId() + ",")) n++;
        return n;
    }

    private static Weather weatherToday(String city, String code) throws InterruptedException {
        AtomicReference<Object> got = new AtomicReference<>();
        // The callback keeps either the result list or the failure message; if the failure string
        // arrives, the cast below throws and the test fails.
        new LocationController().getWeatherByDay(DateTool.DateToStr(new Date(), "yyyy-MM-dd"), city, code, new LocationController.LocationCallbackListener() {
            @Override
            public void onSuccess(Object o) {
                got.set(o);
            }

            @Override
            public void onFail(String s) {
                got.set(s);
            }
        });
        return ((List<Weather>) until(got::get)).get(0);
    }

    private static LocationManager locationManager() {
        // Coarse-location permission and an enabled network provider let the app's location
        // request reach the shadow LocationManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return lm;
    }

    private static Location at(double lat, double lng) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    @Test
    @Config(shadows = OneCityGeocoder.class)
    public void b02_homeShowsTheWeatherOfThePhonesCityAndTogglesTheUnit() throws Exception {
        signedIn("b02@example.com");
        // A last known fix is in place before the main screen opens, so the Home tab can use it at
        // once.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(22.54, 114.06));
        OneCityGeocoder.city = "Shenzhen";
        OneCityGeocoder.countryCode = "CN";
        View home = tab(main(), HomeFragment.class).getView();
        // The expected figures come from the same weather lookup the Home tab makes for today, so
        // the test compares formats, not fixed values.
        until(() -> text(home, R.id.tv_temperature).isEmpty() ? null : true);
        Weather w = weatherToday("Shenzhen", "CN");
        assertEquals("Shenzhen", text(home, R.id.tv_city));
        assertTrue(home.findViewById(R.id.tv_city).isShown() && home.findViewById(R.id.iv_location).isShown());
        assertEquals(w.getcHigh() + "℃ / " + w.getcLow() + "℃", text(home, R.id.tv_temperature));
        assertEquals(w.getWeather(home.getContext()), text(home, R.id.tv_weather));
        // A tap on the temperature switches from the Celsius pair to the Fahrenheit pair of the
        // same Weather.
        home.findViewById(R.id.tv_temperature).performClick();
        assertEquals(w.getfHigh() + "℉ / " + w.getfLow() + "℉", text(home, R.id.tv_temperature));
    }

    @Test
    @Config(shadows = OneCityGeocoder.class)
    public void b02_withNoLastFixTheLocationClientWaitsForTheFirstFix() throws Exception {
        signedIn("b02.amap@example.com");
        LocationManager lm = locationManager();
        OneCityGeocoder.city = "London";
        OneCityGeocoder.countryCode = "GB";
        View home = tab(main(), HomeFragment.class).getView();
        // With no last fix, running all queued main-thread work still leaves the temperature
        // empty; only the simulated fix below fills it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(home, R.id.tv_temperature));
        shadowOf(lm).simulateLocation(at(51.5, -0.12));
        until(() -> text(home, R.id.tv_temperature).isEmpty() ? null : true);
        Weather w = weatherToday("London", "GB");
        assertEquals("London", text(home, R.id.tv_city));
        assertEquals(w.getcHigh() + "℃ / " + w.getcLow() + "℃", text(home, R.id.tv_temperature));
    }

    @Test
    public void b03_homeCountsTheDaysWithWorkouts() throws Exception {
        signedIn("b03@example.com");
        Workouts.upload(run(today(7), 300000));
        Workouts.upload(walk(today(8), 100000));
        // Two workouts today and one on another day give two distinct days, which is the count the
        // Home tab must show.
        Workouts.upload(run(otherDay(), 200000));
        View home = tab(main(), HomeFragment.class).getView();
        until(() -> text(home, R.id.tv_days_num).equals("2") ? true : null);
    }

    @Test
    public void b04_sportsTabListsTheDaysWorkoutsPicksADayAndOpensARow() throws Exception {
        signedIn("b04@example.com");
        Workouts.upload(run(today(7), 523456));
        Workouts.upload(walk(today(8), 123456));
        Workouts.upload(run(otherDay(), 200000));
        MainActivity main = main();
        View page = sports(main).getView();
        List<View> day = rows(page.findViewById(R.id.listView), 2);
        List<String> seen = new ArrayList<>();
        // Each row is reduced to "type distance calorie" so the check does not depend on which
        // order the two rows come in.
        for (View row : day) seen.add(text(row, R.id.tv_sports_type) + " " + text(row, R.id.tv_distance) + " " + text(row, R.id.tv_calorie));
        assertTrue(seen.toString(), seen.contains(main.getString(R.string.run) + " 5.23km 123.5kcal"));
        assertTrue(seen.toString(), seen.contains(main.getString(R.string.walk) + " 1.23km 45.6kcal"));
        assertEquals(main.getString(R.string.today), text(page, R.id.tv_date));

        // a row opens its detail with the server's figures for that workout
        ListView list = page.findViewById(R.id.listView);
        // The run row's index is taken from the first row's type, since the order of the two rows
        // is not fixed.
        int runRow = seen.get(0).startsWith(main.getString(R.string.run)) ? 0 : 1;
        list.performItemClick(day.get(runRow), runRow, runRow);
        Intent detail = started(main, TrackDetailsActivity.class);
        assertEquals(TrackDetailsActivity.class.getName(), detail.getComponent().getClassName());
        SportsDetailsData data = (SportsDetailsData) detail.getSerializableExtra("data");
        assertEquals(523456, data.getDistance());
        assertEquals(9, detail.getIntExtra("sportsType", 0));

        // the date picker shows another day
        page.findViewById(R.id.llyt_choose_date).performClick();
        // The date picker is a popup window, so it is read from the application's latest popup.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(otherDay() * 1000);
        ((WheelView) picker.getContentView().findViewById(R.id.day_wheelview)).setSelection(other.get(Calendar.DAY_OF_MONTH) - 1);
        picker.getContentView().findViewById(R.id.btn_right).performClick();
        // Only the other day's run is left: 200000 shows as 2.00km.
        View row = rows(list, 1).get(0);
        assertEquals("2.00km", text(row, R.id.tv_distance));
        // the list's heading holds for any day, not "Today"
        assertNotEquals(main.getString(R.string.today), text(row, R.id.tv_top));
        assertEquals(DateTool.DateToStr(other.getTime(), "yyyy-MM-dd"), text(page, R.id.tv_date));
    }

    @Test
    public void b08_dataTabShowsTheLatestWorkoutPerSportAndKeepsTheChosenOrder() throws Exception {
        signedIn("b08@example.com");
        // The older run goes up first, so the run card must show today's later run (5.23) as the
        // latest of its sport.
        Workouts.upload(run(otherDay(), 200000));
        Workouts.upload(run(today(7), 523456));
        Workouts.upload(walk(today(8), 123456));
        MainActivity main = main();
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(1).performClick();
        DataFragment data = (DataFragment) tab(main, DataFragment.class);
        ViewGroup cards = data.getView().findViewById(R.id.llyt_sports_content);
        // watch type 14: walk, indoor walk, run, indoor run, cycling, climb, swim
        assertEquals(7, cards.getChildCount());
        View walkCard = cards.getChildAt(0), runCard = cards.getChildAt(2);
        assertEquals(main.getString(R.string.run), text(runCard, R.id.tv_sports_type));
        until(() -> text(runCard, R.id.tv_sports_distance).equals("5.23") ? true : null);
        // A card of today shows the today string, a comma and the 07:00 start time.
        assertEquals(main.getString(R.string.today) + "," + DateTool.DateToStr(new Date(today(7) * 1000), "HH:mm"), text(runCard, R.id.tv_sports_date));
        assertEquals("1.23", text(walkCard, R.id.tv_sports_distance));
        assertEquals(main.getString(R.string.no_data), text(cards.getChildAt(4), R.id.tv_sports_date));

        // the sort screen: run is long-pressed and dragged to the top; back saves the order and the cards follow it
        data.getView().findViewById(R.id.iv_change_list).performClick();
        Intent sortIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SportsTypeSortActivity sort = Robolectric.buildActivity(SportsTypeSortActivity.class, sortIntent).setup().get();
        ListView sortList = sort.findViewById(R.id.listView);
        // Row 2 (run) is long-pressed, then a move and release one pixel below the first row's top
        // drop it into first place.
        sortList.getOnItemLongClickListener().onItemLongClick(sortList, sortList.getChildAt(2), 2, 2);
        int topY = sortList.getChildAt(0).getTop() + 1;
        long t = SystemClock.uptimeMillis();
        sortList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, topY, 0));
        sortList.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, topY, 0));
        assertEquals(main.getString(R.string.run), ((java.util.Map<?, ?>) sortList.getAdapter().getItem(0)).get("name"));
        sort.findViewById(R.id.iv_back).performClick();
        assertTrue(sort.isFinishing());
        // The sort screen's result is handed to the main activity by hand, since Robolectric does
        // not deliver results between separately built activities.
        shadowOf(main).receiveResult(sortIntent, Activity.RESULT_OK, shadowOf(sort).getResultIntent());
        // The saved order string is the one read back by the Data tab when it rebuilds its cards.
        assertEquals("6,9,24,19,7,8,21", SharedPreferencesSportsDataSort.getSportsSort());
        View first = cards.getChildAt(0);
        assertEquals(main.getString(R.string.run), text(first, R.id.tv_sports_type));
        // The card views are rebuilt in the new order, so the first card is looked up again rather
        // than reusing runCard.
        until(() -> text(cards.getChildAt(0), R.id.tv_sports_distance).equals("5.23") ? true : null);
    }

    @Test
    public void b12_sportListLoadsEarlierMonthsAndOpensAWorkout() throws Exception {
        signedIn("b12@example.com");
        Calendar twoMonthsAgo = Calendar.getInstance();
        twoMonthsAgo.add(Calendar.MONTH, -2);
        // A run two months back is the one the list can only reach by going back month by month.
        Workouts.upload(run(twoMonthsAgo.getTimeInMillis() / 1000, 800000));
        Workouts.upload(run(today(7), 523456));
        Workouts.upload(walk(today(8), 123456));
        // The list is opened for type 9 from today, so today's walk is left out and two runs
        // remain.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SportsListActivity.class).putExtra("type", 9).putExtra("date", new Date());
        SportsListActivity list = Robolectric.buildActivity(SportsListActivity.class, open).setup().get();
        assertEquals(list.getString(R.string.run), text(list.getWindow().getDecorView(), R.id.tv_title));
        // under ten workouts in this month: it goes back month by month and finds the older run
        List<View> shown = rows(list.findViewById(R.id.listView), 2);
        assertEquals("5.23", text(shown.get(0), R.id.tv_distance));
        assertEquals("8.00", text(shown.get(1), R.id.tv_distance));
        assertEquals("00:30:30", text(shown.get(1), R.id.tv_times));
        // Rows from earlier months show their year and month, here the month of the older run.
        assertEquals(DateTool.DateToStr(twoMonthsAgo.getTime(), "yyyy-MM"), text(shown.get(1), R.id.tv_date));

        ((ListView) list.findViewById(R.id.listView)).performItemClick(shown.get(1), 1, 1);
        Intent detail = started(list, TrackDetailsActivity.class);
        assertEquals(800000, ((SportsDetailsData) detail.getSerializableExtra("data")).getDistance());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b13_detailShowsTheFiguresChartsAndRouteOfTheWorkout() throws Exception {
        // Only one workout is uploaded, so the Sports tab list has exactly one row to open.
        signedIn("b13@example.com");
        Workouts.upload(run(today(7), 523456));
        MainActivity main = main();
        View page = sports(main).getView();
        ListView list = page.findViewById(R.id.listView);
        list.performItemClick(rows(list, 1).get(0), 0, 0);
        TrackDetailsActivity detail = Robolectric.buildActivity(TrackDetailsActivity.class, started(main, TrackDetailsActivity.class)).setup().get();
        View v = detail.getWindow().getDecorView();
        assertEquals("5.23", text(v, R.id.tv_distance));
        assertEquals("00:30:30", text(v, R.id.tv_times));
        assertEquals("5'30'' /km", text(v, R.id.tv_speed));
        assertEquals("9.00 km/h", text(v, R.id.tv_average_speed));
        assertEquals("123.5 kcal", text(v, R.id.tv_calorie));
        assertEquals(detail.getString(R.string.run), text(v, R.id.tv_sports_type));
        // heart rate: the zero reading is left out of max/min, the server's average; altitude 40..55
        assertEquals("73bpm", text(v, R.id.tv_high));
        assertEquals("70bpm", text(v, R.id.tv_low));
        assertEquals("53bpm", text(v, R.id.tv_average));
        assertEquals("15 m", text(v, R.id.tv_alt));
        assertEquals("4321", text(v, R.id.tv_steps));
        LineChartView alt = v.findViewById(R.id.chart_alt);
        // The altitude chart's viewport is pinned to the readings' range, 40 at the bottom and 55
        // at the top.
        assertEquals(55f, alt.getMaximumViewport().top, 0f);
        assertEquals(40f, alt.getMaximumViewport().bottom, 0f);

        // the route is drawn on the map in the run's colour
        MapView map = v.findViewById(R.id.map);
        // The map gets a 400 × 600 size by hand so its screenshot has pixels to draw the route
        // into; native graphics mode lets getPixel read real colours.
        map.layout(0, 0, 400, 600);
        AtomicReference<Bitmap> shot = new AtomicReference<>();
        map.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                shot.set(bitmap);
            }
        });
        Bitmap b = until(shot::get);
        int route = 0;
        // Only exact matches of the route colour are counted; over 100 such pixels means a line
        // was drawn, not a stray dot.
        for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == 0xFF61EB9E) route++;
        assertTrue("route pixels " + route, route > 100);
    }

    @Test
    public void f03_sportsAnswersAreCachedAndTheCacheIsReadFirst() throws Exception {
        signedIn("f03@example.com");
        Workouts.upload(run(today(7), 523456));
        MainActivity main = main();
        SportsFragment sports = sports(main);
        ListView list = sports.getView().findViewById(R.id.listView);
        rows(list, 1);
        // miss: the day came from the server and is now cached under its day key
        String dayKey = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().watchTrackByDay + "?date=" + DateTool.DateToStr(new Date(), "yyyy-MM-dd");
        // The cache write may land after the list shows, so the lookup is retried until it finds
        // an entry.
        assertTrue(until(() -> new SportsCacheController().querySportsCache(main, dayKey)).getData().contains("523456"));
        int dayRequests = requests("/v2/data/watch-track-by-day-mac");

        // hit: a reload reads the cache, so a workout uploaded since does not show and no request is made
        Workouts.upload(walk(today(8), 123456));
        // (sent to this screen alone: screens of earlier test classes still hear the EventBus)
        sports.onMainEvent(new MainEvent(8));
        // Running the main looper's queue lets the cache reload finish before the count is read;
        // it must still be one row and no new day request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(dayRequests, requests("/v2/data/watch-track-by-day-mac"));
        // the server reload (MainEvent 5) sees it
        sports.onMainEvent(new MainEvent(5));
        rows(list, 2);

        // the detail: first tap asks the server, the second is answered from the cache
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        started(main, TrackDetailsActivity.class);
        // Exactly one detail request after the first tap shows the detail was fetched, not read
        // from cache.
        int detailRequests = requests("/v2/data/common-track-detail");
        assertEquals(1, detailRequests);
        // Without this pause the second tap could arrive before the cache holds the detail and
        // would make a second request.
        Thread.sleep(300); // the cache write runs on its own thread
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        started(main, TrackDetailsActivity.class);
        assertEquals(detailRequests, requests("/v2/data/common-track-detail"));
    }

    /**
     * An upward drag from y 900 to y 100 on the refresh layout, the gesture that loads the next,
     * older month.
     */
    private static void pushUp(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void f03_aSecondVisitOfASportListReadsEachMonthFromTheCacheOnce() throws Exception {
        signedIn("f03.list@example.com");
        Calendar twoMonthsAgo = Calendar.getInstance();
        twoMonthsAgo.add(Calendar.MONTH, -2);
        Workouts.upload(run(twoMonthsAgo.getTimeInMillis() / 1000, 800000));
        Workouts.upload(run(today(7), 523456));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SportsListActivity.class).putExtra("type", 9).putExtra("date", new Date());
        rows(Robolectric.buildActivity(SportsListActivity.class, open).setup().get().findViewById(R.id.listView), 2);
        // with under ten rows it goes back six months: seven requests in all
        until(() -> requests("/v2/data/common-track-total") == 7 ? true : null);
        Thread.sleep(500); // the cache writes run on their own threads

        // again: this month from the cache, then each pull-up loads the month before it from the cache
        SportsListActivity again = Robolectric.buildActivity(SportsListActivity.class, open).setup().get();
        ListView list = again.findViewById(R.id.listView);
        // The second visit first shows only this month's run from the cache.
        assertEquals("5.23", text(rows(list, 1).get(0), R.id.tv_distance));
        pushUp(again.findViewById(R.id.refreshLayout));
        shadowOf(Looper.getMainLooper()).idle();
        // Two pull-ups go back two months, reaching the older run; the request count must stay at
        // seven, so every month came from the cache.
        pushUp(again.findViewById(R.id.refreshLayout));
        shadowOf(Looper.getMainLooper()).idle();
        List<View> shown = rows(list, 2);
        assertEquals("5.23", text(shown.get(0), R.id.tv_distance));
        assertEquals("8.00", text(shown.get(1), R.id.tv_distance));
        assertEquals(7, requests("/v2/data/common-track-total"));
    }
}
