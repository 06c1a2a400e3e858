/*
 * Uploads one asset image as a JSON document with Header and Body, posted as the form field "data"
 * to url plus /webapi/upfile.do. Building the body first makes a separate request through
 * ImageLimitHTTPPost for the resize limits. It then resizes the bitmap with them and encodes it
 * with AssetmentImage.image2base64, so each upload costs two round trips. Unlike the record
 * uploads, the reply is not checked for SUCCESS. The raw body text is returned on a 200 reply, and
 * null otherwise.
 */
package jp.co.zalmetix.assetment.net;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.database.dao.AssetmentImage;
import jp.co.zalmetix.assetment.util.SendDate;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 資産画像をサーバに転送します。
 */
public class InventoryImageHTTPPost extends InventoryHTTPPost {
	private static final String CONTEXT = "/webapi/upfile.do";
	
	/**
	 * imei fills the mac_address slot both in the header and in the limit request.
	 */
	public static final String sendAssetmentImage(String url, String imei, double sessionId, String userCode, String password, String token, AssetmentImage assetmentImage)
			throws JSONException, ClientProtocolException, IOException {
		final String context = url + CONTEXT;
		
		JSONObject imageJSONObject = buildJSONObject(url, imei, sessionId, userCode, password, token, assetmentImage);
		
		// Postリクエストクライアント準備
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(context);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data", imageJSONObject.toString()));
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		
		// リクエスト実行
		String response = null;
		HttpResponse httpResponse = httpClient.execute(httpPost);
		// Any other status yields null rather than an exception, so callers must check for null
		// before parsing the result.
		if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200)
		{
			HttpEntity httpEntity = httpResponse.getEntity();
			try{
				response = EntityUtils.toString(httpEntity);
			}finally{
				httpEntity.consumeContent();
			}			
		}
		
		// The client is shut down on both the 200 and the non-200 path.
		httpClient.getConnectionManager().shutdown();
		return response;
	}
	
	/*
	 * サーバに送信するDATAを作成します。
	 */
	private static final JSONObject buildJSONObject(String url, String mac_address, double sessionId, String user_cd, String pw, String token, AssetmentImage assetmentImage) throws JSONException{
		JSONObject root = new JSONObject();
		
		JSONObject header = createAssetmentImageJSONHeader(mac_address, sessionId, user_cd, pw, token);
		root.put("Header", header);
		
		JSONObject body = createAssetmentImageJSONBody(url, mac_address, user_cd, pw, token, assetmentImage);
		root.put("Body", body);
		
		return root;
	}
	
	/*
	 * サーバに送信するDATAのHeaderを作成します。
	 */
	private static final JSONObject createAssetmentImageJSONHeader(String mac_address, double sessionId, String user_cd, String pw, String token) throws JSONException{
		JSONObject header = new JSONObject();
		header.put("date", SendDate.getDate());
		header.put("mac_address", mac_address);
		header.put("sessionId", sessionId);
		header.put("user_cd", user_cd);
		header.put("pw", pw);
		header.put("token", token);
		
		return header;
	}
	
	/*
	 * サーバに送信するDATAのBodyを作成します。
	 */
	private static final JSONObject createAssetmentImageJSONBody(String url, String mac_address, String user_cd, String pw, String token, AssetmentImage assetmentImage) throws JSONException{
		// A second network call, made while the body is built. On failure it gives "0","0", which
		// getBitmapResized receives as is.
		ArrayList<String> imgLimit = ImageLimitHTTPPost.getImageLimit(url, mac_address, user_cd, pw, token);
		Bitmap bitmap = assetmentImage.getBitmapResized(imgLimit);
		
		JSONObject jsonObject = new JSONObject();
		// The dimensions sent are those of the resized bitmap, not of the stored image.
		jsonObject.put("height", bitmap.getHeight());
		jsonObject.put("width", bitmap.getWidth());
		
		// The image name must contain a slash. The part from the first slash on, slash included,
		// is sent, e.g. "LOCAL/a.jpg" gives "/a.jpg".
		String name = assetmentImage.getImageName().substring(assetmentImage.getImageName().indexOf("/"));
		jsonObject.put("name", name);
		jsonObject.put("data", AssetmentImage.image2base64(bitmap));
		
		return jsonObject;
	}
}
