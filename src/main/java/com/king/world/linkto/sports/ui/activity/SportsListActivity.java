/*
 * Lists the recorded workouts of one sport type, starting from the month of the "date" extra and
 * reaching further back one month each time the user pulls to load more. initData builds a request
 * URL from the month's first and last day and uses it as a cache key: it either reads a stored
 * SportsCache or asks LocationController for the data and stores the result. Both paths append to
 * the shared list and end in showData, which rebuilds the adapter. Tapping a row fetches that
 * workout's detail in the same cache-or-network way and opens TrackDetailsActivity with it.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.library.interfaces.JsonUtil;
import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.bean.SportsCache;
import com.king.world.linkto.sports.bean.SportsDetailsData;
import com.king.world.linkto.sports.bean.SportsJsonData;
import com.king.world.linkto.sports.controller.LocationController;
import com.king.world.linkto.sports.controller.SportsCacheController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.adapter.SportsListAdapter;
import com.king.world.linkto.sports.utils.DateTool;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @describe 运动类型列表
 */
public class SportsListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llyt_no_data;
    private ListView listView;
    private SportsListAdapter adapter;
    /**
     * Holds every month loaded so far; each initData call appends to it, and row click positions
     * index straight into it.
     */
    private List<SportsJsonData> list = new ArrayList();
    private ImageView iv_back;
    private TextView tv_title;
    private Button btn_save;
    /**
     * Month currently requested, with month in 1..12; loadMore steps both back together.
     */
    private int year, month;
    private Date mDate;
    private RefreshLayout mRefreshLayout;
    private int type;//sd运动类型
    private int sportsType;//全部运动的类型
    private MaterialDialog mMaterialDialog;
    /**
     * Sent as the lastTime query parameter and therefore also part of every list cache key.
     */
    private String lastTime = "0";
    /**
     * Set once the first extra month is requested; from then on showData scrolls to the last row.
     */
    private boolean hasMore;
    /**
     * Counts months stepped back from the starting month; loadMore stops at 6, so at most seven
     * months are ever requested.
     */
    private int loadMoreNum = 0;
    /**
     * Shared by list and detail requests, so it holds whichever URL was built last.
     */
    private String url = "";
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        llyt_no_data = (LinearLayout) findViewById(R.id.llyt_no_data);
        listView = (ListView) findViewById(R.id.listView);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.run));
        btn_save = (Button) findViewById(R.id.btn_right);
        iv_back.setVisibility(View.VISIBLE);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-down refresh is off; only the load-more footer at the bottom triggers loading.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });
        iv_back.setOnClickListener(this);
        // The "date" extra must be a Date. Formatting with "M" gives an unpadded month, so a date
        // in March yields month 3 and its year.
        mDate = (Date) getIntent().getSerializableExtra("date");
        year = Integer.parseInt(DateTool.DateToStr(mDate, "yyyy"));
        month = Integer.parseInt(DateTool.DateToStr(mDate, "M"));
        initData(year, month);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("wl", "-----wId--1111111----");
                // The detail request uses the type read by the most recent initData call.
                String wId = list.get(position).getwId();
                getSportsTrackDetails(wId, type);
                LogUtil.i("wl", "-----wId------" + wId);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sports_list;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void loadMore() {
        // Once six months have been added, further pulls only close the footer. Starting at month
        // 1, one step gives month 12 of the previous year.
        if (loadMoreNum<6) {
            hasMore=true;
            ++loadMoreNum;
            if (month == 1) {
                year--;
                month = 12;
            }else{
                --month;
            }
            initData(year,month);
        }else {
            mRefreshLayout.finishLoadmore();
        }
    }

    public void initData(int year, int month) {
        // Re-read on every call, with 1 when the extra is missing. Codes not in the switch keep
        // the title set in onViewCreated.
        type = getIntent().getIntExtra("type", 1);
        switch (type) {
            case 8:
            case 15:
                tv_title.setText(getString(R.string.walk));
                break;
            case 9:
            case 16:
                tv_title.setText(getString(R.string.run));
                break;
            case 12:
                tv_title.setText(getString(R.string.cycling));
                break;
            case 13:
                tv_title.setText(getString(R.string.climb));
                break;
            case 14:
                tv_title.setText(getString(R.string.swim));
                break;
            case 17:
                tv_title.setText(getString(R.string.indoor_riding));
                break;
            case 18:
                tv_title.setText(getString(R.string.indoor_running));
                break;
            case 20:
                tv_title.setText(getString(R.string.yoga));
                break;
            case 21:
                tv_title.setText(getString(R.string.free_training));
                break;
            case 22:
                tv_title.setText(getString(R.string.indoor_walk));
                break;
        }
        LocationController controller = new LocationController();
        String startTime = DateTool.DateToStr(DateTool.getSupportBeginDayofMonth(year, month), "yyyy-MM-dd");
        String endTime = DateTool.DateToStr(DateTool.getSupportEndDayofMonth(year, month), "yyyy-MM-dd");
        SportsCacheController cacheController = new SportsCacheController();
        // The whole URL, including device MAC and watch type, is the cache key, so changing any
        // parameter misses existing entries.
        url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().commonTrackTotal + "?startTime=" + startTime + "&endTime=" + endTime + "&lastTime=" + lastTime + "&model=" + type + "&watchMac=" + SharedPreferencesUtils.getDeviceMacAddress() + "&watchType=" + WatchType.getWatchType(this);
        // Captured in a final local because the url field can be overwritten by a detail or
        // next-month request before this callback runs.
        final String requestUrl = url;
        // On a cache hit no request is made, and the fewer-than-ten check below is not applied.
        SportsCache sportsCache = cacheController.querySportsCache(this, url);
        if (sportsCache != null) {
            List<SportsJsonData> mList = JsonUtil.toList(JsonUtil.toJsonArray(sportsCache.getData()), SportsJsonData.class);
            if (mList != null && mList.size() > 0) {
                list.addAll(mList);
            }
            showData();
        } else {
            controller.getTotalTrackByMac(startTime, endTime, lastTime, String.valueOf(type), SharedPreferencesUtils.getDeviceMacAddress(), WatchType.getWatchType(this), new LocationController.LocationCallbackListener() {
                @Override
                public void onSuccess(Object result) {
                    List<SportsJsonData> mList = (List<SportsJsonData>) result;
                    if (mList != null && mList.size() > 0) {
                        list.addAll(mList);
                    }
                    // This checks the accumulated list, while the cache entry stores only this
                    // month's rows under this month's URL, so a later hit restores just that
                    // month.
                    if (list != null && list.size() > 0) {
                        SportsCacheController sportsCacheController = new SportsCacheController();
                        SportsCache sportsCache = new SportsCache();
                        sportsCache.setUrl(requestUrl);
                        sportsCache.setData(JsonUtil.toJsonArray(mList).toString());
                        sportsCache.setStartTime(new Date());
                        sportsCacheController.addSportsCache(SportsListActivity.this, sportsCache);
                        // Fewer than ten rows in total steps back another month before showing.
                        // This chains through callbacks until ten rows exist or six extra months
                        // are used; for example, a month with 4 rows requests the previous month.
                        if (list.size() < 10) {
                            loadMore();
                        }
                        showData();
                    } else {//没有数据显示无数据页面
                        llyt_no_data.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        mRefreshLayout.finishLoadmore();
                    }
                }

                @Override
                public void onFail(String msg) {
                    // Any failure switches to the empty view and closes the footer, whatever rows
                    // the list already holds.
                    llyt_no_data.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    mRefreshLayout.finishLoadmore();
                }
            });
        }
    }

    private void showData() {
        // A new adapter over the full list replaces the old one on each call. When older months
        // are being added, the view jumps to the last row, where the appended entries begin.
        if (list.size() > 0) {
            adapter = new SportsListAdapter(list, type, this);
            listView.setAdapter(adapter);
            if (hasMore) {
                listView.setSelection(list.size() - 1);
            }
            llyt_no_data.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            llyt_no_data.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // Runs on every path so the load-more footer never stays spinning.
        mRefreshLayout.finishLoadmore();
    }

    private void getSportsTrackDetails(String wid, final int sportstype) {
        // Shows a loading dialog that touches outside it cannot dismiss. Every path that reaches a
        // result dismisses it.
        mMaterialDialog = new MaterialDialog(this);
        View viewLoading = LayoutInflater.from(this).inflate(R.layout.progressbar_item, null);
        mMaterialDialog.setCanceledOnTouchOutside(false);
        mMaterialDialog.setView(viewLoading).show();
        // Detail lookups are keyed by wId plus device MAC and watch type.
        url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().commonTrackDetail + "?wId=" + wid + "&watchMac=" + SharedPreferencesUtils.getDeviceMacAddress() + "&watchType=" + WatchType.getWatchType(this);
        final String detailUrl = url;
        LocationController controller = new LocationController();
        SportsCacheController cacheController = new SportsCacheController();
        SportsCache sportsCache = cacheController.querySportsCache(this, url);
        if (sportsCache != null) {
            // A cache hit parses the stored JSON object directly; if parsing yields null, the
            // dialog closes and nothing opens.
            SportsDetailsData data = JsonUtil.toModel(JsonUtil.toJsonObject(sportsCache.getData()), SportsDetailsData.class);
            if (mMaterialDialog != null) {
                mMaterialDialog.dismiss();
            }
            if (data != null) {
                Intent intent = new Intent(this, TrackDetailsActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("sportsType", sportstype);
                startActivity(intent);
            }
        } else {
            controller.getSportsTrackDetailsByMac(wid, SharedPreferencesUtils.getDeviceMacAddress(), WatchType.getWatchType(this), new LocationController.LocationCallbackListener() {
                @Override
                public void onSuccess(Object result) {
                    // The request can finish after the screen is gone; returning early avoids
                    // touching its views or starting an activity.
                    if (isDestroyed()) {
                        return;
                    }
                    if (mMaterialDialog != null) {
                        mMaterialDialog.dismiss();
                    }
                    SportsDetailsData data = (SportsDetailsData) result;
                    if (data != null) {
                        SportsCacheController sportsCacheController = new SportsCacheController();
                        SportsCache sportsCache = new SportsCache();
                        sportsCache.setUrl(detailUrl);
                        // Stores the detail as a JSON object string, the same form the cache-hit
                        // path parses back.
                        sportsCache.setData(JsonUtil.toJsonObject(data).toString());
                        sportsCache.setStartTime(new Date());
                        sportsCacheController.addSportsCache(SportsListActivity.this, sportsCache);
                        Intent intent = new Intent(SportsListActivity.this, TrackDetailsActivity.class);
                        intent.putExtra("data", data);
                        intent.putExtra("sportsType", sportstype);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFail(String msg) {
                    if (isDestroyed()) {
                        return;
                    }
                    if (mMaterialDialog != null) {
                        mMaterialDialog.dismiss();
                    }
                    // The application context keeps the toast independent of this activity's
                    // lifetime.
                    Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
