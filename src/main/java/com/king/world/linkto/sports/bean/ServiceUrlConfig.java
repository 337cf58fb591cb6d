/*
 * Holds configuration read as a tree: three top-level strings plus a ConfigStatic object and a
 * ConfigMap object, each reached through plain getters and setters. ConfigStatic and ConfigMap are
 * non-static inner classes that expose public String fields only, with no accessors, defaults or
 * checks. Callers read an entry by field name, such as getConfigMap().localLogin. Any part never
 * assigned is null, so both getConfigMap() and the entry itself need a null check before use.
 */
package com.king.world.linkto.sports.bean;

public class ServiceUrlConfig {

	private String hostName;
	private String platform;
	private String version;
	private ConfigStatic configStatic;
	private ConfigMap configMap;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ConfigStatic getConfigStatic() {
		return configStatic;
	}

	public void setConfigStatic(ConfigStatic configStatic) {
		this.configStatic = configStatic;
	}

	public ConfigMap getConfigMap() {
		return configMap;
	}

	public void setConfigMap(ConfigMap configMap) {
		this.configMap = configMap;
	}

	/**
	 * Nested objects print in the default Object form because ConfigStatic and ConfigMap define no
	 * toString, so their field values do not appear here.
	 */
	@Override
	public String toString() {
		return "ServiceUrlConfig{" +
				"hostName='" + hostName + '\'' +
				", platform='" + platform + '\'' +
				", version='" + version + '\'' +
				", configStatic=" + configStatic +
				", configMap=" + configMap +
				'}';
	}

	/**
	 * Carries a single string, appQrCode. Like ConfigMap, it must be created from an enclosing
	 * ServiceUrlConfig when built in code.
	 */
	public class ConfigStatic{
		public String appQrCode;
	}

	/**
	 * Each entry is a separate public String field rather than a map key. Adding an entry
	 * therefore means adding a field, and reading an unknown name fails at compile time rather
	 * than returning null at run time.
	 */
	public class ConfigMap{
		public String localLogin;
		public String localBloodPressureBatch;
		public String localBloodPressureQuery;
		public String localBloodOxygenBatch;
		public String localBloodOxygenQuery;
		public String localTargetRateBatch;
		public String localTargetRateQuery;
		public String localHeartRateBatch;
		public String localPedomrBatch;
		public String localPedomrQuery;
		public String localSleepInfoBatch;
		public String localSleepStatusBatch;
		public String regCaptcha;
		public String resetCaptcha;
		public String checkEmailCaptcha;
		public String checkEmailRegister;
		public String localRegisterExt;
		/**
		 * The encrypt-prefixed entries sit beside the plain localLogin, localRegister and
		 * resetPassword entries as separate strings, and nothing here links one to the other.
		 */
		public String encryptLocalLogin;
		public String encryptLocalRegister;
		public String encryptResetPwd;
		public String thirdLogin;
		public String thirdLoginValid;
		public String localRegister;
		public String resetPassword;
		public String productDial;
		public String pedomrInfo;
		public String pedomrInfoByDay;
		public String pedomrInfoByWeek;
		public String pedomrInfoByMonth;
		public String sleepInfo;
		public String sleepInfoByDay;
		public String sleepInfoByDayExt;
		public String sleepInfoByWeek;
		public String sleepInfoByMonth;
		public String watchTrack;
		public String watchTrackMac;
		public String watchTrackByDay;
		public String watchTrackByDayMac;
		public String bindWatch;
		public String healthInfo;
		public String healthInfoMac;
		public String modifyUserInfo;
		public String avatarUploadToken;
		public String feedback;
		public String checkApkUpdate;
		public String heatRateLast;
		public String pedomrInfoBatch;
		public String sleepInfoBatch;
		public String userHelpIndex;
		public String queryHeatRate;
		public String weatherInfoByDay;
		public String gpsInfo;
		public String gpsInfoBatch;
		public String incGpsInfo;
		public String commonTrackDetail;
		public String commonTrackTotal;
		public String runTrackDetail;
		public String runTrackTotal;
		public String cycleTrackDetail;
		public String cycleTrackTotal;
		public String walkTrackDetail;
		public String walkTrackTotal;
		public String mounTrackDetail;
		public String mounTrackTotal;
		public String r08RunTrackDetail;
		public String r08RunTrackTotal;
		public String singHeatRate;
		public String singHeatRateBatch;
		public String contHeatRate;
		public String contHeatRateBatch;
		public String sleepStatusBatch;
		public String forceLogin;
		public String otaUpdate;
		public String targetRate;
		public String registerProtocol;
		public String secretProtocol;
		public String unionTrackByDay;
		public String r08WatchTrack;
		public String numOfExerciseDay;
		public String huaweiPush;
		public String phoneTrackTotalByDay;
		public String kr02TrackTotal;
		public String kr02TrackDetail;
		public String kr02UploadTrack;
		public String kr02TrackByDay;
		public String isBindWatch;
		public String dialPlate;
	}
}
