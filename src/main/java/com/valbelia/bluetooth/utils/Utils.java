/*
 * Turns BLE advertisement data into a BluetoothLeDevice, a device type code or a pair-first flag,
 * and builds scan filter lists chosen by a bit mask. The same four mask bits drive both the filter
 * groups and the branches tried in convertDeviceWithMask: 0b001 covers the DFU and address-checked
 * services, 0b010 beacons, 0b100 common services and 0b1000 the legacy service. Every
 * convBluetoothLeDeviceFrom, pickDeviceTypeFrom and shouldPairBeforeConnectGatt overload ends in
 * convertDeviceWithMask; the platform android.bluetooth.le types get there by taking their raw
 * bytes and reparsing them with this library's ScanRecord. Shared static state is a lazily fetched
 * default adapter and one cached filter list reused across calls. Resource lookup and exception
 * message helpers complete the class.
 */
package com.valbelia.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.valbelia.bluetooth.bean.BleUuids;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.le.scanner.ScanFilter;
import com.valbelia.bluetooth.le.scanner.ScanRecord;
import com.valbelia.bluetooth.le.scanner.ScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Utils {
    /**
     * Set once and never reset, so after the first getAdapter call the stored adapter is reused,
     * including a null result on hardware without Bluetooth.
     */
    private static volatile boolean adapterReady;
    private static BluetoothAdapter adapter;

    /**
     * Double-checked lock so getDefaultAdapter runs at most once even when several threads ask at
     * the same time.
     */
    @Nullable
    private static BluetoothAdapter getAdapter() {
        if (!adapterReady) {
            synchronized (Utils.class) {
                if (!adapterReady) {
                    adapterReady = true;
                    adapter = BluetoothAdapter.getDefaultAdapter();
                }
            }
        }
        return adapter;
    }

    /**
     * Fixed filter groups built once in the static block; getFiltersByMask copies their entries
     * into activeFilters rather than handing these lists out.
     */
    private static final List<ScanFilter> dfuFilters;
    private static final List<ScanFilter> legacyFilters;
    private static final List<ScanFilter> beaconFilters;
    private static final List<ScanFilter> serviceFilters;

    /**
     * Cache for getFiltersByMask: the mask the list was last built for and the list itself, so a
     * repeat call with the same mask skips the rebuild.
     */
    private static long lastFilterMask;
    private static List<ScanFilter> activeFilters;

    static {
        dfuFilters = new ArrayList<>();
        dfuFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.DFU_SERVICE_UUID)).build());
        dfuFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.DFU_ALT_SERVICE_UUID)).build());
        dfuFilters.add(new ScanFilter.Builder().setDeviceName("DfuTarg").build());
        dfuFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.DFU_EXTRA_SERVICE_UUID)).build());
        dfuFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.ADDRESS_SERVICE_UUID)).build());
        dfuFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.ADDRESS_ALT_SERVICE_UUID)).build());
        // These two entries match on manufacturer id alone, with no data pattern given.
        dfuFilters.add(new ScanFilter.Builder().setManufacturerData(86, null).build());
        dfuFilters.add(new ScanFilter.Builder().setManufacturerData(210, null).build());

        legacyFilters = new ArrayList<>();
        legacyFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.LEGACY_SERVICE_UUID)).build());
        legacyFilters.add(new ScanFilter.Builder().setManufacturerData(78, null).build());

        beaconFilters = new ArrayList<>();
        beaconFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.BEACON_SERVICE_UUID)).build());
        beaconFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.BEACON_ADDRESS_SERVICE_UUID)).build());
        beaconFilters.add(new ScanFilter.Builder().setManufacturerData(11, null).build());

        serviceFilters = new ArrayList<>();
        serviceFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.COMMON_SERVICE_UUID)).build());
        serviceFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.COMMON_ALT_SERVICE_UUID)).build());
        serviceFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.COMMON_EXTRA_SERVICE_UUID)).build());

        // Null marks "never built", which forces the first getFiltersByMask call to build the list
        // even when the requested mask equals the default zero of lastFilterMask.
        activeFilters = null;
    }

    public static List<ScanFilter> getFilters() {
        // Mask 5 is 0b101, so the default list holds the eight DFU group filters plus the three
        // common service filters.
        return getFiltersByMask(5);
    }

    /**
     * Returns the same list object every time; a call with a new mask clears and refills it in
     * place, so a list a caller got earlier changes too. Example: mask 6 (0b0110) gives the three
     * beacon filters followed by the three service filters; mask 0 gives an empty list.
     */
    public static synchronized List<ScanFilter> getFiltersByMask(long filterMask) {
        if (lastFilterMask != filterMask || activeFilters == null) {
            lastFilterMask = filterMask;

            if (activeFilters == null) {
                activeFilters = new ArrayList<>();
            } else {
                activeFilters.clear();
            }

            if ((lastFilterMask & 0b001) != 0) {
                activeFilters.addAll(dfuFilters);
            }
            if ((lastFilterMask & 0b010) != 0) {
                activeFilters.addAll(beaconFilters);
            }
            if ((lastFilterMask & 0b100) != 0) {
                activeFilters.addAll(serviceFilters);
            }
            if ((lastFilterMask & 0b1000) != 0) {
                activeFilters.addAll(legacyFilters);
            }
        }

        return activeFilters;
    }

    /**
     * Renders the first six bytes of the manufacturer payload as uppercase colon-separated hex,
     * the same shape as BluetoothDevice.getAddress, so it can be compared with it directly.
     * Negative bytes print unsigned with %02X, e.g. {0xC0,0x11,0x22,0x33,0x44,0x55} gives
     * "C0:11:22:33:44:55"; bytes past the sixth are ignored and a shorter or missing payload
     * returns null.
     */
    public static String getManufacturerDataHex(ScanRecord scanRecord, int manufacturerId) {
        byte[] data = scanRecord.getManufacturerSpecificData(manufacturerId);
        if (data != null && data.length >= 6) {
            return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                    data[0], data[1], data[2], data[3], data[4], data[5]);
        }

        return null;
    }

    /**
     * 从扫描到的广播包数据分析出设备信息。
     *
     * @return 无法识别时返回 null.
     */
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable byte[] scanRecord) {
        return convBluetoothLeDeviceFrom(device, ScanRecord.parseFromBytes(scanRecord));
    }
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable byte[] scanRecord, long filterMask) {
        return convBluetoothLeDeviceFrom(device, ScanRecord.parseFromBytes(scanRecord), filterMask);
    }

    @Nullable
    public static BluetoothLeDevice convertDevice(@NonNull BluetoothDevice device, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord) {
        // Uses mask 15, which enables all four branches, unlike getFilters whose default is 5.
        return convertDeviceWithMask(device, scanResult, scanRecord, 15);
    }

    @Nullable
    private static BluetoothLeDevice convertDeviceWithMask(@NonNull BluetoothDevice device, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord, long filterMask) {
        BluetoothLeDevice bluetoothLeDevice = null;
        // Without an explicit record, the one carried by the scan result is used.
        if(scanRecord==null&&scanResult!=null)
        {
            scanRecord=scanResult.getScanRecord();
        }
        // The advertised name wins; the name cached on BluetoothDevice is the fallback.
        String deviceName = (scanRecord!= null) ? scanRecord.getDeviceName() : null;
        if (deviceName == null) deviceName = device.getName();

        // A name containing "DfuTarg" is accepted as type 1 without pairing before the mask is
        // checked, and even when no scan record exists.
        if (deviceName != null && deviceName.contains("DfuTarg")) {
            bluetoothLeDevice = new BluetoothLeDevice(device, deviceName, scanResult,scanRecord, 1, false);
            return bluetoothLeDevice;
        }

        if (scanRecord == null) return bluetoothLeDevice;

        List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();
        if (serviceUuids == null) return bluetoothLeDevice;
        // Each advertised UUID is tested in turn against the address, legacy, beacon and common
        // checks; the first check that matches builds the device and breaks out, so UUID order in
        // the advertisement decides the result.
        for (ParcelUuid parcelUuid : serviceUuids) {
            boolean isNeedPair = false;
            UUID uuid = parcelUuid.getUuid();

            // An address-service UUID only counts when the manufacturer payload decodes to this
            // device's own address; id 0x0056 is tried first and 0x00D2 only for
            // ADDRESS_SERVICE_UUID. On mismatch the later checks still run for the same UUID.
            if (((filterMask & 0b001) != 0) &&
                    (uuid.equals(BleUuids.ADDRESS_SERVICE_UUID) || uuid.equals(BleUuids.ADDRESS_ALT_SERVICE_UUID))) {
                // the manufacturer data has to carry the device's own address
                String hexAddress = getManufacturerDataHex(scanRecord, 0x0056);
                if (hexAddress == null && uuid.equals(BleUuids.ADDRESS_SERVICE_UUID))
                    hexAddress = getManufacturerDataHex(scanRecord, 0x00D2);
                if (hexAddress != null && hexAddress.equals(device.getAddress())) {
                    // Pairing is required when PAIR_SERVICE_UUID appears anywhere in the
                    // advertised list, not just after the current UUID.
                    for (ParcelUuid uuidService : serviceUuids) {
                        if (uuidService.getUuid().equals(BleUuids.PAIR_SERVICE_UUID)) {
                            isNeedPair = true;
                            break;
                        }
                    }

                    bluetoothLeDevice = new BluetoothLeDevice(device, deviceName, scanResult,scanRecord, 1, isNeedPair);
                    break;
                }
            }

            if (((filterMask & 0b1000) != 0) && (uuid.equals(BleUuids.LEGACY_SERVICE_UUID))) {
                String hexAddress = getManufacturerDataHex(scanRecord, 0x004E);
                if (hexAddress != null && hexAddress.equals(device.getAddress())) {
                    // isNeedPair is still false here, because the address branch only sets it
                    // right before leaving the loop.
                    bluetoothLeDevice = new BluetoothLeDevice(device, deviceName, scanResult,scanRecord, 1, isNeedPair);
                    break;
                }
            }

            if ((filterMask & 0b010) != 0) {
                if (uuid.equals(BleUuids.BEACON_SERVICE_UUID)) {
                    // Beacons are always typed 3 and marked as needing pairing.
                    bluetoothLeDevice = new BluetoothLeDevice(device, deviceName, scanResult,scanRecord, 3, true);
                    break;
                }
                if (uuid.equals(BleUuids.BEACON_ADDRESS_SERVICE_UUID)) {
                    // the real device address is taken from the manufacturer data
                    String hexAddress = getManufacturerDataHex(scanRecord, 0x000B);
                    if (hexAddress != null) {
                        BluetoothAdapter adapter = getAdapter();
                        if (adapter != null) {
                            // The returned device wraps the address from the payload rather than
                            // the scanned one; the formatted string already has the
                            // colon-separated uppercase form that getRemoteDevice expects. With no
                            // adapter this UUID matches nothing and the loop goes on.
                            BluetoothDevice beaconDevice = adapter.getRemoteDevice(hexAddress);
                            bluetoothLeDevice = new BluetoothLeDevice(beaconDevice, deviceName, scanResult,scanRecord, 3, true);
                            break;
                        }
                    }
                }
            }

            if ((filterMask & 0b100) != 0 && (uuid.equals(BleUuids.COMMON_SERVICE_UUID) ||
                    uuid.equals(BleUuids.COMMON_ALT_SERVICE_UUID) ||
                    uuid.equals(BleUuids.COMMON_EXTRA_SERVICE_UUID))) {
                // Any of the three common service UUIDs gives type 2 without pairing.
                bluetoothLeDevice = new BluetoothLeDevice(device, deviceName, scanResult,scanRecord, 2, isNeedPair);
                break;
            }
        }

        return bluetoothLeDevice;
    }

    /**
     * 从扫描到的广播包数据分析出是什么类型的设备。
     *
     * @return 设备类型，无法识别时为 0.
     */
    public static int pickDeviceTypeFrom(@NonNull BluetoothDevice device, @Nullable byte[] scanRecord) {
        // Returns 0 when the advertisement matches none of the recognised patterns.
        return pickDeviceTypeFrom(device, ScanRecord.parseFromBytes(scanRecord));
    }

    public static int pickDeviceTypeFrom(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord) {
        // Goes through convertDevice, so all four mask bits apply here.
        BluetoothLeDevice bluetoothLeDevice = convBluetoothLeDeviceFrom(device, scanRecord);
        if (bluetoothLeDevice == null) return 0;
        return bluetoothLeDevice.getDeviceType();
    }

    /**
     * 从扫描到的广播包数据分析出是什么类型的设备。
     * 需要 API level >= 21.
     *
     * @return 设备类型，无法识别时为 0.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int pickDeviceTypeFrom(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord scanRecord) {
        // The platform record is flattened to bytes and reparsed, so the library parser decides
        // what is found.
        return pickDeviceTypeFrom(device, scanRecord != null ? scanRecord.getBytes() : null);
    }

    public static int pickDeviceTypeFrom(@NonNull ScanResult scanResult) {
        return pickDeviceTypeFrom(scanResult.getDevice(), scanResult.getScanRecord());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int pickDeviceTypeFrom(@NonNull android.bluetooth.le.ScanResult scanResult) {
        return pickDeviceTypeFrom(scanResult.getDevice(), scanResult.getScanRecord());
    }

    /**
     * 从扫描到的广播包数据判断连接 GATT 前是否需要先配对。
     *
     * @return 无法识别设备时返回 false.
     */
    public static boolean shouldPairBeforeConnectGatt(@NonNull BluetoothDevice device, @Nullable byte[] scanRecord) {
        return shouldPairBeforeConnectGatt(device, ScanRecord.parseFromBytes(scanRecord));
    }

    public static boolean shouldPairBeforeConnectGatt(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord) {
        // No scan result is passed; the record alone is inspected, with all four mask bits
        // enabled.
        BluetoothLeDevice bluetoothLeDevice = convertDevice(device, null, scanRecord);
        if (bluetoothLeDevice == null) return false;

        return bluetoothLeDevice.shouldPairBeforeConnectGatt();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean shouldPairBeforeConnectGatt(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord scanRecord) {
        return shouldPairBeforeConnectGatt(device, scanRecord != null ? scanRecord.getBytes() : null);
    }

    public static boolean shouldPairBeforeConnectGatt(@NonNull ScanResult scanResult) {
        return shouldPairBeforeConnectGatt(scanResult.getDevice(), scanResult.getScanRecord());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean shouldPairBeforeConnectGatt(@NonNull android.bluetooth.le.ScanResult scanResult) {
        return shouldPairBeforeConnectGatt(scanResult.getDevice(), scanResult.getScanRecord());
    }

    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord) {
        return convertDevice(device, null, scanRecord);
    }

    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord, long filterMask) {
        return convertDeviceWithMask(device, null, scanRecord, filterMask);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord scanRecord) {
        return convBluetoothLeDeviceFrom(device, scanRecord != null ? scanRecord.getBytes() : null);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord scanRecord, long filterMask) {
        return convBluetoothLeDeviceFrom(device, scanRecord != null ? scanRecord.getBytes() : null, filterMask);
    }

    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull ScanResult scanResult) {
        // The scan result is passed on as well as its record, so the built device keeps a
        // reference to it.
        return convertDevice(scanResult.getDevice(), scanResult, scanResult.getScanRecord());
    }

    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull ScanResult scanResult, long filterMask) {
        return convertDeviceWithMask(scanResult.getDevice(), scanResult, scanResult.getScanRecord(), filterMask);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull android.bluetooth.le.ScanResult scanResult) {
        // The platform result loses its scan-result wrapper here; only its device and record bytes
        // are forwarded.
        return convBluetoothLeDeviceFrom(scanResult.getDevice(), scanResult.getScanRecord());
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull android.bluetooth.le.ScanResult scanResult, long filterMask) {
        return convBluetoothLeDeviceFrom(scanResult.getDevice(), scanResult.getScanRecord(), filterMask);
    }

    public static int getResourceId(Context context, String resType, String imageName) {
        // Any missing input yields 0, the same value getIdentifier returns for an unknown name.
        if (context == null || TextUtils.isEmpty(resType) || TextUtils.isEmpty(imageName))
            return 0;

        String resName = context.getPackageName();
        if (TextUtils.isEmpty(resName))
            return 0;

        int id = context.getResources().getIdentifier(imageName, resType, resName);
        if (id <= 0) {
            // A second lookup with the lowercased name, e.g. "Icon_A" is retried as "icon_a",
            // since Android resource names are stored in lowercase.
            id = context.getResources().getIdentifier(imageName.toLowerCase(), resType, resName);
        }

        return id;
    }

    public static String getFullMessage(Throwable ex) {
        if (ex == null) {
            return "";
        }

        // Joins toString of the throwable and of each cause down the chain, e.g.
        // "java.io.IOException: a Caused by: java.net.SocketException: b"; null gives an empty
        // string.
        StringBuilder messages = new StringBuilder(ex.toString());
        Throwable E = ex.getCause();
        while(E != null) {
            messages.append(" Caused by: ").append(E.toString());
            E = E.getCause();
        }

        return messages.toString();
    }
}
