/*
 * Uploads a retirement report as one JSON document, posted as the form field "data" to host plus
 * /webapi/upretirement.do. The header holds the send date and the credentials. The body holds the
 * retirement date, the memo and one record per retired asset. A non-200 status raises
 * RequestException. A 200 reply whose SUCCESS is not "true" raises
 * CannotSendRetirementRecordException with the ERRORS text, so a normal return is always true.
 * Header building and response checking follow InventoryHTTPPost, using private copies in this
 * class.
 */
package jp.co.zalmetix.assetment.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.zalmetix.assetment.database.dao.Retirement;
import jp.co.zalmetix.assetment.database.dao.RetirementReport;
import jp.co.zalmetix.assetment.exception.CannotSendRetirementRecordException;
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
 * 除却情報をサーバに転送します。
 */
public class RetirementReportHTTPPost {
	
	private static final String CONTEXT = "/webapi/upretirement.do";

	/**
	 * 除却情報をサーバに転送します。
	 * @param host
	 * @param mac_address
	 * @param sessionId
	 * @param user_cd
	 * @param pw
	 * @param token
	 * @param retirementReport
	 * @return
	 * @throws JSONException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws RequestException
	 * @throws CannotSendRetirementRecordException
	 */
	public static final boolean sendRetirementReport(String host, String mac_address, double sessionId, String user_cd, String pw, String token, RetirementReport retirementReport) 
			throws JSONException, ClientProtocolException, IOException, RequestException, CannotSendRetirementRecordException{
		
		// The path is appended verbatim, so host is expected to be a base URL without the path.
		final String context = host + CONTEXT;
		
		JSONObject root = new JSONObject();
		JSONObject header = createJSONHeader(mac_address, sessionId, user_cd, pw, token);
		root.put("Header", header);
		
		JSONObject body = createJSONBody(retirementReport);
		root.put("Body", body);

		// Postリクエストクライアント準備
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(context);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data", root.toString()));
		// The whole report travels as the single form field "data", UTF-8 encoded.
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		
		// リクエスト実行
		HttpResponse httpResponse = httpClient.execute(httpPost);
		
		// 200　ステータスのチェック
		if (httpResponse == null || httpResponse.getStatusLine().getStatusCode() != 200)
		{
			// For example, a 404 reply raises RequestException holding "404".
			throw new RequestException(String.valueOf(httpResponse.getStatusLine().getStatusCode()));
		}
		
		HttpEntity httpEntity = httpResponse.getEntity();
		boolean res = false;
		try{
			String response = EntityUtils.toString(httpEntity);
			// checkResponse returns true or throws, so res is true whenever the method returns
			// normally.
			res = checkResponse(response);
		}finally{
			// The finally block releases the connection even if reading or checking the reply
			// throws.
			httpEntity.consumeContent();
		}
		httpClient.getConnectionManager().shutdown();
		
		return res;
	}
	
	/*
	 * サーバに送信するDATAのHeaderを作成します。
	 */
	private static final JSONObject createJSONHeader(String mac_address, double sessionId, String user_cd, String pw, String token) throws JSONException{
		JSONObject header = new JSONObject();
		// SendDate.getDate() is evaluated each time a header is built.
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
	private static final JSONObject createJSONBody(RetirementReport retirementReport) throws JSONException{
		JSONObject body = new JSONObject();
		
		// Date and memo apply to the whole report; each record carries only the asset code and the
		// sort number.
		body.put("RETIREMENT_YMD", retirementReport.getRetirementDate());
		body.put("RETIREMENT_MEMO", retirementReport.getRetirementMemo());

		List<Retirement> retirements = retirementReport.getRetirements();
		
		JSONArray array = new JSONArray();
		// An empty retirement list still sends an empty records array.
		for(Retirement retirement : retirements){
			JSONObject record = new JSONObject();
			
			record.put("ASSET_CD", retirement.getAssetmentCode());
			record.put("SORT_NO", retirement.getSortNumber());

			array.put(record);
		}
		body.put("records", array);
		
		return body;
	}
	
	/*
	 * サーバからのレスポンスをチェックします。
	 */
	private static boolean checkResponse(String response) throws JSONException, CannotSendRetirementRecordException{
		// A missing SUCCESS or ERRORS key surfaces as JSONException, not as the send exception.
		JSONObject responseJSONObject = new JSONObject(response);
		String success = responseJSONObject.getString("SUCCESS");
		if("true".equals(success)){
			return true;
		}
		
		throw new CannotSendRetirementRecordException(responseJSONObject.getString("ERRORS"));
	}
}
