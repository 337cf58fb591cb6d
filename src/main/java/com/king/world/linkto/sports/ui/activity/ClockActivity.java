/*
 * Lists the stored alarm clocks and opens ClockSettingActivity to edit one or to add a new one.
 * Each onResume reloads the list from WatchClockDao and rebuilds the adapter, so edits saved on
 * the settings screen show on return. When the table is empty, one default clock is stored first.
 * The data field is shared by the item-click handler, the add button and refreshUI, which refills
 * it in place.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.bean.Clock;
import com.king.world.linkto.sports.db.dao.WatchClockDao;
import com.king.world.linkto.sports.ui.adapter.ClockListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClockActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_add;
    private TextView tv_title;
    private WatchClockDao mWatchClockDao;
    private ListView mListView;
    private ClockListAdapter mAdapter;
    /**
     * Reloaded by initData on every resume. The same list instance is handed to ClockListAdapter,
     * so refreshUI must clear and refill it rather than replace it.
     */
    private List<Clock> data;
    private int index;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clock;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_add =findViewById(R.id.iv_add);
        iv_back=findViewById(R.id.iv_back);
        tv_title=findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.alarm_reminder));
        mListView=findViewById(R.id.listView);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        // Opens the editor for the tapped row, with the Clock sent as a Serializable "data" extra
        // and the list position as "index".
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ClockActivity.this,ClockSettingActivity.class);
                intent.putExtra("data",(Serializable) data.get(position));
                intent.putExtra("index",position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                // Allows at most five clocks. With 0 to 4 stored, the editor opens with no "data"
                // extra, so it builds a fresh clock; for example, four stored clocks give index 5.
                // With five stored, or when data is still null, only the max_clock toast shows.
                if (data!=null&&data.size()<5){
                    index=data.size()+1;
                    Intent intent=new Intent(ClockActivity.this,ClockSettingActivity.class);
                    intent.putExtra("index",index);
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.max_clock), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();

    }

    private void initData() {
        mWatchClockDao = new WatchClockDao(ClockActivity.this);
        data = mWatchClockDao.getWatchClock();
        // When the dao yields null or nothing, one clock is seeded: 8:00 on today's date, week 0,
        // circulation 1 and switched off, which the editor shows as not repeating. Month gets +1
        // because Calendar.MONTH counts from 0.
        if (data==null||data.size()<=0){
            Calendar ca = Calendar.getInstance();
            int mYear = ca.get(Calendar.YEAR);
            int mMonth = ca.get(Calendar.MONTH)+1;
            int mDay = ca.get(Calendar.DAY_OF_MONTH);

            Clock mClock = new Clock();
            mClock.setWeek(0);
            mClock.setId(1);
            mClock.setHour(8);
            mClock.setMinute(0);
            mClock.setDay(mDay);
            mClock.setMonth(mMonth);
            mClock.setYear(mYear);
            mClock.setCirculation(1);
            mClock.setTurnOn(false);
            // The seed is written to the database before it is shown, so the next resume loads it
            // instead of seeding again.
            mWatchClockDao.addWatchClock(mClock);

            data=new ArrayList<Clock>();
            data.add(mClock);
        }
        mAdapter=new ClockListAdapter(data,ClockActivity.this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * May be called from any thread. The refill is posted to the UI thread because it changes the
     * adapter's list and notifies the ListView.
     */
    public void refreshUI(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                data.clear();
                List<Clock> watchClock = mWatchClockDao.getWatchClock();
                data.addAll(watchClock);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
