/*
 * Asks the server's getlimit endpoint for image resize limits and returns them as strings.
 * Failures during the request, a non-200 reply, or a SUCCESS other than "true" all yield the
 * defaults "0","0". On success, the width and height are inserted in front of those defaults. Each
 * call builds and shuts down its own HTTP client. InventoryImageHTTPPost calls this while building
 * the body of each image upload.
 */
package jp.co.zalmetix.assetment.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/*
 * 画像のリミット情報を取得します。
 */
public class ImageLimitHTTPPost {

	/*
	 * 画像上限取得
	 */
	public static ArrayList<String> getImageLimit(String url, String mac_address, String user_id, String pw, String token){
		// Defaults returned on every failure path inside the request: index 0 is the width, index
		// 1 is the height, both "0".
		ArrayList<String> ret = new ArrayList<String>();
		ret.add("0");
		ret.add("0");
		
		final String host = String.format("%s/webapi/getlimit.do", url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(host);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mac_address", mac_address));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("pw", pw));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("fm", "json"));
		
		try{
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			HttpParams httpParams = httpClient.getParams();
			// 1000 ms to connect and 60000 ms to read. A timeout lands in the catch below and
			// returns the defaults.
			HttpConnectionParams.setConnectionTimeout(httpParams, 1000);
			HttpConnectionParams.setSoTimeout(httpParams,60000);
			
			// リクエスト実行
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			// 200　ステータスのチェック
			if(httpResponse.getStatusLine().getStatusCode() != 200){
				httpClient.getConnectionManager().shutdown();
				return ret;
			}
			
			HttpEntity httpEntity = httpResponse.getEntity();
			try{
				String response = EntityUtils.toString(httpEntity);
				
				JSONObject responseJSONObject = new JSONObject(response);
				String success = responseJSONObject.getString("SUCCESS");
				
				if("true".equals(success)){
					String width = responseJSONObject.getString("IMGFILE_RESIZE_W");
					// An empty width is turned into "0", so it reads the same as the default.
					if(width == null || "".equals(width)){
						width = "0";
					}
					
					String height = responseJSONObject.getString("IMGFILE_RESIZE_H");
					if(height == null || "".equals(height)){
						height = "0";
					}
					
					// add(index, ...) inserts rather than replaces, so the list grows to four
					// entries, e.g. ["640","480","0","0"]. Width and height sit at 0 and 1, and
					// the defaults shift to 2 and 3.
					ret.add(0, width);
					ret.add(1, height);
				}
			}
			finally{
				httpEntity.consumeContent();
			}
			
		}
		catch (Exception e){
			// Any exception inside the try, including a parse error or a missing key from
			// getString, is swallowed here. The client is shut down and the defaults are returned.
			httpClient.getConnectionManager().shutdown();
			return ret;
		}
		
		httpClient.getConnectionManager().shutdown();
		
		return ret;
	}
}
