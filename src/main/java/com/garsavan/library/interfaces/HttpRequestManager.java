/*
 * Keeps one app-wide Volley request queue, sends the app's backend requests through it and reports
 * each outcome to an HttpRequestCallbackListener. Most calls add an info query parameter built
 * from a UrlInfo (user id, app version, time zone, device id, brand, platform, watch type) and
 * headers carrying the language, the stored access token and the user id. When a reply carries one
 * of three particular status codes, the manager runs getPublicKeyByServer, getTokenByServer and,
 * for a stored user, bindToken, and then repeats the original call; status 800 instead sends a
 * login broadcast. Token, user id and area live in the shared-preferences file named by SP, and
 * the area picks which of two hosts the auth calls use.
 */
package com.garsavan.library.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.garsavan.library.interfaces.bean.LoginInfo;
import com.garsavan.library.interfaces.bean.UrlInfo;
import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.utils.DeviceUuidFactory;
import com.garsavan.library.utils.LLog;
import com.garsavan.library.utils.LogUtil;
import com.garsavan.library.utils.MD5Utils;
import com.garsavan.library.utils.TimeZoneUtils;
import com.garsavan.library.utils.TrafficInfoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维护全局统一的RequestQueue 负责异步请求、回调。
 */
public class HttpRequestManager {

	/**
	 * Name of the shared-preferences file that getToken, getArea and getUserId read and setToken
	 * writes; it is neither private nor final, so assigning it elsewhere changes which file all
	 * four use.
	 */
	public static  String SP="king_world";

	/**
	 * Lazily created by getInstance and then shared by every caller, together with its queue and
	 * the count field.
	 */
	private static HttpRequestManager httpRequestManager;

	/**
	 * Static, so the context given to the first getInstance call serves every later request,
	 * toast, broadcast and preference read.
	 */
	private static Context mContext;

	/**
	 * Built on first use by getRequestQueue, never in the constructor.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * Fallback tag that addToRequestQueue applies when the caller gives none.
	 */
	private final String TAG = "HttpRequestManager";

	private static int reLoginNum;

	/**
	 * Only reachable through getInstance; it just stores the context, and no network or preference
	 * work happens until a request method runs.
	 */
	private HttpRequestManager(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call's context is kept; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static HttpRequestManager getInstance(Context context) {
		if (null == httpRequestManager) {
			httpRequestManager = new HttpRequestManager(context);
		}
		return httpRequestManager;
	}

	/**
	 * Uploads one file as a multipart body and parses the reply text into a JSONObject; text that
	 * is not a JSON object reaches onFail as the JSONException text. When offline it shows a
	 * toast, reports network_error and sends nothing.
	 */
	public void asynMultipartRequest(String url, String filepath,
			final HttpRequestCallbackListener listener) {
		if (!NetUtil.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "network_error", Toast.LENGTH_SHORT)
					.show();
			listener.onFail("network_error");
			return;
		}
		List<Part> partList = new ArrayList<>();
		try {
			partList.add(new StringPart("platform",
					String.valueOf(Constant.PLATFORM_CODE)));
			// If the file is missing, the caller is told and no request is sent.
			partList.add(new FilePart("data", new File(filepath)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			listener.onFail(e.toString());
			return;
		}
		// Parts keep their list order: the platform field first, then the file under the name
		// data.
		MultipartRequest multipartRequest = new MultipartRequest(url,
				partList.toArray(new Part[partList.size()]),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							listener.onSuccessJSONObject(new JSONObject(response));
						} catch (JSONException e) {
							listener.onFail(e.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// error.getMessage() may be null here; the error object itself is passed
						// on so the log keeps the stack trace.
						Log.e("MultipartRequest", error.getMessage(), error);
						listener.onFail(error.toString());
					}
				});
		getRequestQueue().add(multipartRequest);
	}
	
    public InputStream synRequest(String url, String requestMethod,
			Map<String, Object> params) {
		return null;
	}

	/**
	 * Main request path: appends the info parameter to url, sends POST through
	 * JsonObjectPostRequest with parames, and any other method through XrJsonObjectRequest with
	 * parames turned into a JSON body. Replies are checked for the token-refresh and status-800
	 * cases before reaching the listener. Unlike the other entry points, going offline shows no
	 * toast here.
	 */
	public void asynRequest(String url, final int method,
			final Map<String, Object> parames,
                            final HttpRequestCallbackListener listener) {

		if (!NetUtil.isNetworkConnected(mContext)) {
			listener.onFail("network_error");
			return;
		}

		final StringBuffer stringBuffer = new StringBuffer();
		// The separator depends on whether url already has a query, so info always lands as a
		// query parameter; both branches otherwise build the same UrlInfo.
		if (url.contains("?")) {
			stringBuffer.append(url);
			stringBuffer.append("&info=");
			UrlInfo urlInfo = new UrlInfo();
			// The stored user id must parse as a decimal integer; with none stored getUserId
			// returns "0", giving user id 0.
			urlInfo.setUserId(Integer.parseInt(getUserId()));
			urlInfo.setAppVer(getVersion());
			try {
				// Takes the characters from index 3 up to the first colon. If the value had the
				// form GMT+08:00 this yields +08, which contains +0, so every 0 is removed to give
				// +8; +00 or -00 become 0, -05 becomes -5, and +10 is kept as it is.
				String dev=TimeZoneUtils.getCurrentTimeZone().substring(3, TimeZoneUtils.getCurrentTimeZone().indexOf(":"));
				if(dev.equals("+00")||dev.equals("-00")){
					dev="0";
				}else if(dev.contains("+0")||dev.contains("-0")){
					dev=dev.replace("0","");
				}
				urlInfo.setCurZone(dev);
			}catch (Exception e){
				// Any failure in the parsing above, such as a value with no colon, where indexOf
				// returns -1 and substring throws, sends the fixed zone +8 instead.
				urlInfo.setCurZone("+8");
			}

			urlInfo.setDevId(new DeviceUuidFactory(mContext)
					.getDeviceUuid().toString());
			urlInfo.setDevInfo(android.os.Build.BRAND);
			urlInfo.setPlatform(Constant.PLATFORM_CODE);
			urlInfo.setWatchType(WatchType.getWatchType(mContext));

			// The info value is the UrlInfo serialized as JSON text, appended right after info=.
			stringBuffer.append(JsonUtil.toJsonObject(urlInfo).toString());
		}else {
			stringBuffer.append(url);
			stringBuffer.append("?info=");
			UrlInfo urlInfo = new UrlInfo();
			urlInfo.setUserId(Integer.parseInt(getUserId()));
			urlInfo.setAppVer(getVersion());
			try {
				String dev=TimeZoneUtils.getCurrentTimeZone().substring(3, TimeZoneUtils.getCurrentTimeZone().indexOf(":"));
				if(dev.equals("+00")||dev.equals("-00")){
					dev="0";
				}else if(dev.contains("+0")||dev.contains("-0")){
					dev=dev.replace("0","");
				}
				urlInfo.setCurZone(dev);
			}catch (Exception e){
				urlInfo.setCurZone("+8");
			}

			urlInfo.setDevId(new DeviceUuidFactory(mContext)
					.getDeviceUuid().toString());
			urlInfo.setDevInfo(android.os.Build.BRAND);
			urlInfo.setPlatform(Constant.PLATFORM_CODE);
			urlInfo.setWatchType(WatchType.getWatchType(mContext));

			stringBuffer.append(JsonUtil.toJsonObject(urlInfo).toString());
		}


        // Method.POST is 1; every other value, including GET and DELETE, takes the
        // XrJsonObjectRequest branch below.
        if (method == Method.POST) {

            JsonObjectPostRequest request = new JsonObjectPostRequest(
                    stringBuffer.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply without a status field throws JSONException and ends in
                                // onFail with the exception text.
                                String satus = response.getString("status");
                                // For these three codes a fresh token is fetched and, once that
                                // succeeds, asynRequest is called again with the original url, so
                                // the info parameter is rebuilt rather than appended twice. The
                                // caller's listener gets the replay's result. Each pass spends one
                                // of the three key fetches that count allows, so repeated refresh
                                // codes end in onFail.
                                if ("20002".equals(satus)
                                        || "10014".equals(satus)
                                        || "12002".equals(satus)) {
                                    getPublicKeyByServer(new HttpRequestCallbackListener() {
                                        @Override
                                        public void onSuccessJSONObject(
                                                JSONObject response) {
                                            asynRequest(url, method, parames,
                                                    listener);
                                        }

                                        @Override
                                        public void onFail(String errorMessage) {
                                            listener.onFail(errorMessage);
                                        }
                                    });
                                } else if ("800".equals(satus)) {
                                    // For status 800 the caller first gets onFail("800"); then the
                                    // data object of the same reply is turned into a LoginInfo and
                                    // broadcast.
                                    listener.onFail(satus);
                                    LoginInfo login = JsonUtil.toModel(
                                            JsonUtil
                                                    .toJsonObject(
                                                            response
                                                                    .toString())
                                                    .getAsJsonObject("data"),
                                            LoginInfo.class);
                                    Intent intent = new Intent(
                                            "com.king.world.MULTIPLAYER_LOGIN_ACTION");
                                    intent.putExtra("data", login);
                                    // setPackage limits delivery to receivers inside this app.
                                    intent.setPackage(mContext.getPackageName());
                                    mContext.sendBroadcast(intent);
								} else {
									// Any other status counts as accepted and resets the key-fetch
									// budget, so the next refresh cycle again gets three attempts.
									count = 0;
									listener.onSuccessJSONObject(response);
								}
								// Traffic logging runs after every parsed reply, whatever its
								// status, and logs the full URL including the info JSON.
								TrafficInfoUtil t = new TrafficInfoUtil(mContext);
								LLog.i("流量统计", "网络请求：" + stringBuffer.toString()
										+ ";耗费流量：" + t.getTrafficInfo());

							} catch (JSONException e) {
                                e.printStackTrace();
                                listener.onFail(e.toString());
                            }
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							listener.onFail(error.toString());
							TrafficInfoUtil t = new TrafficInfoUtil(mContext);
							LLog.i("流量统计", "网络请求：" + stringBuffer.toString()
									+ ";耗费流量：" + t.getTrafficInfo());
						}
					}, parames) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> params = new HashMap<>();
					params.put("Accept-Language", Locale.getDefault().getLanguage());
					params.put("Access-Token", getToken());
					params.put("Session-Id", getUserId());
					params.put("App-Name", Constant.APP_NAME);
					Log.i("wl", "-Session--" + getUserId());
					return params;
				}
			};
			getRequestQueue().add(request);

		} else {
			// Non-POST body: Gson turns the map into JSON text, which is then parsed into a
			// JSONObject; a null map sends a null body.
			Gson gson = new Gson();
			try {
				JSONObject json = null;
				if(parames!=null){
					json=new JSONObject(gson.toJson(parames));
				}
					// The reply handling here matches the POST branch: refresh-and-replay on the
					// three codes, broadcast on 800, otherwise a count reset and
					// onSuccessJSONObject.
					XrJsonObjectRequest xrJsonObjectRequest = new XrJsonObjectRequest(
							method,
							stringBuffer.toString(),
							json,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										String satus = response
												.getString("status");
										if ("20002".equals(satus)
												|| "10014".equals(satus)
                                                || "12002".equals(satus)) {
                                            getPublicKeyByServer(new HttpRequestCallbackListener() {
                                                @Override
                                                public void onSuccessJSONObject(
                                                        JSONObject response) {
                                                    asynRequest(url, method, parames,
                                                            listener);
                                                }

                                                @Override
                                                public void onFail(String errorMessage) {
                                                    listener.onFail(errorMessage);
                                                }
                                            });
										} else if ("800".equals(satus)) {

											listener.onFail(satus);
											LoginInfo login = JsonUtil.toModel(
													JsonUtil
															.toJsonObject(
																	response
																			.toString())
															.getAsJsonObject("data"),
													LoginInfo.class);
											Intent intent = new Intent(
													"com.king.world.MULTIPLAYER_LOGIN_ACTION");
											intent.putExtra("data", login);
											intent.setPackage(mContext.getPackageName());
											mContext.sendBroadcast(intent);
										} else {
											count = 0;
											listener.onSuccessJSONObject(response);
										}
										TrafficInfoUtil t = new TrafficInfoUtil(
												mContext);
										LLog.i("流量统计", "网络请求："
												+ stringBuffer.toString()
												+ ";耗费流量："
												+ t.getTrafficInfo());
									} catch (JSONException e) {
										e.printStackTrace();
										listener.onFail(e.toString());
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									listener.onFail(error.toString());
									TrafficInfoUtil t = new TrafficInfoUtil(
											mContext);
									LLog.i("流量统计", "网络请求：" + stringBuffer.toString()
											+ ";耗费流量：" + t.getTrafficInfo());
								}
							}) {
						@Override
						public Map<String, String> getHeaders()
								throws AuthFailureError {
							HashMap<String, String> headers = new HashMap<>();
							headers.put("Accept-Language", Locale
									.getDefault().getLanguage());
							headers.put("Access-Token", getToken());
							headers.put("Session-Id", getUserId());
							headers.put("App-Name", Constant.APP_NAME);
							return headers;
						}
					};
					getRequestQueue().add(xrJsonObjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

	}

	/**
	 * Plain request with no info parameter, no custom headers and no status check: every parsed
	 * reply goes to onSuccessJSONObject and only transport errors reach onFail. Offline it shows a
	 * toast asking the user to check the network.
	 */
	public void asynRequest(String url, int method,
                            final HttpRequestCallbackListener listener) {
		if (!NetUtil.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT)
					.show();
			listener.onFail("network_error");
			return;
		}
		XrJsonObjectRequest jsonObjectPostRequest = new XrJsonObjectRequest(
				method,
				url,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						listener.onSuccessJSONObject(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onFail(error.toString());
					}
				});
		getRequestQueue().add(jsonObjectPostRequest);
	}

	/**
	 * Sends the request with a bearer Authorization header built from tmpToken plus fixed Host and
	 * Connection headers, instead of the stored token. Replies are passed through unchecked, as in
	 * the three-argument asynRequest.
	 */
	public void asynRequest(final String tmpToken, String url, int method,
                            final HttpRequestCallbackListener listener) {
		if (!NetUtil.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "network_error", Toast.LENGTH_SHORT)
					.show();
			listener.onFail("network_error");
			return;
		}
		XrJsonObjectRequest jsonObjectPostRequest = new XrJsonObjectRequest(
				method,
				url,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						listener.onSuccessJSONObject(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onFail(error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Host", "api.linkedin.com");
				headers.put("Connection", "Keep-Alive");
				headers.put("Authorization", "Bearer " + tmpToken);

				return headers;
			}
		};
		getRequestQueue().add(jsonObjectPostRequest);
	}

	/**
	 * Sends jsonRequest as the body to url exactly as given, with no info parameter. Status
	 * handling and the refresh-and-replay path match asynRequest, with the replay calling
	 * asynJsonRequest again. It does not log traffic.
	 */
	public void asynJsonRequest(final String url, final int method,
			final JSONObject jsonRequest,
                                final HttpRequestCallbackListener listener) {
		if (!NetUtil.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT)
					.show();
			listener.onFail("network_error");
			return;
		}
		XrJsonObjectRequest jsonObjectPostRequest = new XrJsonObjectRequest(
				method,
				url,
				jsonRequest,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String satus = response.getString("status");
							if ("20002".equals(satus)
									|| "10014".equals(satus)
                                    || "12002".equals(satus)) {
                                getPublicKeyByServer(new HttpRequestCallbackListener() {
                                    @Override
                                    public void onSuccessJSONObject(
                                            JSONObject response) {
                                        // The replay reuses the same JSONObject instance as its
                                        // body.
                                        asynJsonRequest(url, method, jsonRequest,
                                                listener);
                                    }

                                    @Override
                                    public void onFail(String errorMessage) {
                                        listener.onFail(errorMessage);
                                    }
                                });
							} else if ("800".equals(satus)) {

								listener.onFail(satus);
								LoginInfo login = JsonUtil.toModel(
										JsonUtil
                                                .toJsonObject(response.toString())
                                                .getAsJsonObject(
                                                        "data"),
										LoginInfo.class);
								Intent intent = new Intent("com.king.world.MULTIPLAYER_LOGIN_ACTION");
								intent.putExtra("data", login);
								intent.setPackage(mContext.getPackageName());
								mContext.sendBroadcast(intent);
							} else {
								count = 0;
								listener.onSuccessJSONObject(response);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onFail(e.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onFail(error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Accept-Language", Locale.getDefault()
						.getLanguage());
				headers.put("Access-Token", getToken());
				headers.put("Session-Id", getUserId());
				headers.put("App-Name", Constant.APP_NAME);
				return headers;
			}
		};
		getRequestQueue().add(jsonObjectPostRequest);
	}

	/**
	 * Same flow as asynJsonRequest, but the body is a JSONArray while the reply is still parsed as
	 * a JSONObject, so the status checks apply unchanged.
	 */
	public void asynJsonArrayRequest(final String url, final int method,
			final JSONArray jsonRequest,
                                     final HttpRequestCallbackListener listener) {
		if (!NetUtil.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT)
					.show();
			listener.onFail("network_error");
			return;
		}
		XrJsonArrayRequest jsonArrayRequest = new XrJsonArrayRequest(method,
				url, jsonRequest, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String satus = response.getString("status");
					if ("20002".equals(satus) || "10014".equals(satus)
                            || "12002".equals(satus)) {
                        getPublicKeyByServer(new HttpRequestCallbackListener() {
                            @Override
                            public void onSuccessJSONObject(
                                    JSONObject response) {
                                asynJsonArrayRequest(url, method, jsonRequest,
                                        listener);
                            }

                            @Override
                            public void onFail(String errorMessage) {
                                listener.onFail(errorMessage);
                            }
                        });
					} else if ("800".equals(satus)) {

						listener.onFail(satus);
						LoginInfo login = JsonUtil.toModel(
								JsonUtil.toJsonObject(response.toString())
										.getAsJsonObject("data"),
								LoginInfo.class);
						Intent intent = new Intent("com.king.world.MULTIPLAYER_LOGIN_ACTION");
						intent.putExtra("data", login);
						intent.setPackage(mContext.getPackageName());
						mContext.sendBroadcast(intent);
					} else {
						count = 0;
						listener.onSuccessJSONObject(response);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					listener.onFail(e.toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onFail(error.toString());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Accept-Language", Locale.getDefault()
						.getLanguage());
				headers.put("Access-Token", getToken());
				headers.put("Session-Id", getUserId());
				headers.put("App-Name", Constant.APP_NAME);
				return headers;
			}
		};
		getRequestQueue().add(jsonArrayRequest);
	}

	/**
	 * Every method adds to this single queue, built with the static context on first use, which is
	 * why cancelPendingRequests can reach requests made anywhere in the class.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		return mRequestQueue;
	}

	/**
	 * A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels those
	 * requests.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	/**
	 * Always tags with TAG.
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	/**
	 * Does nothing when no request has created the queue yet.
	 */
	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	/**
	 * These values are passed unchanged as the method argument of the request classes and mirror
	 * the numbering of Volley's Request.Method for the same verbs.
	 */
	public interface Method {
		int DEPRECATED_GET_OR_POST = -1;

		int GET = 0;

		int POST = 1;

		int PUT = 2;

		int DELETE = 3;
	}

	/**
	 * 请求返回值的回调监听接口 1.请求返回的数据转成jsonobject onSuccessJSONObject(JSONObject jsonObj)
	 * 2.请求过程中的错误 onFail(String errorMsg)
	 */
	public interface HttpRequestCallbackListener {
		void onSuccessJSONObject(
				JSONObject response);

		/**
		 * errorMsg may be network_error, a status code such as 800, a server message field, or the
		 * text of an exception or VolleyError.
		 */
		void onFail(String errorMsg);
	}

	/**
	 * Returns an empty string when no token has been stored, and that empty value is still sent as
	 * the Access-Token header.
	 */
	public String getToken() {
		return mContext.getSharedPreferences(SP,
				Context.MODE_PRIVATE).getString(
				"token", "");
	}

	private boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * Defaults to Constant.AREA_CHINA; any other stored value selects the second host in the auth
	 * and config calls.
	 */
	public String getArea() {

		String defaultLanguage = Constant.AREA_CHINA;
		String language = mContext.getSharedPreferences(SP,
				Context.MODE_PRIVATE).getString(
				"area", defaultLanguage);
		return language;
	}

	/**
	 * Stored as a string and parsed as an int by callers; the default "0" counts as no user, so
	 * getTokenByServer skips bindToken.
	 */
	public String getUserId() {
		return mContext.getSharedPreferences(SP,
				Context.MODE_PRIVATE).getString(
				"userId", "0");
	}

	/**
	 * commit writes synchronously, so a following getToken, such as in bindToken's headers,
	 * already sees the new token.
	 */
	public void setToken(String token) {
		mContext.getSharedPreferences(SP, Context.MODE_PRIVATE)
				.edit().putString("token", token).commit();
	}

	// number of public-key requests since a request was last accepted; at most three are tried
	int count = 0;

	/**
	 * First step of the token refresh. On status 200 it joins data.publicKey and data.salt, hashes
	 * the result with MD5Utils.getMd5Value and hands both to getTokenByServer with the same
	 * listener; any other status reports the server's message.
	 */
	public void getPublicKeyByServer(final HttpRequestCallbackListener listener) {
		if (!NetUtil.isNetworkConnected(mContext)) {
			listener.onFail("network_error");
			return;
		}

        String url = "";
        if (getArea().equals(Constant.AREA_CHINA)) {
            url = "https://api-cn.vendor.example/v2/auth/public-key?appVersion=" + Constant.getVersionCode(mContext) + "&apiVersion=" + Constant.API_VERSION + "&platform=" + Constant.PLATFORM_CODE;
        } else {
            url = "https://api-eu.vendor.example/v2/auth/public-key?appVersion=" + Constant.getVersionCode(mContext) + "&apiVersion=" + Constant.API_VERSION + "&platform=" + Constant.PLATFORM_CODE;
        }
		// count is checked and raised before queuing, and no path in this method lowers it, so a
		// fourth call with no accepted reply in between fails at once without network traffic.
		if (count < 3) {
			count++;
			Log.i("wl", "-----getPublicKeyByServer-------" + url);
			final String tempurl = url;
			XrJsonObjectRequest stringRequest = new XrJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

					try {
						LogUtil.i("wl",
								"------getPublicKeyByServer------"
										+ response.toString());
						String status = response.getString("status");
						if ("200".equals(status)) {
							String publicKey = response.getJSONObject("data")
									.getString("publicKey");
							// Order matters: the key comes first and the salt second; swapping
							// them would give a different authKey.
							String tmp = publicKey
									+ response.getJSONObject("data").getString(
									"salt");
							String AuthKey = MD5Utils.getMd5Value(tmp);
							getTokenByServer(publicKey, AuthKey, listener);
						} else {
							listener.onFail(response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onFail(e.toString());
					}
					// Logs traffic even when the status check or parsing above has already failed.
					TrafficInfoUtil t = new TrafficInfoUtil(mContext);
					LLog.i("流量统计", "网络请求：" + tempurl + ";耗费流量："
							+ t.getTrafficInfo());
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listener.onFail(error.toString());
				}
			}) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					// Only the language header is sent; no stored token or user id goes with the
					// public-key request.
					HashMap<String, String> headers = new HashMap<>();
					headers.put("Accept-Language", Locale.getDefault()
							.getLanguage());
					return headers;
				}

			};

			getRequestQueue().add(stringRequest);
		} else {
			// The failure text says, in Chinese, that getting the token failed more than three
			// times.
			listener.onFail("获取token失败超过三次");
		}
	}

	/**
	 * 获取入口配置
	 */
	public void getUrlConfig(final HttpRequestCallbackListener listener) {
		// Fetches the entry configuration from the area's host, sending the stored token, and
		// passes the whole reply to onSuccessJSONObject without checking its status; it is not
		// limited by count and does not add the info parameter.
		if (!NetUtil.isNetworkConnected(mContext)) {
			listener.onFail("network_error");
			return;
		}

		String url = "";
		if (getArea().equals(Constant.AREA_CHINA)) {
			url = "https://api-cn.vendor.example/v2/auth/entry-config";
		} else {
			url = "https://api-eu.vendor.example/v2/auth/entry-config";
		}
			Log.i("wl", "-----getUrlConfig-------" + url);
    	final String tmpurl = url;
        XrJsonObjectRequest stringRequest = new XrJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccessJSONObject(response);
    			TrafficInfoUtil t=new TrafficInfoUtil(mContext);
    			LLog.i("流量统计", "网络请求："+tmpurl+";耗费流量："+t.getTrafficInfo());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFail(error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept-Language", Locale.getDefault().getLanguage());
                headers.put("Access-Token", getToken());
                return headers;
            }

        };

        getRequestQueue().add(stringRequest);
    }
	/**
	 * 获取token
	 */
	public void getTokenByServer(String publicKey, String authKey,
                                 final HttpRequestCallbackListener listener) {
		// Posts publicKey and authKey to the area's access-token endpoint without overriding
		// headers, so no stored token or language header is added here.
		if (!NetUtil.isNetworkConnected(mContext)) {
			listener.onFail("network_error");
			return;
		}
		String url = null;
		if (getArea().equals(Constant.AREA_CHINA)) {
			url = "https://api-cn.vendor.example/v2/auth/access-token";
		} else {
			url = "https://api-eu.vendor.example/v2/auth/access-token";
		}
		Log.i("wl", "-----getTokenByServer-------" + url);
		final String tempurl = url;
		Map<String, Object> map = new HashMap<>();
		map.put("publicKey", publicKey);
		map.put("authKey", authKey);
		JsonObjectPostRequest stringRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("wl","-----获取token-------"+response.optString("status"));
							String status = response.getString("status");
							if ("200".equals(status)) {
								// The new token is written before any callback, so both bindToken
								// and a replay in the asyn* methods read it through getToken.
								setToken(response.getJSONObject("data")
										.getString("accessToken"));
								// With a stored user id above 0 the listener receives bindToken's
								// result rather than this reply; with 0 it gets the token reply
								// directly.
								if (Integer.parseInt(getUserId()) > 0) {
									bindToken(listener);
								} else {
									listener.onSuccessJSONObject(response);
								}
							} else {
								listener.onFail(response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onFail(e.toString());
						}
						TrafficInfoUtil t = new TrafficInfoUtil(mContext);
						LLog.i("流量统计", "网络请求：" + tempurl + ";耗费流量："
								+ t.getTrafficInfo());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onFail(error.toString());
					}
				}, map);
		getRequestQueue().add(stringRequest);
	}


	/**
	 * 绑定token
	 */
	public void bindToken(final HttpRequestCallbackListener listener) {
		// Links the freshly stored token to the stored user and this device by posting kwId and
		// devId with the new token in Access-Token; only status 200 counts as success.
		if (!NetUtil.isNetworkConnected(mContext)) {
			listener.onFail("network_error");
			return;
		}
		String url = null;
		if (getArea().equals(Constant.AREA_CHINA)) {
			url = "https://api-cn.vendor.example/v2/user/bind-token";
		} else {
			url = "https://api-eu.vendor.example/v2/user/bind-token";
		}
		Log.i("wl", "-----bindToken-------" + url);
		final String tempurl = url;
		Map<String, Object> map = new HashMap<>();
		// The user id is sent as the stored string, not parsed to an int.
		map.put("kwId", getUserId());
		map.put("devId", new DeviceUuidFactory(mContext).getDeviceUuid().toString());

		JsonObjectPostRequest stringRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("wl","-----bindToken-------"+response.toString());
							String status = response.getString("status");
							if ("200".equals(status)) {
								listener.onSuccessJSONObject(response);
							} else {
								listener.onFail(response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onFail(e.toString());
						}
						TrafficInfoUtil t = new TrafficInfoUtil(mContext);
						LLog.i("流量统计", "网络请求：" + tempurl + ";耗费流量："
								+ t.getTrafficInfo());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onFail(error.toString());
					}
				}, map) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("Accept-Language", Locale.getDefault().getLanguage());
				headers.put("Access-Token", getToken());
				return headers;
			}
		};
		getRequestQueue().add(stringRequest);
	}

	/**
	 * Returns the installed versionName, or 1.0 if the package lookup fails.
	 */
	private String getVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "1.0";
	}
}
