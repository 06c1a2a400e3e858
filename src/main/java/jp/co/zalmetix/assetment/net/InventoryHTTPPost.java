/*
 * Uploads inventory records as one JSON document of the form {"Header":…, "Body":…}. It is sent as
 * the single form field "data" in a UTF-8 form POST to host plus the path below. The header
 * carries the send date from SendDate and the credentials. The body carries the inventory month,
 * the setting code and one object per record. A non-200 reply raises RequestException. A 200 reply
 * whose SUCCESS is not "true" raises CannotSendInventoryRecordException with the server's ERRORS
 * text, so a normal return is always true.
 */
package jp.co.zalmetix.assetment.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.database.dao.InventoryTransaction;
import jp.co.zalmetix.assetment.exception.CannotSendInventoryRecordException;
import jp.co.zalmetix.assetment.exception.RequestException;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 棚卸情報をサーバに転送します。
 */
public class InventoryHTTPPost {
	
	private static final String CONTEXT = "/webapi/upinventry.do";

	/**
	 * 棚卸情報をサーバに転送します。
	 * @param host
	 * @param mac_address
	 * @param sessionId
	 * @param user_cd
	 * @param pw
	 * @param token
	 * @param records
	 * @param inventory_ym
	 * @param inventory_setting_cd
	 * @return
	 * @throws JSONException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static final boolean sendInventoryRecords(String host, String mac_address, double sessionId, String user_cd, String pw, String token, List<InventoryTransaction> records, String inventory_ym, String inventory_setting_cd) 
		throws JSONException, ClientProtocolException, IOException, CannotSendInventoryRecordException, RequestException{
		
		final String context = host + CONTEXT;
		
		JSONObject root = new JSONObject();
		JSONObject header = createJSONHeader(mac_address, sessionId, user_cd, pw, token);
		root.put("Header", header);
		
		JSONObject body = createJSONBody(records, inventory_ym, inventory_setting_cd);
		root.put("Body", body);

		// Postリクエストクライアント準備
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(context);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The whole document is serialised into one form field named data rather than sent as a
		// raw JSON body. UTF-8 keeps non-ASCII text such as memos intact.
		params.add(new BasicNameValuePair("data", root.toString()));
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		
		// リクエスト実行
		HttpResponse httpResponse = httpClient.execute(httpPost);
		
		// 200　ステータスのチェック
		if (httpResponse == null || httpResponse.getStatusLine().getStatusCode() != 200)
		{
			// The status is carried as a string, e.g. a 500 reply becomes "500".
			throw new RequestException(String.valueOf(httpResponse.getStatusLine().getStatusCode()));
		}
		
		HttpEntity httpEntity = httpResponse.getEntity();
		boolean ret = false;
		try{
			String response = EntityUtils.toString(httpEntity);
			// checkResponse either returns true or throws, so ret is true whenever this method
			// returns normally.
			ret = checkResponse(response);
		}finally{
			// Consuming the entity in finally releases the connection even when reading or
			// checkResponse throws.
			httpEntity.consumeContent();
		}
		httpClient.getConnectionManager().shutdown();
		
		return ret;
	}
	
	/*
	 * サーバに送信するDATAのHeaderを作成します。
	 */
	private static final JSONObject createJSONHeader(String mac_address, double sessionId, String user_cd, String pw, String token) throws JSONException{
		// sessionId goes in as a JSON number (double). pw and token are sent in every request
		// header alongside it.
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
	private static final JSONObject createJSONBody(List<InventoryTransaction> records, String inventory_ym, String inventory_setting_cd) throws JSONException{
		JSONObject body = new JSONObject();
		
		// Month and setting code apply to the whole batch; the individual records carry no such
		// fields.
		body.put("INVENTORY_YM", inventory_ym);
		body.put("INVENTORY_SETTING_CD", inventory_setting_cd);

		JSONArray array = new JSONArray();
		// An empty list still yields an empty records array, so the request is sent with zero
		// records.
		for(InventoryTransaction inventory : records){
			JSONObject record = new JSONObject();
			
			record.put("ASSET_CD", inventory.getAssetmentCode());
			record.put("AST_CTG_CD", inventory.getAssetmentCategoryCode());
			record.put("ASSET_NAME", inventory.getAssetmentName());
			
			String imageName = inventory.getImageName();
			if(imageName != null){
				// Names containing LOCAL/ are cut at their first slash, keeping the slash:
				// "LOCAL/a.jpg" becomes "/a.jpg". Other names, and null, are sent unchanged.
				if(imageName.indexOf("LOCAL/") != -1){
					imageName = imageName.substring(imageName.indexOf("/"));
				}
			}
			
			record.put("IMAGE_NAME", imageName);
			
			record.put("MAKER_NAME", inventory.getMakerName());
			
			record.put("BUY_OFF_YMD", inventory.getPurchaseDate());
			
			record.put("FIXED_ASSET_NO", inventory.getFixedAssetNumber());
			record.put("LOC_CD", inventory.getLocationCode());
			record.put("USE_STATUS_KBN", inventory.getUseStatusKbn());
			record.put("LABEL_STATUS_KBN", inventory.getLabelStatusKbn());

			record.put("SIYOU_ORG_CD", inventory.getUseOrganizationCode());
			record.put("SIYOU_USER_CD", inventory.getUseUserCode());
			
			record.put("INVENTORY_REPORT_CD", inventory.getInventoryReportCode());
			record.put("INVENTORY_MEMO", inventory.getInventoryMemo());
			
			record.put("END_FLG", inventory.getEndFlag());
			record.put("ADD_FLG", inventory.getAddFlag());
			record.put("SCAN_FLG", inventory.getScanFlag());

			record.put("SORT_NO", inventory.getSortNumber());

			record.put("INVENTORY_DO_TIME", inventory.getInventory_do_time());
			record.put("INVENTORY_DO_USER_CD", inventory.getInventory_do_user_code());
			
			record.put("AST_STATUS_CD", inventory.getAststatuscode());

			array.put(record);
		}
		body.put("records", array);
		
		return body;
	}
	
	/*
	 * サーバからのレスポンスをチェックします。
	 */
	private static boolean checkResponse(String response) throws JSONException, CannotSendInventoryRecordException{
		// The reply must be JSON with a SUCCESS key. A missing SUCCESS or ERRORS key surfaces as
		// JSONException, not as the send exception.
		JSONObject responseJSONObject = new JSONObject(response);
		String success = responseJSONObject.getString("SUCCESS");
		if("true".equals(success)){
			return true;
		}
		
		throw new CannotSendInventoryRecordException(responseJSONObject.getString("ERRORS"));
	}
}
