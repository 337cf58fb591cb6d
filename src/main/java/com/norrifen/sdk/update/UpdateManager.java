/*
 * Drives two update flows built on Downloader. For firmware, checkBleUpdate fetches a per-product
 * XML list into the external cache, analyzeBle picks the entry for the device model, and
 * needUpdateBle compares dotted version names. downloadBleZip then fetches the package and
 * updateBle hands it to the DFU service. For the app, checkAppUpdate and analyzeApp do the same
 * with a single-entry XML and the installed package's version, needUpdateApp compares integer
 * version codes, updateApp downloads and installApp opens the package. Each check writes and then
 * rereads a fixed file name in the external cache directory, so analysis runs only after its
 * download finishes.
 */
package com.norrifen.sdk.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norrifen.sdk.update.Downloader.DownloadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.MyDfuService;

public class UpdateManager {
	/**
	 * These UUIDs reach the DFU library only when updateBle runs with ignoreUuid true.
	 */
	private static final UUID DFU_SERVICE_UUID = new UUID(725303771659239424L,
			57147484115576322L);
	private static final UUID DFU_CONTROL_POINT_UUID = new UUID(
			725303788839108608L, 57147484115576322L);
	private static final UUID DFU_PACKET_UUID = new UUID(725303784544141312L,
			57147484115576322L);
	private static final UUID DFU_VERSION = new UUID(725303775954206720L,
			57147484115576322L);

	/**
	 * onDownloadFaild covers both a failed download and a descriptor that could not be parsed or
	 * matched.
	 */
	public interface CheckUpdateCallback {
		void onGetUpdateInfo(UpdateInfo updateInfo);

		void onDownloadFaild();
	}

	public static void checkBleUpdate(final Context context,
			final String modelNumber, final String firmwareRevision,
			final CheckUpdateCallback callback) {
		// For model "0AB_12", one leading zero is dropped and underscores are removed, giving
		// "AB12" in the URL path.
		String product = modelNumber;
		if (modelNumber.startsWith("0")) {
			product = modelNumber.substring(1);
		}
		product = product.replace("_", "");
		String url = "https://ota.example/packages_ota/" + product + "/"
				+ "ble_version_multi" + ".xml";
		// Must match the path analyzeBle reads back.
		String savePath = context.getExternalCacheDir().getAbsolutePath()
				+ "/ble_update.xml";
		Downloader downloader = new Downloader(url, savePath,
				new DownloadCallback() {

					@Override
					public void updateProgress(int totalSize, int downSize) {

					}

					@Override
					public void onDownloadFinish(String filePath) {
						// Called from onPostExecute, so the descriptor is parsed on the main
						// thread.
						UpdateInfo updateInfo = analyzeBle(context,
								modelNumber, firmwareRevision);
						if (callback != null) {
							if (updateInfo != null) {
								callback.onGetUpdateInfo(updateInfo);
							} else {
								callback.onDownloadFaild();
							}
						}
					}

					@Override
					public void onDownloadFaild() {
						if (callback != null) {
							callback.onDownloadFaild();
						}
					}
				});
		downloader.execute();
	}

	/**
	 * The full model number is matched against each product name as a suffix; for example,
	 * "0AB_12" ends with "AB_12". The first match in document order wins. Any exception, a missing
	 * file included, yields null.
	 */
	public static UpdateInfo analyzeBle(Context context, String modelNumber,
			String firmwareRevision) {
		UpdateInfo result = null;
		try {
			String savePath = context.getExternalCacheDir().getAbsolutePath()
					+ "/ble_update.xml";
			List<UpdateInfo> infos = XmlParser
					.parseXml(new FileInputStream(savePath));
			for (UpdateInfo info : infos) {
				if (modelNumber.endsWith(info.getProduct())) {
					String name = info.getFileName();
					// Ensures the stored name carries a .zip extension before downloadBleZip uses
					// it.
					if (!name.endsWith(".zip")) {
						name += ".zip";
					}
					info.setFileName(name);
					// Stores the device's revision so needUpdateBle can compare it with the listed
					// versionName.
					info.setCurrentVersionName(firmwareRevision);
					result = info;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns true only when the listed version is newer. "1.2.10" against current "1.2.9"
	 * compares 1=1, then 2=2, then 10>9.
	 */
	public static boolean needUpdateBle(UpdateInfo updateInfo) {
		boolean result = false;
		if (updateInfo == null) {
			return false;
		}
		int n = compareVersion(updateInfo.getVersionName(),
				updateInfo.getCurrentVersionName());
		result = n > 0;
		return result;
	}

	// A version ending in letters counts as older than any other version.
	private static int compareVersion(String version1, String version2) {
		version1 = version1.trim();
		version2 = version2.trim();
		if (version1.equals(version2)) {
			return 0;
		}
		// Checked in this order, so when both differ and end in letters, version1 counts as older.
		// A trailing comma also matches this character class.
		if (version1.matches(".*[a-z,A-Z]+")) {
			return -1;
		}
		if (version2.matches(".*[a-z,A-Z]+")) {
			return 1;
		}
		version1 = version1.replaceAll("[a-z,A-Z]", "");
		version2 = version2.replaceAll("[a-z,A-Z]", "");
		version1 = version1.trim();
		version2 = version2.trim();
		String[] array1 = version1.split("\\.");
		String[] array2 = version2.split("\\.");
		if (Integer.parseInt(array1[0]) > Integer.parseInt(array2[0])) {
			return 1;
		}
		if (Integer.parseInt(array1[0]) < Integer.parseInt(array2[0])) {
			return -1;
		}
		if (versionPart(array1, 1) > versionPart(array2, 1)) {
			return 1;
		}
		if (versionPart(array1, 1) < versionPart(array2, 1)) {
			return -1;
		}
		if (versionPart(array1, 2) > versionPart(array2, 2)) {
			return 1;
		}
		if (versionPart(array1, 2) < versionPart(array2, 2)) {
			return -1;
		}
		return 0;
	}

	private static int versionPart(String[] array, int index) {
		return array.length > index ? Integer.parseInt(array[index]) : 0;
	}

	public static void downloadBleZip(Context context, UpdateInfo updateInfo,
			DownloadCallback callback) {
		// Only the last path segment of fileName is kept, so the package is saved directly in the
		// external cache directory.
		String savePath = context.getExternalCacheDir().getAbsolutePath() + "/"
				+ new File(updateInfo.getFileName()).getName();
		Downloader downloader = new Downloader(updateInfo.getDownloadUrl(),
				savePath, callback);
		downloader.execute();
	}

	// Adds 17 to the last byte of the address, wrapping within one byte.
	public static String changeAddress(String addr) {
		// Expects a 17-character colon-separated address. For "AA:BB:CC:DD:EE:FF", 0xFF plus 17 is
		// 272, masked to 0x10, giving "AA:BB:CC:DD:EE:10".
		String start = addr.substring(0, 15);
		String end = addr.substring(15);
		int v = Integer.valueOf(end, 16);
		v = (v + 17) & 0xff;
		String str = String.format("%02X", v);
		String newAddr = start + str;
		return newAddr;
	}

	public static void updateBle(final Context context, String mac, String name,
			UpdateInfo updateInfo, String filePath) {
		// Passes ignoreUuid true, so this overload always applies the custom legacy-DFU UUIDs.
		updateBle(context, mac, name, updateInfo, filePath, true);
	}

	public static void updateBle(final Context context, String mac, String name,
			UpdateInfo updateInfo, String filePath, boolean ignoreUuid) {
		final DfuServiceInitiator starter = new DfuServiceInitiator(mac)
				.setDeviceName(name).setKeepBond(false);
		// The firmware is given as a file path, with the URI argument left null.
		starter.setZip(null, filePath).setDisableNotification(true);
		if (ignoreUuid) {
			starter.setCustomUuidsForLegacyDfu(DFU_SERVICE_UUID,
					DFU_CONTROL_POINT_UUID, DFU_PACKET_UUID, DFU_VERSION);
		}
		// The DFU service starts 2000 ms later on the main looper, while this method returns at
		// once.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				starter.start(context, MyDfuService.class);
			}
		}, 2000);

	}

	/**
	 * Here the descriptor URL comes from the caller, not from a model number.
	 */
	public static void checkAppUpdate(final Context context, final String url,
			final CheckUpdateCallback callback) {
		String savePath = context.getExternalCacheDir().getAbsolutePath()
				+ "/app_update.xml";
		Downloader downloader = new Downloader(url, savePath,
				new DownloadCallback() {

					@Override
					public void updateProgress(int totalSize, int downSize) {

					}

					@Override
					public void onDownloadFinish(String filePath) {
						UpdateInfo updateInfo = analyzeApp(context);
						if (callback != null) {
							if (updateInfo != null) {
								callback.onGetUpdateInfo(updateInfo);
							} else {
								callback.onDownloadFaild();
							}
						}
					}

					@Override
					public void onDownloadFaild() {
						if (callback != null) {
							callback.onDownloadFaild();
						}
					}
				});
		downloader.execute();
	}

	/**
	 * A missing file, XML error, bad versionCode or unknown package name all end in null, which
	 * checkAppUpdate reports as onDownloadFaild.
	 */
	public static UpdateInfo analyzeApp(Context context) {
		try {
			String savePath = context.getExternalCacheDir().getAbsolutePath()
					+ "/app_update.xml";
			UpdateInfo updateInfo = AppXmlParser.parseXml(new FileInputStream(
					savePath));
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			updateInfo.setCurrentVersionName(info.versionName);
			updateInfo.setCurrentAppVersionCode(info.versionCode);
			return updateInfo;
		} catch (Exception e) {
			Log.d("aaa", "Analyze Error:" + e.toString());
			e.printStackTrace();
		}
		return null;
	}

	public static boolean needUpdateApp(UpdateInfo updateInfo) {
		if (updateInfo == null) {
			return false;
		}
		// Compares integer codes only, not versionName; equal codes mean no update.
		return updateInfo.getCurrentAppVersionCode() < updateInfo
				.getAppVersionCode();
	}

	public static Downloader updateApp(Context context, UpdateInfo updateInfo,
			DownloadCallback callback) {
		String savePath = context.getExternalCacheDir().getAbsolutePath() + "/"
				+ new File(updateInfo.getFileName()).getName();
		Downloader downloader = new Downloader(updateInfo.getDownloadUrl(),
				savePath, callback);
		downloader.execute();
		// The running task is returned, so the caller can cancel it.
		return downloader;
	}

	public static void installApp(Context context, UpdateInfo updateInfo) {
		// Rebuilds the path updateApp saved to, so updateInfo must carry the same fileName used
		// for the download.
		String apkPath = context.getExternalCacheDir().getAbsolutePath() + "/"
				+ new File(updateInfo.getFileName()).getName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
