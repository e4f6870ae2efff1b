/*
 * Wraps every call the app makes to its server. Each public method builds a GET query string on
 * top of BASE_URL, or a multipart form for the two uploads, and hands it to the JsonServer
 * singleton. The JSON reply then becomes one call on the OnAppRequestFinished listener. Every
 * reply is read the same way with org.json: a status field that means success only when it is
 * exactly Y, a msg field passed on as the message, and, for most requests, one more key whose
 * value Gson maps onto a bean or list. The listener always receives REQUEST_SUCCESS or
 * REQUEST_FAILED, a message, and that bean, list or null. The object is a lazily created singleton
 * holding the logged-in user, a check-code holder and a flag set by resetPWD, so methods that read
 * mLoginInfo need login or setLoginInfo to have stored a user first.
 */
package com.dalvovan.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvovan.server.bean.AddPlatenoResult;
import com.dalvovan.server.bean.BookParkInfo;
import com.dalvovan.server.bean.CheckCodeInfo;
import com.dalvovan.server.bean.CollectInfo;
import com.dalvovan.server.bean.CommentItem;
import com.dalvovan.server.bean.CuofengDetail;
import com.dalvovan.server.bean.DataList;
import com.dalvovan.server.bean.HelpMsg;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.server.bean.MyParkProductItem;
import com.dalvovan.server.bean.MyProductInfo;
import com.dalvovan.server.bean.PDCollectItem;
import com.dalvovan.server.bean.PKCollectItem;
import com.dalvovan.server.bean.ParkHistoryItem;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.server.bean.ParkReqInfo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is no explicit constructor, so the default public one exists. Only the object returned by
 * getInstance is shared; an AppServer built with new keeps its own login, flag and check-code
 * state apart from it.
 */
public class AppServer {
    /**
     * Read each time a URL is built and never copied, so assigning a new value redirects every
     * later request. Every relative path below starts without a slash, so BASE_URL + "help.json"
     * only joins cleanly because the value ends in one; a value without the trailing slash would
     * run host and path together.
     */
    public static String BASE_URL = "http://www.parking.example/";

    /**
     * Compared with equals against the reply's status text, so the match is exact and
     * case-sensitive. A lower-case "y", "N" or any other value leaves the request reported as
     * failed.
     */
    private static final String STATUS_Y = "Y";
    private static final String STATUS_N = "N";

    /**
     * Every reply parser reads these two keys first. If either is missing, org.json's getString
     * throws JSONException, the catch block runs, and the listener gets REQUEST_FAILED. A missing
     * status also leaves the fixed default message in place instead of any text from the server.
     */
    private static final String KEY_STATUS = "status";
    private static final String KEY_MESSAGE = "msg";
    /**
     * Only getCommentList reads this key; its value becomes DataList.count next to the parsed
     * comment items.
     */
    private static final String KEY_COUNT = "count";

    /**
     * First argument of every onAppRequestFinished call. Each callback starts at REQUEST_FAILED
     * and only moves to REQUEST_SUCCESS after status and msg have both been read and status equals
     * Y.
     */
    public static final int REQUEST_SUCCESS = 1;
    public static final int REQUEST_FAILED = 0;

    /**
     * Holder for a CheckCodeInfo. None of the request methods write it, not even getcheckcode or
     * getCheckCodeforget, which pass their parsed CheckCodeInfo to the listener instead. It is
     * null until a caller stores something with setmCheckCodeInfo.
     */
    private CheckCodeInfo mCheckCodeInfo;
    /**
     * Single shared instance, null until the first getInstance call.
     */
    private static AppServer mInstance;
    /**
     * The logged-in user. It is written by login whenever a reply carries a user object, and by
     * setLoginInfo. Its getId() supplies the client id for getProductList, unbookPark, both
     * favorite lists, getMyPublish, getLintingPublish, getLintingRequest, cancelLintingRequest,
     * bindPlate and doInPark, and for getCuofengList through getLoginInfo.
     */
    private LoginInfo mLoginInfo;

    /**
     * Creates the instance on first use and returns that same object afterwards. Login state
     * stored through it is therefore seen by every caller that goes through getInstance, including
     * getCuofengList, which reads the user through this accessor rather than the field.
     */
    public static AppServer getInstance() {
        if (mInstance == null)
            mInstance = new AppServer();
        return mInstance;
    }
    /**
     * Starts false. resetPWD sets it to true once a reply's status and msg have both been parsed,
     * whatever the status value was. Nothing in the class sets it back, so a caller clears it with
     * setFlag(false) before waiting on the next reset.
     */
    private boolean flag = false;
    
    /**
     * Lets a caller check whether resetPWD has received a readable reply since the flag was last
     * cleared.
     */
    public boolean getFlag(){
    	return flag;
    }
    
    /**
     * The only way the flag returns to false; resetPWD never clears it, not even when the reset
     * fails.
     */
    public void setFlag(boolean flag){
    	this.flag = flag;
    }

    /**
     * Returns the user from the last login reply that contained a parsable user object, or
     * whatever setLoginInfo stored. It is null before either has happened.
     */
    public LoginInfo getLoginInfo() {
        return mLoginInfo;
    }

    /**
     * Replaces the stored user outright. Passing null makes isLogin false and makes every method
     * that calls mLoginInfo.getId() throw NullPointerException while building its URL, until a
     * user is stored again.
     */
    public void setLoginInfo(LoginInfo info) {
        mLoginInfo = info;
    }

    /**
     * Only tests for a stored user. login stores the parsed user whenever the reply has a user
     * key, even when status is not Y. A true result therefore means a user object is present, not
     * that the last login call succeeded.
     */
    public boolean isLogin() {
        return mLoginInfo != null;
    }
    
    
    
    /*供用户查询验证码的使用*/
    public CheckCodeInfo getmCheckCodeInfo() {
		return mCheckCodeInfo;
	}
	/**
	 * Stores a caller-supplied CheckCodeInfo for later reads through getmCheckCodeInfo. Within the
	 * class nothing but that getter reads it.
	 */
	public void setmCheckCodeInfo(CheckCodeInfo mCheckCodeInfo) {
		this.mCheckCodeInfo = mCheckCodeInfo;
	}
	/**
     * 用户登录
     *
     * @param uname    名字
     * @param pwd      密码
     * @param listener 监听器
     */
    public void login(String uname, String pwd, final OnAppRequestFinished listener) {
        // Builds the login query. The password goes through encode, so p@ss word is sent as
        // p%40ss+word, and characters such as & or = cannot end the parameter early. encode throws
        // on null, so pwd must be non-null.
        String url = BASE_URL + "user/cas/userValidate.jsp?phone=" + uname + "&logPassword=" + encode(pwd);
        // Hands the URL to JsonServer. The reply text comes back through onRequestFinished, and
        // every result of this method is delivered there rather than returned.
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                // Defaults for a reply that cannot be parsed: failed status, the fixed
                // communication-error message and no user. They reach the listener unchanged if
                // new JSONObject throws, for example on an empty or non-JSON reply.
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                LoginInfo info = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    // Status is read before msg, and both before the payload. A reply that breaks
                    // partway keeps whatever was already assigned, so a missing msg leaves status
                    // failed with the default message.
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    // The user object is read whether or not status was Y. If the key is absent,
                    // JSONException is thrown here after status and message are already set. The
                    // listener then gets the server's message with a null info.
                    String dataJson = jobj.getString("user");
                    Gson gson = new Gson();
                    // A TypeToken is not needed for a non-generic class; it yields the same Type
                    // as LoginInfo.class, and Gson maps the fields identically either way.
                    Type type = new TypeToken<LoginInfo>() {
                    }.getType();
                    info = gson.fromJson(dataJson, type);
                    // Side effect shared with isLogin and with every method that reads mLoginInfo.
                    // The stored user is replaced as soon as a user object parses, before the
                    // listener runs and regardless of the status value.
                    mLoginInfo = info;
                } catch (JSONException e) {
                    // Parse failures are only printed. The catch does not return, so the listener
                    // call below runs in every case, carrying whatever status, message and payload
                    // were set before the throw.
                    e.printStackTrace();
                }
                // A null listener is allowed. The request is still sent and mLoginInfo is still
                // updated, but no caller hears the outcome.
                if (listener != null)
                    listener.onAppRequestFinished(status, message, info);
            }

        });
    }
    
    
    
    /**
     * Asks the server to validate a uuid and reports only status and message. No payload key is
     * read, so data is always null and the listener call is the callback's only effect.
     */
    public void checkUUID(String uuid, final OnAppRequestFinished listener) {
        String url = BASE_URL + "user/cas/uuidValidate.jsp?uuid=" + uuid;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }

        });
    }

    /**
     * Both the new and the old password go through encode, so both must be non-null. The id comes
     * from the caller rather than from mLoginInfo, so this method does not need a stored login. No
     * payload is read; the outcome rests on status alone.
     */
    public void modifyPasswd(String id, String pwd, String oldpwd, final OnAppRequestFinished listener) {
        String url = BASE_URL + "user/user-json/userUpdate.xview?doType=34&id=" + id + "&logPassword=" + encode(pwd)
                + "&logPasswordOld=" + encode(oldpwd);
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }

        });
    }

    /**
     * Sends the new phone, the old phone and a check code in one query. It shares the userUpdate
     * endpoint with modifyPasswd and differs from it in doType and parameters. Only status and
     * message reach the listener; the reply's other keys are ignored.
     */
    public void modifyMobile(String id, String newPhone, String phone, String checkCode, final OnAppRequestFinished listener) {
        String url = BASE_URL + "user/user-json/userUpdate.xview?doType=33&id=" + id + "&phone=" + newPhone
                + "&phoneOld=" + phone + "&checkCode=" + checkCode;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }

        });
    }
    /**
     * Queries parks around a point for the given client. lat and lng are doubles appended with
     * Double.toString, so 31.2 is sent as 31.2, while a value smaller than 0.001 in size prints in
     * E notation, for example 1.0E-4. The window is fixed at start 0 and range 100, so no paging
     * input is exposed.
     */
    public void getLintingList(double lat, double lng, int distance, String cltid, final OnAppRequestFinished listener) {
        String url = BASE_URL + "park/park-site-json/parkList.xview?doType=33&lat=" + lat + "&lng=" + lng
                + "&distance=" + distance + "&clientId=" + cltid + "&start=0&range=100";
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<ParkItem> list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    // Every park-list method reads its rows from parkList and maps them with a
                    // TypeToken, since List<ParkItem> cannot be named with a class literal. A Y
                    // reply without parkList throws here after status is set, so the listener gets
                    // REQUEST_SUCCESS with a null list.
                    String dataJson = jobj.getString("parkList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ParkItem>>() {
                    }.getType();
                    list = gson.fromJson(dataJson, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }

    /**
     * 无论是否登录，都能获取车位列表
     *
     * @param lat
     * @param lng
     * @param distance
     * @param listener
     */
    public void getLintingListN(double lat, double lng, int distance, final OnAppRequestFinished listener) {
        // Same query as getLintingList with doType 999 and no clientId, so it needs neither a
        // caller id nor a stored login. Reply handling is identical: parkList is read into a
        // ParkItem list.
        String url = BASE_URL + "park/park-site-json/parkList.xview?doType=999&lat=" + lat + "&lng=" + lng
                + "&distance=" + distance + "&start=0&range=100";
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<ParkItem> list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    String dataJson = jobj.getString("parkList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ParkItem>>() {
                    }.getType();
                    list = gson.fromJson(dataJson, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }
    
    /**
     * Adds productCat=SP to the park-list query, with doType 34 and the caller's id. clientId
     * appears before distance in the query string, unlike getLintingList; order inside a query
     * string does not matter, so this has no effect.
     */
    public void getBaoyueList(double lat, double lng, int distance, String id, final OnAppRequestFinished listener) {
        String url = BASE_URL + "park/park-site-json/parkList.xview?doType=34&productCat=SP&lat=" + lat + "&lng=" + lng + "&clientId=" + id
                + "&distance=" + distance + "&start=0&range=100";
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<ParkItem> list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    String dataJson = jobj.getString("parkList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ParkItem>>() {
                    }.getType();
                    list = gson.fromJson(dataJson, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }

	/**
	 * 无论是否登录，都能获取包月车位
	 *
	 * @param lat
	 * @param lng
	 * @param distance
	 * @param listener
	 */
	public void getBaoyueListN(double lat, double lng, int distance, final OnAppRequestFinished listener) {
		// The id-free counterpart of getBaoyueList, using doType 990 with productCat SP.
		// getCuofengListN uses the same doType with productCat MP, so the two URLs differ only in
		// that one value.
		String url = BASE_URL + "park/park-site-json/parkList.xview?doType=990&productCat=SP&lat=" + lat + "&lng=" + lng
				+ "&distance=" + distance + "&start=0&range=100";
		JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {
			@Override
			public void onRequestFinished(String jsonStr) {
				int status = REQUEST_FAILED;
				String message = "服务器通信错误";
				List<ParkItem> list = null;
				try {
					JSONObject jobj = new JSONObject(jsonStr);
					String s = jobj.getString(KEY_STATUS);
					message = jobj.getString(KEY_MESSAGE);
					if (s.equals(STATUS_Y)) {
						status = REQUEST_SUCCESS;
					} else {
						status = REQUEST_FAILED;
					}

					String dataJson = jobj.getString("parkList");
					Gson gson = new Gson();
					Type type = new TypeToken<List<ParkItem>>() {
					}.getType();
					list = gson.fromJson(dataJson, type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listener != null)
					listener.onAppRequestFinished(status, message, list);
			}
		});
	}

	/**
	 * 获取错峰停车信息，需已登录
	 *
	 * @param lat
	 * @param lng
	 * @param distance
	 * @param listener
	 */
	public void getCuofengList(double lat, double lng, int distance, final OnAppRequestFinished listener) {
		// Unlike the other list methods, the client id is not a parameter but is read from the
		// stored login through getInstance().getLoginInfo(). A user must be stored first;
		// otherwise getId() is called on null and NullPointerException is thrown here, before any
		// request is sent. Apart from clientId, the URL matches getCuofengListN's.
		String url = BASE_URL + "park/park-site-json/parkList.xview?doType=990&productCat=MP&lat=" + lat + "&lng="
				+ lng + "&clientId=" + getInstance().getLoginInfo().getId() + "&distance=" + distance + "&start=0&range=100";
		JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {
			@Override
			public void onRequestFinished(String jsonStr) {
				int status = REQUEST_FAILED;
				String message = "服务器通信错误";
				List<ParkItem> list = null;
				try {
					JSONObject jobj = new JSONObject(jsonStr);
					String s = jobj.getString(KEY_STATUS);
					message = jobj.getString(KEY_MESSAGE);
					if (s.equals(STATUS_Y)) {
						status = REQUEST_SUCCESS;
					} else {
						status = REQUEST_FAILED;
					}

					String dataJson = jobj.getString("parkList");
					Gson gson = new Gson();
					Type type = new TypeToken<List<ParkItem>>() {
					}.getType();
					list = gson.fromJson(dataJson, type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listener != null)
					listener.onAppRequestFinished(status, message, list);
			}
		});
	}

	/**
	 * 无论是否登录，都能获取错峰停车信息
	 *
	 * @param lat
	 * @param lng
	 * @param distance
	 * @param listener
	 */
	public void getCuofengListN(double lat, double lng, int distance, final OnAppRequestFinished listener) {
		// Same URL as getCuofengList without clientId, so it works with no stored login. Like
		// every callback here, it builds a fresh Gson per reply and keeps no state between calls.
		String url = BASE_URL + "park/park-site-json/parkList.xview?doType=990&productCat=MP&lat=" + lat + "&lng="
				+ lng + "&distance=" + distance + "&start=0&range=100";
		JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {
			@Override
			public void onRequestFinished(String jsonStr) {
				int status = REQUEST_FAILED;
				String message = "服务器通信错误";
				List<ParkItem> list = null;
				try {
					JSONObject jobj = new JSONObject(jsonStr);
					String s = jobj.getString(KEY_STATUS);
					message = jobj.getString(KEY_MESSAGE);
					if (s.equals(STATUS_Y)) {
						status = REQUEST_SUCCESS;
					} else {
						status = REQUEST_FAILED;
					}

					String dataJson = jobj.getString("parkList");
					Gson gson = new Gson();
					Type type = new TypeToken<List<ParkItem>>() {
					}.getType();
					list = gson.fromJson(dataJson, type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listener != null)
					listener.onAppRequestFinished(status, message, list);
			}
		});
	}
    
    
    /**
     * Uses the park-json path rather than park-site-json and sends no start or range. The String
     * parameter named type becomes productCat. A stored login is required because
     * mLoginInfo.getId() is read while the URL is built.
     */
    public void getProductList(String type, double lat, double lng, int distance, final OnAppRequestFinished listener) {
        String url = BASE_URL + "park/park-json/parkList.xview?doType=34&productCat=" + type + "&clientId=" + mLoginInfo.getId() + "&lat=" + lat + "&lng=" + lng
                + "&distance=" + distance;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<ParkItem> list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    String dataJson = jobj.getString("parkList");
                    Gson gson = new Gson();
                    // This type is the Gson Type for List<ParkItem>. It hides the method's String
                    // parameter of the same name, which Java allows inside an anonymous class, so
                    // that parameter is only used in the URL.
                    Type type = new TypeToken<List<ParkItem>>() {
                    }.getType();
                    list = gson.fromJson(dataJson, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }

    /**
     * Fetches one park by id with doType 991 and no client id. The payload is a single object
     * under park, so Gson is given ParkItem.class directly.
     */
    public void getParkDetailN(String parkId, final OnAppRequestFinished listener) {
        String url = BASE_URL + "park/park-json/parkList.xview?doType=991&id=" + parkId;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                ParkItem info = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    String dataJson = jobj.getString("park");
                    Gson gson = new Gson();
                    info = gson.fromJson(dataJson, ParkItem.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, info);
            }
        });
    }

    /**
     * Same single-park lookup with doType 35 and a client id supplied by the caller. Reply
     * handling matches getParkDetailN exactly, including a null ParkItem when park is missing.
     */
    public void getParkDetail(String parkId, String id, final OnAppRequestFinished listener) {
        String url = BASE_URL + "park/park-json/parkList.xview?doType=35&id=" + parkId + "&clientId=" + id;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                ParkItem info = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    String dataJson = jobj.getString("park");
                    Gson gson = new Gson();
                    info = gson.fromJson(dataJson, ParkItem.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, info);
            }
        });
    }

    /**
     * The range sent is page + 10 while start stays 0. Page 0 asks for 10 comments, page 2 for 12
     * and page 10 for 20, and each call starts again from the first comment.
     */
    public void getCommentList(String parkId, int page, final OnAppRequestFinished listener) {
        String url = BASE_URL + "park/park-site-json/parkCommentList.xview?doType=999&parkId=" + parkId
                + "&start=0&range=" + (page + 10);
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                DataList list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    // The comment rows and the total are both read before DataList is built. If
                    // count is missing, getString throws and list stays null even though the rows
                    // parsed. A count read as the text "37" becomes 37 through Integer.valueOf.
                    String dataJson = jobj.getString("parkCommentList");
                    int count = Integer.valueOf(jobj.getString(KEY_COUNT));
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<CommentItem>>() {
                    }.getType();
                    List<CommentItem> listitem = gson.fromJson(dataJson, type);
                    // DataList is assigned to list only after both fields are set, so the listener
                    // sees either a complete DataList or null.
                    DataList dataList = new DataList();
                    dataList.count = count;
                    dataList.list = listitem;
                    list = dataList;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }

    /**
     * Adds a favorite with doType 31 and the park sent as objectId. The created favorite comes
     * back under userFavorite and is mapped to CollectInfo.
     */
    public void collectPark(String clientId, String parkId, final OnAppRequestFinished listener) {
        String url = BASE_URL + "user/user-json/userFavoriteAdd.xview?doType=31&clientId=" + clientId
                + "&objectId=" + parkId;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                CollectInfo info = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    String dataJson = jobj.getString("userFavorite");
                    Gson gson = new Gson();
                    info = gson.fromJson(dataJson, CollectInfo.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, info);
            }
        });
    }

    /**
     * Identical to collectPark except for doType 32 and a product id sent as objectId. Both parse
     * userFavorite into CollectInfo.
     */
    public void collectProduct(String clientId, String productId, final OnAppRequestFinished listener) {
        String url = BASE_URL + "user/user-json/userFavoriteAdd.xview?doType=32&clientId=" + clientId
                + "&objectId=" + productId;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                CollectInfo info = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    String dataJson = jobj.getString("userFavorite");
                    Gson gson = new Gson();
                    info = gson.fromJson(dataJson, CollectInfo.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, info);
            }
        });
    }

    /**
     * Deletes by one id rather than by the clientId and objectId pair that collectPark sends. No
     * favorite type is included in the query, and no payload is read back.
     */
    public void uncollectPark(String id, final OnAppRequestFinished listener) {
        String url = BASE_URL + "user/user-json/userFavoriteDel.xview?doType=1&id=" + id;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * Creates an order for a plate at a park, passing orderType through unchanged. The created
     * order is read from chargeOrder into BookParkInfo; a Y reply without it gives success with a
     * null info.
     */
    public void bookPark(String clientId, String plateNumber, String parkId, String orderType, final OnAppRequestFinished listener) {
        String url = BASE_URL + "charge/charge-json/chargeOrderAdd.xview?doType=31&clientId=" + clientId
                + "&platenumber=" + plateNumber + "&parkId=" + parkId + "&orderType=" + orderType;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                BookParkInfo info = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    String dataJson = jobj.getString("chargeOrder");
                    Gson gson = new Gson();
                    info = gson.fromJson(dataJson, BookParkInfo.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, info);
            }
        });
    }

    /**
     * Updates an order with doType 33 and the fixed status=CA; doInPark uses the same endpoint
     * with doType 32 and no status. The client id comes from mLoginInfo, so without a stored login
     * NullPointerException is thrown before the request.
     */
    public void unbookPark(String id, final OnAppRequestFinished listener) {
        String url = BASE_URL + "charge/charge-json/chargeOrderUpdate.xview?doType=33&id=" + id + "&clientId="
                + mLoginInfo.getId() + "&status=CA";
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * Lists products whose productParentId is the given id, reading productList into CuofengDetail
     * items. No client id is sent, so a stored login is not needed.
     */
    public void getCuofengDetail(String id, final OnAppRequestFinished listener) {
        String url = BASE_URL + "product/product-json/productList.xview?doType=990&productParentId=" + id;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<CuofengDetail> list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    String dataJson = jobj.getString("productList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<CuofengDetail>>() {
                    }.getType();
                    list = gson.fromJson(dataJson, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }

    /**
     * A null message becomes an empty textDesc. Any other message is URL-encoded as UTF-8 in
     * place, which gives the same result as encode. distance is fixed at 500 and type at N for
     * every call.
     */
    public void sendParkRequest(double lat, double lng, String msg, String clientId, String platenumber, int tip, final OnAppRequestFinished listener) {
        if (msg != null) {
            try {
                msg = URLEncoder.encode(msg, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // An empty msg still produces a textDesc parameter with no value; the parameter is not
            // left out.
            msg = "";
        }
        // tip is an int, so it is sent as plain digits: a tip of 5 becomes tip=5.
        String url = BASE_URL + "req/req-json/parkReqAdd.xview?doType=30&lat=" + lat + "&lng=" + lng
                + "&textDesc=" + msg + "&clientId=" + clientId + "&platenumber=" + platenumber + "&type=N" + "&tip=" + tip + "&distance=500";
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                ParkReqInfo reqInfo = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    // The created request comes back under parkReq. acceptPark reads the same key
                    // into the same ParkReqInfo type.
                    String dataJson = jobj.getString("parkReq");
                    Gson gson = new Gson();
                    reqInfo = gson.fromJson(dataJson, ParkReqInfo.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, reqInfo);
            }
        });
    }

    /**
     * Posts to the same parkReqAdd endpoint and doType as sendParkRequest, but adds a time period,
     * diposit and remark and lets the caller choose type instead of N. addr is sent as textDesc.
     * addr and remark go through encode, so both must be non-null, because URLEncoder.encode
     * throws NullPointerException on null. No payload is read back.
     */
    public void sendBaoyueRequest(String clientId, String plateno, double lat, double lng,
                                  String stime, String etime, String addr, String diposit, String remark, String type, final OnAppRequestFinished listener) {

        String url = BASE_URL + "req/req-json/parkReqAdd.xview?doType=30&lng=" + lng + "&lat=" + lat + "&textDesc="
                + encode(addr) + "&clientId=" + clientId + "&platenumber=" + plateno + "&timeperiodFrom=" + stime + "&timeperiodTo=" + etime + "&diposit=" + diposit + "&remark=" + encode(remark) + "&type=" + type;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * Updates a park request with doType 30 and attaches a parkId. ignorePark uses the same
     * endpoint with doType 31 and no park.
     */
    public void acceptPark(String id, String clientId, String parkId, final OnAppRequestFinished listener) {
        String url = BASE_URL + "req/req-json/parkReqUpdate.xview?doType=30&clientId=" + clientId + "&id=" + id
                + "&parkId=" + parkId;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                ParkReqInfo info = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    String dataJson = jobj.getString("parkReq");
                    Gson gson = new Gson();
                    info = gson.fromJson(dataJson, ParkReqInfo.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, info);
            }
        });
    }

    /**
     * Same endpoint and doType as cancelLintingRequest; the only difference is that the client id
     * comes from the caller here rather than from mLoginInfo.
     */
    public void ignorePark(String id, String clientId, final OnAppRequestFinished listener) {
        String url = BASE_URL + "req/req-json/parkReqUpdate.xview?doType=31&clientId=" + clientId + "&id=" + id;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * Lists favorites of type PK for the stored user, 20 per request starting at the given start.
     * With range fixed at 20, start is the only paging input. A stored login is required for the
     * client id.
     */
    public void getPKCollectList(int start, final OnAppRequestFinished listener) {
        String url = BASE_URL + "user/user-json/userFavoriteList.xview?doType=30&clientId=" + mLoginInfo.getId()
                + "&favoriteType=PK&start=" + start + "&range=20";
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<PKCollectItem> list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                    // Both favorite lists read the key userFavoriteList; only the element type
                    // given to Gson differs, PKCollectItem here and PDCollectItem in
                    // getPDCollectList.
                    String jsonData = jobj.getString("userFavoriteList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<PKCollectItem>>() {
                    }.getType();
                    list = gson.fromJson(jsonData, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }

    /**
     * Identical to getPKCollectList apart from favoriteType PD and the PDCollectItem element type.
     * It needs a stored login for the same reason.
     */
    public void getPDCollectList(int start, final OnAppRequestFinished listener) {
        String url = BASE_URL + "user/user-json/userFavoriteList.xview?doType=30&clientId=" + mLoginInfo.getId()
                + "&favoriteType=PD&start=" + start + "&range=20";
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<PDCollectItem> list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                    String jsonData = jobj.getString("userFavoriteList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<PDCollectItem>>() {
                    }.getType();
                    list = gson.fromJson(jsonData, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }

    /**
     * desc is URL-encoded before use and must be non-null, because URLEncoder.encode throws
     * NullPointerException, which the catch for UnsupportedEncodingException does not handle. mark
     * is a float appended with Float.toString, so 4.5f is sent as 4.5 and 5f as 5.0.
     */
    public void commentPark(String parkId, String clientId, float mark, String desc, final OnAppRequestFinished listener) {
        try {
            desc = URLEncoder.encode(desc, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = BASE_URL + "park/park-json/parkCommentAdd.xview?doType=1&parkId=" + parkId + "&clientId=" + clientId
                + "&marking=" + mark + "&commDesc=" + desc;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * Queries charge costs for a client, filtered by costStatus. The reply is read no further than
     * status and msg, so data is always null and the listener learns only the outcome and message.
     */
    public void getLintingOrder(String clientId, String costStatus, final OnAppRequestFinished listener) {
        String url = BASE_URL + "charge/charge-json/chargeCostList.xview?doType=32&clientId=" + clientId
                + "&costStatus=" + costStatus;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * Same product order list query as getBaoyueOrder, with productCat MP instead of SP, filtered
     * by plate through orderPlate. It passes only status and message on.
     */
    public void getCuofengOrder(String clientId, String plateno, final OnAppRequestFinished listener) {
        String url = BASE_URL + "product/product-json/productOrderList.xview?doType=31&clientId=" + clientId + "&orderPlate="
                + plateno + "&productCat=MP";
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * Filters the product order list by plate and productCat SP. getMyParkProduct calls the same
     * endpoint and doType without orderPlate or productCat and, unlike this method, parses the
     * productOrderList rows.
     */
    public void getBaoyueOrder(String clientId, String plateno, final OnAppRequestFinished listener) {
        String url = BASE_URL + "product/product-json/productOrderList.xview?doType=31&clientId=" + clientId + "&orderPlate="
                + plateno + "&productCat=SP";
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * types is sent twice, SP then MP, so the query carries both values under one name. The rows
     * are read from parkReqList into ParkReqInfo. A stored login is needed for the client id.
     */
    public void getMyPublish(final OnAppRequestFinished listener) {
        String url = BASE_URL + "req/req-json/parkReqList.xview?doType=31&clientId=" + mLoginInfo.getId()
                + "&types=SP&types=MP";
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<ParkReqInfo> list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                    // A Y reply without parkReqList still reaches the listener as REQUEST_SUCCESS
                    // with a null list, because status is set before this key is read.
                    String jsonData = jobj.getString("parkReqList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ParkReqInfo>>() {
                    }.getType();
                    list = gson.fromJson(jsonData, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }

    /**
     * Lists the stored user's requests with doType 30 and type=N, the same type value that
     * sendParkRequest always sends.
     */
    public void getLintingPublish(final OnAppRequestFinished listener) {
        String url = BASE_URL + "req/req-json/parkReqList.xview?doType=30&clientId=" + mLoginInfo.getId() + "&type=N";
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<ParkReqInfo> list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                    String jsonData = jobj.getString("parkReqList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ParkReqInfo>>() {
                    }.getType();
                    list = gson.fromJson(jsonData, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }

    /**
     * Same query as getLintingPublish with an id filter added. The result is still delivered as a
     * List<ParkReqInfo>, not as a single object.
     */
    public void getLintingRequest(String reqId, final OnAppRequestFinished listener) {
        String url = BASE_URL + "req/req-json/parkReqList.xview?doType=30&clientId=" + mLoginInfo.getId() + "&type=N&id="
                + reqId;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<ParkReqInfo> list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                    String jsonData = jobj.getString("parkReqList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ParkReqInfo>>() {
                    }.getType();
                    list = gson.fromJson(jsonData, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }

    /**
     * The same parkReqUpdate request with doType 31 as ignorePark, but the client id is taken from
     * mLoginInfo, so a stored login is required.
     */
    public void cancelLintingRequest(String reqId, final OnAppRequestFinished listener) {
        String url = BASE_URL + "req/req-json/parkReqUpdate.xview?doType=31&clientId=" + mLoginInfo.getId() + "&id="
                + reqId;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * Lists charge costs for a client and plate with doType 31, reading chargeCostList into
     * ParkHistoryItem rows. getLintingOrder uses the same endpoint with doType 32 and a costStatus
     * filter.
     */
    public void getParkHistory(String clientId, String plateno, int page, final OnAppRequestFinished listener) {
        String url = BASE_URL + "charge/charge-json/chargeCostList.xview?doType=31&clientId=" + clientId + "&plate="
                + plateno;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<ParkHistoryItem> list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                    String jsonData = jobj.getString("chargeCostList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ParkHistoryItem>>() {
                    }.getType();
                    list = gson.fromJson(jsonData, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }

    /**
     * Lists every product order for a client, with no plate or category filter, parsed from
     * productOrderList into MyParkProductItem.
     */
    public void getMyParkProduct(String clientId, final OnAppRequestFinished listener) {
        String url = BASE_URL + "product/product-json/productOrderList.xview?doType=31&clientId=" + clientId;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<MyParkProductItem> list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                    String jsonData = jobj.getString("productOrderList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<MyParkProductItem>>() {
                    }.getType();
                    list = gson.fromJson(jsonData, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }

    /**
     * Looks up products by productId with doType 31 but reads the reply as a list from
     * productList, so the caller receives a List<MyProductInfo>. getCuofengDetail uses the same
     * endpoint with doType 990 and productParentId.
     */
    public void getMyProductInfo(String productId, final OnAppRequestFinished listener) {
        String url = BASE_URL + "product/product-json/productList.xview?doType=31&productId=" + productId;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<MyProductInfo> list = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                    String jsonData = jobj.getString("productList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<MyProductInfo>>() {
                    }.getType();
                    list = gson.fromJson(jsonData, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, list);
            }
        });
    }

    /**
     * Requests a code for a mobile number with doType 31; getCheckCodeforget and getCheckCodePhone
     * send doType 32 and 33. This method and getCheckCodeforget pass the parsed sms object to the
     * listener and leave mCheckCodeInfo untouched.
     */
    public void getcheckcode(String mobile, final OnAppRequestFinished listener) {
        String url = BASE_URL + "sms/sms-site-json/smsList.xview?doType=31&mobile=" + mobile;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                CheckCodeInfo info = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                    // If sms is missing, the listener still gets the status and message already
                    // read, with a null CheckCodeInfo.
                    String jsonData = jobj.getString("sms");
                    Gson gson = new Gson();
                    info = gson.fromJson(jsonData, CheckCodeInfo.class);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, info);
            }
        });
    }

    /**
     * Creates an account from a mobile number, a check code and a password. Only the password goes
     * through encode, so it must be non-null. No user object is read, so mLoginInfo stays as it
     * was after registration.
     */
    public void finalRegister(String mobile, String checkCode, String logPassword, final OnAppRequestFinished listener) {
        String url = BASE_URL + "user/user-site-json/userAdd.xview?doType=31&phone=" + mobile
                + "&checkCode=" + checkCode
                + "&logPassword=" + encode(logPassword);
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * Identical to getcheckcode apart from doType 32, including the sms parse into CheckCodeInfo.
     */
    public void getCheckCodeforget(String mobile, final OnAppRequestFinished listener) {
        String url = BASE_URL + "sms/sms-site-json/smsList.xview?doType=32&mobile=" + mobile;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                CheckCodeInfo info = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                    String jsonData = jobj.getString("sms");
                    Gson gson = new Gson();
                    info = gson.fromJson(jsonData, CheckCodeInfo.class);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, info);
            }
        });
    }

    /**
     * Takes the same three inputs as finalRegister but sends them to the user-site-json userUpdate
     * endpoint with doType 32. The password again goes through encode.
     */
    public void resetPWD(String mobile, String checkCode, String logPassword, final OnAppRequestFinished listener) {
        String url = BASE_URL + "user/user-site-json/userUpdate.xview?doType=32&phone=" + mobile
                + "&checkCode=" + checkCode
                + "&logPassword=" + encode(logPassword);
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                    // Reached only when status and msg both parsed. flag therefore marks that a
                    // readable reply arrived, not that the reset succeeded: a reply with status N
                    // still sets it, while a non-JSON reply leaves it unchanged.
                    flag = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * parkAddress and parkChargeDesc are each added only when non-null and non-empty. Passing an
     * empty addr and a charge of "5 per hour" sends only parkChargeDesc=5+per+hour. The null
     * checks also keep encode from ever receiving null.
     */
    public void fixPark(String clientId, String parkId, String addr, String charge, final OnAppRequestFinished listener) {
        String url = BASE_URL + "feedback/feedback-json/correctionAdd.xview?doType=30&clientId=" + clientId
                + "&parkId=" + parkId;
        if (addr != null && addr.length() > 0) {
            url += "&parkAddress=" + encode(addr);
        }
        if (charge != null && charge.length() > 0) {
            url += "&parkChargeDesc=" + encode(charge);
        }
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * Sends two JPEG files and two text fields as one multipart form through postMultiForm instead
     * of a GET query. categoryId is the fixed ATT_PARK_USER_XSZ and mstId comes from the caller.
     * addPlate and bindPlate copy a top-level mstId onto their result, and this form field has the
     * same name.
     */
    public void uploadXSZ(String path1, String path2, String mstId, final OnAppRequestFinished listener) {
        String url = BASE_URL + "attach/attach-json-app/attachAdd_submit.jsp";
        JsonServer.FileInfo fi1 = new JsonServer.FileInfo();
        // The part's file name is whatever follows the last slash: /sdcard/a/x.jpg gives x.jpg. A
        // path with no slash gives the whole path, since lastIndexOf returns -1 and -1 + 1 is 0.
        // The content type is declared as image/jpeg without inspecting the file.
        fi1.fileName = path1.substring(path1.lastIndexOf("/") + 1);
        fi1.filePath = path1;
        fi1.fileType = "image/jpeg";

        JsonServer.FileInfo fi2 = new JsonServer.FileInfo();
        fi2.fileName = path2.substring(path2.lastIndexOf("/") + 1);
        fi2.filePath = path2;
        fi2.fileType = "image/jpeg";

        // Files and params are keyed by form field name in HashMaps, so each name can appear only
        // once and the iteration order that postMultiForm sees is not fixed.
        Map<String, JsonServer.FileInfo> files = new HashMap<>();
        files.put("fileUpload1", fi1);
        files.put("fileUpload2", fi2);
        Map<String, String> params = new HashMap<>();
        params.put("mstId", mstId);
        params.put("categoryId", "ATT_PARK_USER_XSZ");

        // postMultiForm reports back through the same OnRequestFinishedListener as the GET calls.
        // The parsing below is the usual status and msg check, with no payload.
        JsonServer.getInstance().postMultiForm(url, params, files, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * Single-file variant of uploadXSZ, with one part named fileUpload and categoryId
     * ATT_PARK_USER_JSZ. File naming, content type and reply handling are the same.
     */
    public void uploadJSZ(String path, String mstId, final OnAppRequestFinished listener) {
        String url = BASE_URL + "attach/attach-json-app/attachAdd_submit.jsp";
        JsonServer.FileInfo fi = new JsonServer.FileInfo();
        fi.fileName = path.substring(path.lastIndexOf("/") + 1);
        fi.filePath = path;
        fi.fileType = "image/jpeg";
        Map<String, JsonServer.FileInfo> files = new HashMap<>();
        files.put("fileUpload", fi);
        Map<String, String> params = new HashMap<>();
        params.put("mstId", mstId);
        params.put("categoryId", "ATT_PARK_USER_JSZ");
        JsonServer.getInstance().postMultiForm(url, params, files, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * Adds a plate with doType 30 for the given client; bindPlate sends doType 31 and takes the
     * client id from mLoginInfo instead.
     */
    public void addPlate(String clientId, String plateno, final OnAppRequestFinished listener) {
        String url = BASE_URL + "user/user-json/userPlateAdd.xview?doType=30&clientId=" + clientId
                + "&platenumber=" + plateno;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                AddPlatenoResult result = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);

                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    // The plate comes from userPlate, while mstId sits at the top level of the
                    // reply and is copied onto the parsed object. If mstId is missing, the
                    // exception comes before result is assigned, so the listener gets null even
                    // though the plate parsed.
                    String jsonData = jobj.getString("userPlate");
                    Gson gson = new Gson();
                    AddPlatenoResult plate = gson.fromJson(jsonData, AddPlatenoResult.class);
                    String mstId = jobj.getString("mstId");
                    plate.setMstId(mstId);
                    result = plate;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, result);
            }

        });
    }

    /**
     * Needs a stored login because mLoginInfo.getId() is read while the URL is built. Reply
     * handling, including the mstId copy onto AddPlatenoResult, matches addPlate.
     */
    public void bindPlate(String plateno, final OnAppRequestFinished listener) {
        String url = BASE_URL + "user/user-json/userPlateAdd.xview?doType=31&clientId=" + mLoginInfo.getId()
                + "&platenumber=" + plateno;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                AddPlatenoResult result = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);

                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }

                    String jsonData = jobj.getString("userPlate");
                    Gson gson = new Gson();
                    AddPlatenoResult plate = gson.fromJson(jsonData, AddPlatenoResult.class);
                    String mstId = jobj.getString("mstId");
                    plate.setMstId(mstId);
                    result = plate;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, result);
            }

        });
    }

    /**
     * The feedback text and the contact both go through encode and must be non-null. The contact
     * is sent under the parameter name status, and typeback is sent under type.
     */
    public void feedbackmsg(String idclient, String fdbckmsg, String contact, String typeback, final OnAppRequestFinished listener) {
        String url = BASE_URL + "feedback/feedback-json/feedbackAdd.xview?doType=30&clientId=" + idclient
                + "&feedback=" + encode(fdbckmsg) + "&status=" + encode(contact) + "&type=" + typeback;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);

                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }

        });
    }

    /**
     * Unlike the other two code requests, this one reads no sms object. The listener gets a null
     * data and only status and message.
     */
    public void getCheckCodePhone(String mobile, final OnAppRequestFinished listener) {
        String url = BASE_URL + "sms/sms-site-json/smsList.xview?doType=33&mobile=" + mobile;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }

    /**
     * Updates an order by id with doType 32 for the stored user. Like unbookPark, it needs a
     * stored login for the client id.
     */
    public void doInPark(String id, final OnAppRequestFinished listener) {
        String url = BASE_URL + "charge/charge-json/chargeOrderUpdate.xview?doType=32&clientId=" + mLoginInfo.getId()
                + "&id=" + id;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }
        });
    }
    
    /**
     * Updates a plate record by its own id with doType 30. No client id is sent, and nothing is
     * parsed beyond status and msg.
     */
    public void deletePlateNum(String id, final OnAppRequestFinished listener) {
        String url = BASE_URL + "user/user-json/userPlateUpdate.xview?doType=30&id=" + id;
        JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                Object data = null;
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    String s = jobj.getString(KEY_STATUS);
                    message = jobj.getString(KEY_MESSAGE);
                    if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                    } else {
                        status = REQUEST_FAILED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onAppRequestFinished(status, message, data);
            }

        });
    }
    
    /**
     * Fetches a static help.json instead of an .xview or .jsp endpoint, but the reply uses the
     * same status and msg envelope.
     */
    public void getVersionMsg(final OnAppRequestFinished listener){
    	
    	String url = BASE_URL + "help.json";
    	
    	JsonServer.getInstance().getJsonFromServerDirect(url, new OnRequestFinishedListener() {
			
			@Override
			public void onRequestFinished(String jsonStr) {
                int status = REQUEST_FAILED;
                String message = "服务器通信错误";
                List<HelpMsg> list = null;
                try {
					JSONObject jobj = new JSONObject(jsonStr);
					String s = jobj.getString(KEY_STATUS);
					message = jobj.getString(KEY_MESSAGE);
					// Unlike every other method, the payload is parsed only inside the Y branch. A
					// failed reply never touches helpList, and a Y reply without it throws after
					// status is set, leaving success with a null list.
					if (s.equals(STATUS_Y)) {
                        status = REQUEST_SUCCESS;
                        String jsonData = jobj.getString("helpList");
                        Gson gson = new Gson();
                        list = gson.fromJson(jsonData, new TypeToken<List<HelpMsg>>() {
                        }.getType());
                    } else {
                        status = REQUEST_FAILED;
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listener != null)
					listener.onAppRequestFinished(status, message, list);
			}
		});
    }

    // typed text goes into a URL as UTF-8 form data, as commentPark does it
    private static String encode(String value) {
        // Spaces become +, reserved characters are percent-escaped and non-ASCII text becomes
        // UTF-8 escapes, so 停 is sent as %E5%81%9C. A null value makes URLEncoder throw
        // NullPointerException, which is why callers such as fixPark check for null first.
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is a charset every Java platform must support, so this fallback to the
            // unencoded value is not reached in practice.
            return value;
        }
    }
}
