/*
 * Authenticates a device against /webapi/login.do with a UTF-8 form POST. The form carries the MAC
 * address, the user id, the password, the fixed os value "android", the app's version name and
 * fm=json. On a 200 reply, the JSON body is parsed four times, once per value. The results are
 * returned as a list of user code, limit, token and version, in that order. A non-200 status is
 * thrown as UnknownHostException. A SUCCESS other than "true" is thrown as CannotLoginException
 * carrying the ERRORS text.
 */
package jp.co.zalmetix.assetment.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.exception.CannotLoginException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 端末認証を行います。
 */
public class LoginHTTPPost {
	
	public static ArrayList<String> login(String mac_address, String url, String user_id, String pw, Context context) throws ClientProtocolException, IOException, JSONException, CannotLoginException{
		// Filled in a fixed order: index 0 user code, 1 limit, 2 token, 3 version.
		ArrayList<String> result = new ArrayList<String>();
		
		final String host = String.format("%s/webapi/login.do", url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(host);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mac_address", mac_address));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("pw", pw));
		params.add(new BasicNameValuePair("os", "android"));
		
		// 端末に登録されているバージョン名を取得
		PackageManager pm = context.getPackageManager();
		String versionName = "";
		// Any failure reading the package info leaves the version empty instead of aborting the
		// login.
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		}catch(Exception e){
			versionName = "";
		}
		
		params.add(new BasicNameValuePair("version", versionName));
		
		params.add(new BasicNameValuePair("fm", "json"));
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		
		HttpParams httpParams = httpClient.getParams();
		// One second to connect, sixty seconds to read the reply.
		HttpConnectionParams.setConnectionTimeout(httpParams, 1000);
		HttpConnectionParams.setSoTimeout(httpParams,60000);
		
		// リクエスト実行
		HttpResponse httpResponse = httpClient.execute(httpPost);
		
		// 200　ステータスのチェック
		if(httpResponse.getStatusLine().getStatusCode() != 200){
			// A non-200 status reaches callers the same way as a failed host lookup.
			throw new UnknownHostException();
		}
		
		HttpEntity httpEntity = httpResponse.getEntity();
		try{
			String response = EntityUtils.toString(httpEntity);
			
			// getUserCode runs first, so a rejected login throws CannotLoginException here before
			// anything is added to result.
			String userCode = getUserCode(response);
			String limit = getLimit(response);
			String token = getToken(response);
			String version = getVersion(response);
			result.add(userCode);
			result.add(limit);
			result.add(token);
			result.add(version);
		}
		finally{
			// Runs whether or not a getter throws, releasing the connection.
			httpEntity.consumeContent();
		}
		
		
		httpClient.getConnectionManager().shutdown();
		
		return result;
	}
	
	/**
	 * LIMIT is required: a missing key raises JSONException, unlike TOKEN and VERSION.
	 */
	private static String getLimit(String response) throws JSONException, CannotLoginException{
		JSONObject responseJSONObject = new JSONObject(response);
		String success = responseJSONObject.getString("SUCCESS");
		if("true".equals(success)){
			return responseJSONObject.getString("LIMIT");
		}
		
		throw new CannotLoginException(responseJSONObject.getString("ERRORS"));
	}
	
	/**
	 * USER_CD is required in the same way; its absence raises JSONException.
	 */
	private static String getUserCode(String response) throws JSONException, CannotLoginException{
		JSONObject responseJSONObject = new JSONObject(response);
		String success = responseJSONObject.getString("SUCCESS");
		if("true".equals(success)){
			return responseJSONObject.getString("USER_CD");
		}
		
		throw new CannotLoginException(responseJSONObject.getString("ERRORS"));
	}
	
	private static String getToken(String response) throws JSONException, CannotLoginException{
		JSONObject responseJSONObject = new JSONObject(response);
		String success = responseJSONObject.getString("SUCCESS");
		if("true".equals(success)){
			// TOKEN is optional in the reply. If it is absent, null is returned and stored at
			// index 2.
			try {
				return responseJSONObject.getString("TOKEN");
			}catch(JSONException e){
				return null;
			}
		}
		
		throw new CannotLoginException(responseJSONObject.getString("ERRORS"));
	}
	
	private static String getVersion(String response) throws JSONException, CannotLoginException{
		JSONObject responseJSONObject = new JSONObject(response);
		String success = responseJSONObject.getString("SUCCESS");
		if("true".equals(success)){
			// VERSION likewise falls back to null when absent, stored at index 3.
			try {
				return responseJSONObject.getString("VERSION");
			}catch(JSONException e){
				return null;
			}
		}
		
		throw new CannotLoginException(responseJSONObject.getString("ERRORS"));
	}
}
