package com.king.world.linkto.sports.db;

public class DBData {
	/**
	 * Every table and column string below is stored in existing database files. Renaming one means
	 * queries look for a name that older files don't have.
	 */
	public static final int VERSION = 10; // 数据库版本号

	public static final String DATABASE_NAME = "king_world.db"; // 数据库名称

	public static final String LOCATION_TABLENAME = "location"; // 端上数据
																// GPS定位表名
	public static final String LOCATION_ID = "_id"; // 端上数据 GPS定位ID
	/**
	 * Older tables name the user column userId, while the t_ tables name it user_id. Use each
	 * table's own constant rather than one from another table.
	 */
	public static final String LOCATION_USERID = "userId"; // 端上数据 用户id
	public static final String LOCATION_CREATETIME = "createtime"; // 端上数据
																	// 数据创建时间
																	// (不在云平台更改)
	public static final String LOCATION_UPDATETIME = "updatetime"; // 端上数据
																	// 数据更新时间
	public static final String LOCATION_LAT = "lat"; // 端上数据 纬度
	public static final String LOCATION_LNG = "lng"; // 端上数据 经度
	public static final String LOCATION_ALT = "alt"; // 端上数据 高度(米)
	public static final String LOCATION_SPEED = "speed"; // 端上数据 速度(米/秒)
	/**
	 * These older tables document isUpload as false/true. The t_ tables document it as 0, 1 and 2,
	 * so the two groups can't share one test for "uploaded".
	 */
	public static final String LOCATION_ISUPLOAD = "isUpload"; // 端上数据 是否已上传,
																// false表示未上传,
																// true表示已经上传到服务器
	public static final String LOCATION_DEVICE_ISSCREENON = "isScreenOn"; // 端上数据
																			// 设备屏幕
																			// 是否点亮
	public static final String LOCATION_DEVICE_ISMOVE = "isMove"; // 端上数据
																	// 设备
																	// 是否移动

	public static final String GPS_LOCATION_TABLENAME = "gps_location"; // GPS定位表名
	/**
	 * Only the MAC and type columns have constants here. Other columns of gps_location need names
	 * from elsewhere in this class.
	 */
	public static final String GPS_LOCATION_WATCH_MAC = "watch_mac"; // 手表MAC地址
	public static final String GPS_LOCATION_WATCH_TYPE = "watch_type"; // 手表类型

	public static final String PEDOMETER_TABLENAME = "pedometer"; // 端上数据
																	// 计步表名
	public static final String PEDOMETER_ID = "_id"; // 端上数据 计步表ID
	public static final String PEDOMETER_USERID = "userId"; // 端上数据 计步用户id
	public static final String PEDOMETER_CREATETIME = "createtime"; // 端上数据
																	// 数据创建时间
																	// (不在云平台更改)
	public static final String PEDOMETER_UPDATETIME = "updatetime"; // 端上数据
																	// 数据更新时间
	public static final String PEDOMETER_STEP = "step"; // 端上数据 步数
	/**
	 * The string is distance here but dist in pedometer_statistics and t_pedometer_total. The
	 * constants can't be swapped between these tables.
	 */
	public static final String PEDOMETER_DISTANCE = "distance"; // 端上数据 距离(米)
	/**
	 * The string is calories here but cal in pedometer_statistics and t_pedometer_total.
	 */
	public static final String PEDOMETER_CALORIES = "calories"; // 端上数据 卡路里(大卡)
	public static final String PEDOMETER_ISUPLOAD = "isUpload"; // 端上数据 是否已上传,
																// false表示未上传,
																// true表示已经上传到服务器

	public static final String PEDOMETER_STATISTICS_TABLENAME = "pedometer_statistics"; // 端上数据
																						// 计步统计表名
	public static final String PEDOMETER_STATISTICS_ID = "_id"; // 端上数据
																// 计步统计表ID
	public static final String PEDOMETER_STATISTICS_USERID = "userId"; // 端上数据
																		// 计步统计用户id
	public static final String PEDOMETER_STATISTICS_STARTTIME = "startTime"; // 端上数据
																				// 开始
																				// 时间
	public static final String PEDOMETER_STATISTICS_STEP = "step"; // 端上数据 步数
	/**
	 * Short names cal and dist, matching PEDOMETER_TOTAL_CALORIES and PEDOMETER_TOTAL_DISTANCE,
	 * not the pedometer table.
	 */
	public static final String PEDOMETER_STATISTICS_CAL = "cal"; // 端上数据 卡路里(大卡)
	public static final String PEDOMETER_STATISTICS_DIST = "dist"; // 端上数据
																	// 距离(米)

	public static final String HEART_RATE_TABLENAME = "heart_rate"; // 端上数据
																	// 心率表名
	public static final String HEART_RATE_ID = "_id"; // 端上数据 心率表ID
	public static final String HEART_RATE_USERID = "userId"; // 端上数据 心率用户id
	public static final String HEART_RATE_CREATETIME = "createtime"; // 端上数据
																		// 数据创建时间
																		// (不在云平台更改)
	public static final String HEART_RATE_UPDATETIME = "updatetime"; // 端上数据
																		// 数据更新时间
	public static final String HEART_RATE_DPM = "dpm"; // 端上数据 每分钟心跳数
	public static final String HEART_RATE_ISUPLOAD = "isUpload"; // 端上数据 是否已上传,
																	// false表示未上传,
																	// true表示已经上传到服务器

	public static final String SLEEP_TABLENAME = "sleep"; // 端上数据 睡眠表名
	/**
	 * Every table uses _id as its id column name, so a change here affects only SQL that names
	 * this constant.
	 */
	public static final String SLEEP_ID = "_id"; // 端上数据 睡眠表ID
	public static final String SLEEP_USERID = "userId"; // 端上数据 睡眠用户id
	public static final String SLEEP_CREATETIME = "createtime"; // 端上数据 数据创建时间
																// (不在云平台更改)
	public static final String SLEEP_UPDATETIME = "updatetime"; // 端上数据 数据更新时间
	/**
	 * Same column string, quality, as SLEEP_INFO_QUALITY in t_sleep_info.
	 */
	public static final String SLEEP_QUALITY = "quality"; // 端上数据 睡眠质量
	public static final String SLEEP_STEP = "step"; // 端上数据 步数
	public static final String SLEEP_ISUPLOAD = "isUpload"; // 端上数据 是否已上传,
															// false表示未上传,
															// true表示已经上传到服务器

	public static final String SWITCH_TRACK_TABLENAME = "switch_track"; // 开机追踪表名
	public static final String SWITCH_TRACK_ID = "_id"; // 开机追踪表ID
	public static final String SWITCH_TRACK_USERID = "userId"; // 开机追踪用户id
	public static final String SWITCH_TRACK_CREATETIME = "createtime"; // 开机追踪
																		// 数据创建时间
																		// (不在云平台更改)
	public static final String SWITCH_TRACK_UPDATETIME = "updatetime"; // 开机追踪
																		// 数据更新时间
	public static final String SWITCH_TRACK_LAT = "lat"; // 开机追踪 纬度
	public static final String SWITCH_TRACK_LNG = "lng"; // 开机追踪 经度
	public static final String SWITCH_TRACK_STATUS = "status"; // 设备连接蓝牙状态,false表示归家,true表示离家

	public static final String SPORTS_HEART_RATE_TABLENAME = "sports_heart_rate"; // 运动心率表名
	public static final String SPORTS_HEART_RATE_ID = "_id"; // 运动心率表ID
	public static final String SPORTS_HEART_RATE_USERID = "userId"; // 运动心率用户id
	public static final String SPORTS_HEART_RATE_CREATETIME = "createtime"; // 运动心率
																			// 数据创建时间
																			// (不在云平台更改)
	public static final String SPORTS_HEART_RATE_DPM = "dpm"; // 运动心率 每分钟心跳数

	public static final String WATCH_CLOCK_TABLENAME = "clock"; // 闹钟表名
	public static final String WATCH_CLOCK_ID = "_id"; // 闹钟表ID
	public static final String WATCH_CLOCK_USERID = "userId"; // 闹钟用户id
	public static final String WATCH_CLOCK_CREATETIME = "createtime"; // 闹钟 数据创建时间
																		// (不在云平台更改)
	public static final String WATCH_CLOCK_UPDATETIME = "updatetime"; // 闹钟 数据更新时间
	public static final String WATCH_CLOCK_TURNON = "turnOn"; // 闹钟是否打开
	public static final String WATCH_CLOCK_HOUR = "hour"; // 小时
	public static final String WATCH_CLOCK_MINUTE = "minute"; // 分钟
	public static final String WATCH_CLOCK_WEEK = "week"; // 星期(一到日,大小为1*7)
	public static final String WATCH_CLOCK_CIRCULATION = "circulation"; // 循环间隔时间,前、中间、后,循环-中间循环到一定间隔,前后不间断;

	/**
	 * From here on, tables carry the t_ prefix and snake_case user_id and start_time. Exceptions
	 * are noted where they occur.
	 */
	public static final String HEART_RATE_LOCAL_TABLENAME = "t_heart_rate"; // 心率表名
	public static final String HEART_RATE_LOCAL_ID = "_id"; // 心率表ID
	public static final String HEART_RATE_LOCAL_BPM = "bpm"; // 每分钟心跳数
	public static final String HEART_RATE_LOCAL_ISUPLOAD = "isUpload"; // 是否已上传,
																		// false表示未上传,
																		// true表示已经上传到服务器
	public static final String HEART_RATE_LOCAL_USERID = "user_id"; // 心率用户id
	public static final String HEART_RATE_LOCAL_START_TIME = "start_time"; // 上一次数据创建的时间
	public static final String HEART_RATE_LOCAL_TYPE = "type"; // 心率测试是否成功
																// 1 =
																// 测试成功，0测试失败
	public static final String HEART_RATE_LOCAL_WATCH_MAC = "watch_mac"; // 手表MAC地址
	public static final String HEART_RATE_LOCAL_WATCH_TYPE = "watch_type"; // 手表类型

	public static final String BLOOD_OXYGEN_TABLENAME = "t_blood_oxygen"; // 血氧表名
	public static final String BLOOD_OXYGEN_ID = "_id"; // 血氧表ID
	public static final String BLOOD_OXYGEN_USERID = "user_id"; // 用户id
	public static final String BLOOD_OXYGEN_START_TIME = "start_time"; // 上一次数据创建的时间
	/**
	 * Camel-case bloodOxygenValue, unlike the snake_case columns around it. Queries must use
	 * exactly this spelling.
	 */
	public static final String BLOOD_OXYGEN_VALUE = "bloodOxygenValue"; // 血氧数值
	public static final String BLOOD_OXYGEN_WATCH_MAC = "watch_mac"; // 手表MAC地址
	public static final String BLOOD_OXYGEN_WATCH_TYPE = "watch_type"; // 手表类型
	/**
	 * There are three states, with 2 meaning the upload failed. A test that treats any nonzero
	 * value as uploaded would count failed rows as done.
	 */
	public static final String BLOOD_OXYGEN_ISUPLOAD = "isUpload"; // 是否已上传, 0表示未上传,
																	// 1表示已经上传到服务器 2 =
																	// 上传失败

	public static final String BODY_TEMPERATURE_TABLENAME = "t_body_temperature"; // 体温表名
	/**
	 * The body-temperature column constants carry no table name. The same strings can therefore be
	 * used with either t_body_temperature or t_body_temperature2.
	 */
	public static final String BODY_TEMPERATURE_TABLENAME2 = "t_body_temperature2"; // 体温表名
	public static final String BODY_TEMPERATURE_ID = "_id"; // 体温表ID
	public static final String BODY_TEMPERATURE_USERID = "user_id"; // 用户id
	/**
	 * The value columns that follow mix styles: ambientTemperatureValue and bodyTemperatureValue
	 * end in Value, while surfaceTemperature does not.
	 */
	public static final String BODY_TEMPERATURE_START_TIME = "start_time"; // 上一次数据创建的时间
	// 环境温度
	public static final String AMBIENT_TEMPERATURE_VALUE = "ambientTemperatureValue";
	// 手腕温度
	public static final String SURFACE_TEMPERATURE_VALUE = "surfaceTemperature";
	// 环境或手腕温度选择
	public static final String TEMPERATURE_MODE = "mode";
	// 体温
	public static final String BODY_TEMPERATURE_VALUE = "bodyTemperatureValue";

	public static final String BODY_TEMPERATURE_WATCH_MAC = "watch_mac"; // 手表MAC地址
	public static final String BODY_TEMPERATURE_WATCH_TYPE = "watch_type"; // 手表类型
	public static final String BODY_TEMPERATURE_ISUPLOAD = "isUpload"; // 是否已上传,
																		// 0表示未上传,
																		// 1表示已经上传到服务器
																		// 2 =
																		// 上传失败

	public static final String STEP_RATE_TABLENAME = "t_step_rate"; // 步速表名
	public static final String STEP_RATE_ID = "_id"; // 步速表ID
	public static final String STEP_RATE_USERID = "user_id"; // 用户id
	public static final String STEP_RATE_START_TIME = "start_time"; // 上一次数据创建的时间
	public static final String STEP_RATE_WATCH_MAC = "watch_mac"; // 手表MAC地址
	public static final String STEP_RATE_WATCH_TYPE = "watch_type"; // 手表类型
	public static final String STEP_RATE_ISUPLOAD = "isUpload"; // 是否已上传, 0表示未上传,
																// 1表示已经上传到服务器 2 =
																// 上传失败

	public static final String BLOOD_PRESSURE_TABLENAME = "t_blood_pressure"; // 血压表名
	public static final String BLOOD_PRESSURE_ID = "_id"; // 血压表ID
	public static final String BLOOD_PRESSURE_USERID = "user_id"; // 用户id
	public static final String BLOOD_PRESSURE_START_TIME = "start_time"; // 上一次数据创建的时间
	public static final String BLOOD_PRESSURE_SBP = "sbp"; // 收缩压
	public static final String BLOOD_PRESSURE_DBP = "dbp"; // 舒张压
	/**
	 * The column string heart_rate is also the table name in HEART_RATE_TABLENAME. Here it is only
	 * a column inside t_blood_pressure.
	 */
	public static final String BLOOD_PRESSURE_HR = "heart_rate"; // 心率
	public static final String BLOOD_PRESSURE_WATCH_MAC = "watch_mac"; // 手表MAC地址
	public static final String BLOOD_PRESSURE_WATCH_TYPE = "watch_type"; // 手表类型
	public static final String BLOOD_PRESSURE_ISUPLOAD = "isUpload"; // 是否已上传, 0表示未上传,
																		// 1表示已经上传到服务器
																		// 2 =
																		// 上传失败

	public static final String SLEEP_STATUS_TABLENAME = "t_sleep_status"; // 睡眠状态表名
	public static final String SLEEP_STATUS_ID = "_id"; // 睡眠状态表ID
	public static final String SLEEP_STATUS_USERID = "user_id"; // 用户id
	public static final String SLEEP_STATUS_START_TIME = "start_time"; // 上一次数据创建的时间
	public static final String SLEEP_STATUS_WAKE_DURATION = "wake_duration"; // 清醒时长
	public static final String SLEEP_STATUS_LIGHT_DURATION = "light_duration"; // 浅睡时长
	public static final String SLEEP_STATUS_DEEP_DURATION = "deep_duration"; // 深睡时长
	public static final String SLEEP_STATUS_WATCH_MAC = "watch_mac"; // 手表MAC地址
	public static final String SLEEP_STATUS_WATCH_TYPE = "watch_type"; // 手表类型
	public static final String SLEEP_STATUS_ISUPLOAD = "isUpload"; // 是否已上传, 0表示未上传,
																	// 1表示已经上传到服务器
																	// 2 = 上传失败

	public static final String SLEEP_INFO_TABLENAME = "t_sleep_info"; // 睡眠表名
	public static final String SLEEP_INFO_ID = "_id"; // 睡眠表ID
	public static final String SLEEP_INFO_USERID = "user_id"; // 用户id
	public static final String SLEEP_INFO_START_TIME = "start_time"; // 上一次数据创建的时间
	public static final String SLEEP_INFO_QUALITY = "quality"; // 睡眠质量
	public static final String SLEEP_INFO_WATCH_MAC = "watch_mac"; // 手表MAC地址
	public static final String SLEEP_INFO_WATCH_TYPE = "watch_type"; // 手表类型
	public static final String SLEEP_INFO_ISUPLOAD = "isUpload"; // 是否已上传, 0表示未上传,
																	// 1表示已经上传到服务器
																	// 2 = 上传失败

	public static final String PEDOMETER_INCREMENT_TABLENAME = "t_pedometer_increment"; // 计步增量表名
	/**
	 * Increment length in minutes. For example, 5 means the row covers a 5-minute span.
	 */
	public static final String PEDOMETER_TIME_COST = "time_cost"; // 计步表 增量时间
																	// (分钟)

	public static final String PEDOMETER_TOTAL_TABLENAME = "t_pedometer_total"; // 计步表名
	public static final String PEDOMETER_TOTAL_ID = "_id"; // 计步表id
	public static final String PEDOMETER_TOTAL_USERID = "user_id"; // 计步表用户id
	/**
	 * Named created_at and updated_at here, not createtime and updatetime as in the older tables.
	 */
	public static final String PEDOMETER_TOTAL_CREATED_AT = "created_at"; // 计步表
																			// 创建时间
																			// 数据创建时间
																			// (不在云平台更改)
	public static final String PEDOMETER_TOTAL_UPDATED_AT = "updated_at"; // 计步表
																			// 更新时间
																			// 数据更新时间
	public static final String PEDOMETER_TOTAL_START_TIME = "start_time"; // 计步表
																			// 开始时间
	public static final String PEDOMETER_TOTAL_APP_TYPE = "app_type"; // 发送总步数
																		// 运动类型
																		// 0
																		// =
																		// 其他,
																		// 1 =
																		// 走路,
																		// 2 =
																		// 跑步
	public static final String PEDOMETER_TOTAL_STEP = "step"; // 计步表 步数
	public static final String PEDOMETER_TOTAL_DISTANCE = "dist"; // 计步表 距离(米)
	public static final String PEDOMETER_TOTAL_CALORIES = "cal"; // 计步表 卡路里(大卡)
	/**
	 * This isUpload keeps the false/true description of the older tables, although the table has
	 * the t_ prefix.
	 */
	public static final String PEDOMETER_TOTAL_WATCH_MAC = "watch_mac"; // 计步表
																		// 手表MAC地址
	public static final String PEDOMETER_TOTAL_WATCH_TYPE = "watch_type"; // 计步表
																			// 手表类型
	public static final String PEDOMETER_TOTAL_ISUPLOAD = "isUpload"; // 计步表
																		// 是否已上传,
																		// false表示未上传,
																		// true表示已经上传到服务器

	public static final String WATCH_TRACK_TABLENAME = "watch_track"; // 手表通信二进制表
	public static final String WATCH_TRACK_ID = "_id"; // 手表通信二进制表ID
	public static final String WATCH_TRACK_USERID = "userId"; // 手表通信二进制用户ID
	/**
	 * pageNum and pageIndex are separate columns with separate strings.
	 */
	public static final String WATCH_TRACK_PAGENUM = "pageNum"; // 手表通信二进制分页下标
	/**
	 * The column is track_index rather than index, since INDEX is an SQL keyword and a bare column
	 * of that name would need quoting.
	 */
	public static final String WATCH_TRACK_INDEX = "track_index"; // 手表通信二进制内容下标
	public static final String WATCH_TRACK_CONTENT = "content"; // 手表通信二进制内容
	/**
	 * Described the same as WATCH_TRACK_INDEX, yet the column strings differ, track_index versus
	 * pageIndex.
	 */
	public static final String WATCH_TRACK_PAGEINDEX = "pageIndex"; // 手表通信二进制内容下标

	public static final String WATCH_LOCATION_TABLENAME = "watch_location"; // 云平台回推数据
																			// GPS定位表名
	public static final String WATCH_LOCATION_ID = "_id"; // 云平台回推数据 GPS定位ID
	/**
	 * Rows here come back from the cloud platform, so they share column strings with location but
	 * belong to a separate table.
	 */
	public static final String WATCH_LOCATION_USERID = "userId"; // 云平台回推数据 用户id
	public static final String WATCH_LOCATION_CREATETIME = "createtime"; // 云平台回推数据
																			// 数据创建时间
																			// (不在云平台更改)
	public static final String WATCH_LOCATION_LAT = "lat"; // 云平台回推数据 纬度
	public static final String WATCH_LOCATION_LNG = "lng"; // 云平台回推数据 经度
	public static final String WATCH_LOCATION_ALT = "alt"; // 云平台回推数据 高度
	public static final String WATCH_LOCATION_SPEED = "speed"; // 云平台回推数据 速度

	// 本地上传运动健康UserId 上传成功所要删除数据表的关系表，
	public static final String SPORTS_CACHE_TABLENAME = "t_sports_cache";
	// 上传成功删除数据id
	public static final String SPORTS_CACHE_ID = "_id";
	// 用户Id_ 获取本地userid,保存，获取每条记录userid时对比
	public static final String SPORTS_CACHE_USERID = "user_id";
	// 上一次数据创建的时间
	public static final String SPORTS_CACHE_START_TIME = "start_time";
	// 请求体json数据
	public static final String SPORTS_CACHE_JSONDATA = "data";
	// 上传服务器url
	public static final String SPORTS_CACHE_URL = "url";

	// 表盘下载下来本地对应关系表 t_dial_downloaded
	public static final String DIAL_DOWNLOADED_TABLENAME = "t_dial_downloaded";// 表名

	public static final String DIAL_DOWNLOADED_ID = "_id";// id

	public static final String DIAL_DOWNLOADED_USERID = "user_id"; // 用户id
	public static final String DIAL_DOWNLOADED_START_TIME = "start_time"; // 上一次数据创建的时间
	// 对应到表盘那表的ID关系
	public static final String DIAL_DOWNLOADED_IMG = "img"; // 图片
	public static final String DIAL_DOWNLOADED_NAME = "name"; // 名字
	/**
	 * Uses the same column string, file, as DIAL_FILE, which keeps a downloaded row matchable to
	 * its dial row by that value.
	 */
	public static final String DIAL_DOWNLOADED_FILE = "file"; // 对应表盘表的file
	/**
	 * Local file name on the device, distinct from the file URL held in the column above.
	 */
	public static final String DIAL_DOWNLOADED_FILE_NAME = "file_name"; // 存本地的对应文件名称

	public static final String DIAL_DOWNLOADED_WATCH_MAC = "watch_mac"; // 手表MAC地址
	public static final String DIAL_DOWNLOADED_WATCH_TYPE = "watch_type"; // 手表类型
	public static final String DIAL_DOWNLOADED_ISUPLOAD = "isUpload"; // 是否已上传,
																	// 0表示未上传,
																	// 1表示已经上传到服务器
																	// 2 = 上传失败

	// 表盘列表数据库Table名称
	public static final String DIAL_TABLENAME = "dial";
	// id
	public static final String DIAL_ID = "_id";
	// 用户id
	public static final String DIAL_USERID = "userId";
	// 数据创建时间 (不在云平台更改)
	public static final String DIAL_CREATETIME = "createtime";
	// 数据更新时间
	public static final String DIAL_UPDATETIME = "updatetime";

	// 缩略图url
	public static final String DIAL_THUMB = "thumb";
	// 文件url
	public static final String DIAL_FILE = "file";
	// 是否领取过 true=新的
	public static final String DIAL_ISNEW = "isNew";

	// 生理期详情数据库Table名称
	public static final String PERIOD_DETAILS_TABLENAME = "t_period_details";
	// 生理期表ID
	public static final String PERIOD_DETAILS_ID = "_id";
	// 生理期开始时间，时间戳指定该天0点0分0秒.
	public static final String PERIOD_DETAILS_START_TIME = "start_time";
	// 用户id
	public static final String PERIOD_DETAILS_USERID = "user_id";
	// 生理期情绪
	public static final String PERIOD_DETAILS_MOOD = "mood";
	// 生理期流量
	public static final String PERIOD_DETAILS_FLOW = "flow";
	// 生理期疼痛
	public static final String PERIOD_DETAILS_PAIN = "pain";

}
