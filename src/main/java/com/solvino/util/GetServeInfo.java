/*
 * Sends HTTP POST requests to a server whose address comes from the "server" preferences, falling
 * back to resource defaults. Credentials and a device code are read from the "user" preferences
 * once, in the constructor. loginFromServer posts to the app login endpoint and maps the server's
 * loginflag to a return code. On a full user record it saves the profile into the "user"
 * preferences and the session id into Contants.session. Each data method builds a URL from ip,
 * port and a path, and every one except the no-login variant first posts credentials through login
 * on the same MyHttpClient. The data methods then reduce the response to "timeout", "noMore" or
 * the raw body. The setters change the credentials used by later calls without touching the
 * preferences.
 */
package com.solvino.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solvino.R;
import com.solvino.rebuild.util.Contants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务器上的网络信息
 */
public class GetServeInfo {
	/**
	 * The "user" preferences: read in the constructor and written by loginFromServer.
	 */
	private SharedPreferences sp_user;
	private SharedPreferences sp_serve;
	private String TAG="GetServeInfo";
	/**
	 * ip and port are read once at construction, so later changes to the preferences need a new
	 * instance.
	 */
	private String ip;
	private String port;
	private String username;
	private String password;
	private String userlevel;
	/**
	 * Loaded from the "szImei" key and sent as "devicecode" by loginFromServer only.
	 */
	private String devicecode;

	/**
	 * 获取设备码
	 * @return
	 */
	public String getDevicecode() {
		return devicecode;
	}
	
	/**
	 * Changes only the in-memory value, which later requests use. The stored preferences are left
	 * as they are.
	 */
	public void setDevicecode(String devicecode) {
		this.devicecode = devicecode;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	


	/**
	 * Missing user keys default to empty strings. An empty ip or port makes loginFromServer return
	 * -1 without contacting the server.
	 */
	public GetServeInfo(Context context) {
		sp_serve = context.getSharedPreferences("server", Context.MODE_PRIVATE);
		sp_user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		ip = sp_serve.getString("ip", context.getResources().getString(R.string.ip));
		port = sp_serve.getString("port", context.getResources().getString(R.string.port));
		userlevel = sp_user.getString("userlevel", "");
		username = sp_user.getString("username", "");
		password = sp_user.getString("password", "");
		devicecode = sp_user.getString("szImei", "");
		
	}

	
	
	/**
	 * 登录获取用户信息,保存至sp文件
	 */
	public int loginFromServer() {
		String result = null;
		MyHttpClient client = new MyHttpClient();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user.username", username));
		list.add(new BasicNameValuePair("user.password", password));
		list.add(new BasicNameValuePair("devicecode", devicecode));
		String LoginURL = "http://" + ip + ":" + port
				+ "/grainplat/login_loginApp";
		// An empty ip or port skips the request entirely.
		if (!(ip.equals(""))
				&& !(port.equals("")) && (ip != null) && (port != null)) {
			Log.d(TAG, "LoginURL=" + LoginURL);
			result = client.executePost(LoginURL, list);
		} else {
			// 如果sp文件为空,直接返回-1
			return -1;
		}
		// executePost reports a timeout by returning the literal string "timeout", which this
		// check and the data methods below test for.
		if (result.equals("timeout")) {
			return -1;
		}
		// 按服务器返回的loginflag返回对应的码
		if (result.contains("\"loginflag\":\"0\"")) {
			return 0;
		} else if (result.contains("\"loginflag\":\"99\"")) {
			return 99;
		} else if (result.contains("\"loginflag\":\"3\"")) {
			return 3;
		} else if (result.contains("\"loginflag\":\"4\"")) {
			return 4;
		}

		try {
			Log.e(TAG, "loginFromServer: "+result );
			// getString throws JSONException for any missing key. Every field read below is
			// therefore required, and one absent field returns -1 with nothing saved, since commit
			// comes last.
			JSONObject js = new JSONObject(result);
			String session = js.getString("sessionid");
			JSONObject js2 = new JSONObject(result).getJSONObject("user");
			String latitude = js2.getString("latitude");
			String longitude = js2.getString("longitude");
			String userlevelstr = js2.getString("userlevel");
			String userid = js2.getString("userid");
			String cityid = js2.getString("cityid");
			Log.d(TAG + " cityid", cityid);
			String telephone = js2.getString("telphone");
			String truename = js2.getString("realname");
			String provinceid = js2.getString("provinceid");
			String countyid = js2.getString("countyid");
			String userpic = js2.getString("userpic");
			String cityid2 = js2.getString("cityidshow");
			String enternumber = js2.getString("enternumb");
			String isGongzhong = js2.getString("isgongzhong");
			String isNongji = js2.getString("isnongji");
			String isNongzi = js2.getString("isnongzi");
			String isHonggan = js2.getString("ishonggan");
			String isZhengli = js2.getString("iszhengli");
			String isRengong = js2.getString("isrengong");
			String isQita = js2.getString("isqita");
			String isBigData = js2.getString("isbig");
			// The value is discarded, but the read still makes "isaccused" a required field.
			js2.getString("isaccused");
			String activenu = js2.getString("activenu");
			String avgapprasise = js2.getString("avgapprasise");
			String maxappointmentnu = js2.getString("maxappointmentnu");
			String erterprisedetail = js2.getString("erterprisedetail");
			// 储存用户级别对应id
			String id = "";
			String companyid="";
			// 储存用户级别名称,表示所在地域/单位/所有者等
			String name = "";
			// 按用户级别取对应的id和名称
			if (userlevelstr.equals("2")) {
				id = js2.getString("provinceid");
				name = js2.getString("provincename");
			} else if (userlevelstr.equals("3")) {
				id = js2.getString("cityid");
				name = js2.getString("cityname");
			} else if (userlevelstr.equals("4")) {
				id = js2.getString("countyid");
				name = js2.getString("countyname");
			} else if (userlevelstr.equals("5")) {
				id = js2.getString("companyid");
				name = js2.getString("companyname");
			} else if (userlevelstr.equals("6")) {
				companyid=js2.getString("companyid");
				id = js2.getString("graindepotid");
				Log.d(TAG, " graindepotid:"+ id);
				name = js2.getString("kdmc");

			} else if (userlevelstr.equals("7")) {

				id = js2.getString("cityid");
				name = "";

			}
			// All values are stored as strings under the "user" preferences. commit writes them
			// synchronously before the method returns.
			SharedPreferences.Editor editor = sp_user.edit();
			editor.putString("latitude", latitude);
			editor.putString("longitude", longitude);
			editor.putString("userlevel", userlevelstr);
			editor.putString("userid", userid);
			editor.putString("id", id);
			editor.putString("name", name);
			editor.putString("provinceid", provinceid);
			editor.putString("cityid", cityid);
			editor.putString("cityid2", cityid2);
			editor.putString("countyid", countyid);
			editor.putString("telphone", telephone);// 电话
			editor.putString("realname", truename);// 真实姓名
			editor.putString("sessionid", session);// session
			editor.putString("userpic", userpic);// 用户图片
			editor.putString("enternumb", enternumber);
			editor.putString("isgongzhong", isGongzhong);
			editor.putString("isnongji", isNongji);
			editor.putString("isnongzi", isNongzi);
			editor.putString("ishonggan", isHonggan);
			editor.putString("iszhengli", isZhengli);
			editor.putString("isrengong", isRengong);
			editor.putString("isqita", isQita);
			editor.putString("isbig", isBigData);
			editor.putString("activenu", activenu);
			editor.putString("maxappointmentnu", maxappointmentnu);
			editor.putString("avgapprasise", avgapprasise);
			editor.putString("erterprisedetail", erterprisedetail);
			// companyid is written only for level 6. For other levels any previously stored value
			// is left in place.
			if(userlevelstr.equals("6")){
				editor.putString("companyid", companyid);
			}
			// The static session is set before the commit and is visible to other code through
			// Contants.
			Contants.session = session;
			Log.d("name:", name);
			editor.commit();
			return 1;
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Posts credentials through login, ignoring that response, then posts list to the given path
	 * on the same client. Returns "timeout" on timeout. Returns "noMore" for a null result, the
	 * literal "null", a body containing the server's exception phrase, or any body containing
	 * "total":0. Otherwise the raw body is returned.
	 */
	public String getDataFromServer(String url1, List<NameValuePair> list) {
		String ret = "";
		MyHttpClient client = new MyHttpClient();
		String url = "http://" + ip + ":" + port + url1;
		login(client);
		Log.d(TAG, username);
		Log.e(TAG, "Url:" + url + DataUtil.formatParams(list));

		String result = client.executePost(url, list);
		Log.e("33333333", "result:" + result);
		if (result != null) {
			if (result.equals("timeout")) {
				ret = "timeout";
				Log.d(TAG, "result:" + result);
			} else if (result.contains("发现异常信息")) {
				ret = "noMore";
			} else if (result.equals("null") || result.contains("\"total\":0")) {
				ret = "noMore";
			} else {

				ret = result;

			}

		} else {
			ret = "noMore";
		}

		return ret;
	}
	/*****
	 * 
	 * @param type
	 *            请求类型
	 * @param url1
	 *            子地址
	 * @param list
	 *            请求参数
	 * @return 返回
	 */
	public String getDataFromServer2(String type, String url1,
			List<NameValuePair> list) {
		String ret = "";
		MyHttpClient client = new MyHttpClient();
		String url = "http://" + ip + ":" + port + url1;
		login(client);
		Log.d(TAG, username);
		Log.d(TAG, "Url:" + url + DataUtil.formatParams(list));

		String result = client.executePost1(type, url, list);
		Log.d("------------->>>>", "result:" + result);
		if (result != null) {
			if (result.equals("timeout")) {
				ret = "timeout";
				Log.d(TAG, "result:" + result);
			} else if (result.contains("发现异常信息")) {
				ret = "noMore";
			} else if (result.equals("null") || result.contains("\"total\":0")) {
				ret = "noMore";
			} else {

				ret = result;

			}

		} else {
			ret = "noMore";
		}

		return ret;
	}

	/**
	 * 获取数据,不过滤"total":0的结果
	 * @param url1
	 * @param list
	 * @return
	 */
	public String getDataFromServerTwo(String url1, List<NameValuePair> list) {
		// The "total":0 check is dropped, so empty result sets reach the caller as the raw body.
		String ret = "";
		MyHttpClient client = new MyHttpClient();
		String url = "http://" + ip + ":" + port + url1;
		login(client);
		Log.d(TAG, "Url:" + url + DataUtil.formatParams(list));

		String result = client.executePost(url, list);
		Log.d(TAG, "result:" + result);
		if (result != null) {
			if (result.equals("timeout")) {
				ret = "timeout";
				Log.d(TAG, "result:" + result);
			} else if (result.contains("发现异常信息")) {
				ret = "noMore";
			} else if (result.equals("null")) {
				ret = "noMore";
			} else {
				ret = result;
			}

		} else {
			ret = "noMore";
		}

		return ret;
	}
	/**
	 * 不先登录直接获取数据
	 * @param url1
	 * @param list
	 * @return
	 */
	public String getDataFromServerNoLogin(String url1, List<NameValuePair> list) {
		// Skips the login post and sends the request directly, using the same result mapping as
		// getDataFromServer.
		String ret = "";
		MyHttpClient client = new MyHttpClient();
		String url = "http://" + ip + ":" + port + url1;
		Log.d(TAG, "Url:" + url + DataUtil.formatParams(list));

		String result = client.executePost(url, list);
		Log.d(TAG, "result:" + result);
		if (result != null) {
			if (result.equals("timeout")) {
				ret = "timeout";
				Log.d(TAG, "result:" + result);
			} else if (result.contains("发现异常信息")) {
				ret = "noMore";
			} else if (result.equals("null") || result.contains("\"total\":0")) {
				ret = "noMore";
			} else {

				ret = result;

			}

		} else {
			ret = "noMore";
		}

		return ret;
	}

	/**
	 * 先登录,用户名和密码放在请求体中提交
	 * @param client
	 */
	private void login(MyHttpClient client) {
		List<NameValuePair> loginParams = new ArrayList<NameValuePair>();
		loginParams.add(new BasicNameValuePair("user.username", username));
		loginParams.add(new BasicNameValuePair("user.password", password));
		client.executePost("http://" + ip + ":" + port
				+ "/grainplat/login_login", loginParams);
	}

}
