/*
 * Lets the user pick a KCT watch from a live Bluetooth scan and bind it. initEventAndData finishes
 * the screen when Bluetooth is missing or off; otherwise it initialises KCTBluetoothManager and
 * registers mConnectListener. onResume starts the scan and onPause stops it. Scan hits reach
 * mDevices on the main thread, one per address, and DeviceAdapter draws that list. A tap stops the
 * scan, saves the watch's address and name, connects it and calls bindAndOpenMain.
 */
package com.king.world.linkto.sports.libs.kct;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.TitleBarActivity;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.callback.IConnectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Manual binding of a KCT watch: lists the watches KCTBluetoothManager finds while the screen is
 * shown; picking one stores its address and name, connects it, binds it to the account and opens
 * the main screen, as the QR code path of MyCaptrueActivity does.
 */
public class DeviceScanActivity extends TitleBarActivity {

    /**
     * Backs both DeviceAdapter and the row clicks, and keeps the watches in the order they were
     * first found.
     */
    private final List<BluetoothLeDevice> mDevices = new ArrayList<>();
    private DeviceAdapter mAdapter;
    private ProgressBar pb_scan;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kct_device_scan;
    }

    @Override
    protected CharSequence getTitleText() {
        return getText(R.string.add_device);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        pb_scan = (ProgressBar) findViewById(R.id.pb_scan);
        ListView lv_device = (ListView) findViewById(R.id.lv_device);
        mAdapter = new DeviceAdapter();
        lv_device.setAdapter(mAdapter);
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bind(mDevices.get(position));
            }
        });
    }

    @Override
    protected void initEventAndData() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter gets null here. In either case the screen shows a
        // short hint and finishes before any listener is registered or any scan is started.
        if (adapter == null || !adapter.isEnabled()) {
            Toast.makeText(this, R.string.pls_switch_bt_on, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Other watch families reach this screen from MyCaptrueActivity too, without initKCT().
        KCTBluetoothManager.getInstance().init(this);
        KCTBluetoothManager.getInstance().registerListener(mConnectListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the scan when the screen is already closing, as it is after the Bluetooth check in
        // initEventAndData has finished it.
        if (!isFinishing()) {
            KCTBluetoothManager.getInstance().scanDevice(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the scan whenever the screen leaves the front, so it does not keep running in the
        // background; onResume starts it again.
        KCTBluetoothManager.getInstance().scanDevice(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KCTBluetoothManager.getInstance().unregisterListener(mConnectListener);
    }

    private void bind(BluetoothLeDevice watch) {
        // The scan stops before connecting, and the progress bar is hidden because the search is
        // over.
        KCTBluetoothManager.getInstance().scanDevice(false);
        pb_scan.setVisibility(View.GONE);
        // The address is stored in upper case, so "c0:11:22:33:44:55" becomes "C0:11:22:33:44:55".
        SharedPreferencesUtils.setDeviceMacAddress(watch.getAddress().toUpperCase());
        SharedPreferencesUtils.setDeviceName(watch.getName());
        KCTBluetoothManager.getInstance().connect(watch.getDevice(), watch.getDeviceType());
        // The fully qualified name picks the ui.activity class of the same simple name, and its
        // static bindAndOpenMain is called with this activity.
        com.king.world.linkto.sports.ui.activity.DeviceScanActivity.bindAndOpenMain(this);
    }

    // Scan hits arrive on the link's thread; the list changes on the main thread, once per watch.
    private final IConnectListener mConnectListener = new IConnectListener() {
        @Override
        public void onScanDevice(final BluetoothLeDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Addresses are compared one by one, so a repeat hit from a watch already
                    // listed returns early. With n watches listed, each hit costs up to n
                    // comparisons.
                    for (BluetoothLeDevice d : mDevices) {
                        if (d.getAddress().equals(device.getAddress())) {
                            return;
                        }
                    }
                    mDevices.add(device);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onConnectState(int code, int connectState) {
        }

        @Override
        public void onConnectDevice(BluetoothDevice device) {
        }

        @Override
        public void onCommand_d2a(byte[] bytes) {
        }
    };

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            // The first line shows the name, or the address when the watch advertises no name. The
            // second line shows the address and signal strength, for example "C0:11:22:33:44:55
            // -60 dBm".
            BluetoothLeDevice d = mDevices.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(d.getName() != null ? d.getName() : d.getAddress());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(d.getAddress() + "  " + d.getRssi() + " dBm");
            return convertView;
        }
    }
}
