/*
 * Sends a JSON string as the body of a blocking Apache HTTP POST and turns the reply into a T.
 * exec asks the subclass for the URL and body, posts them, and lets preParse store the reply's
 * ResCode and ResDesc. getResCode and getResDesc expose those fields after exec returns.
 * parseResponse runs only when ResCode is 0, and exec blocks the calling thread until a reply
 * arrives or a timeout fires.
 */
package net.mirifen.littleboy.base.http;

import java.io.UnsupportedEncodingException;

import net.mirifen.littleboy.LittleBoyApplication;
import net.mirifen.littleboy.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直接以JSON字符串POST请求的同步任务
 * 
 * @param <T>
 */
public abstract class HttpJsonSyncOverrideTask<T> {

	/**
	 * Only this ResCode lets exec call parseResponse.
	 */
	public static final int RES_CODE_SUCCESS = 0;

	/**
	 * action url
	 * 
	 * @return String
	 */
	protected abstract String initAction();

	/**
	 * 请求参数
	 * 
	 * @return String
	 */
	protected abstract String initParams();

	// 解析返回的请求
	protected abstract T parseResponse(JSONObject jsonObject);

	private int resCode;

	private String resDesc;


	/**
	 * 同步方式执行
	 * 
	 * @return 转换的对象
	 */
	public T exec() {
		T res = null;
		String strActionUrl = initAction();
		String strParam = initParams();
		StringEntity postingString = null;

		try {

			// Encodes the body as UTF-8; the JSON content type is set separately as a header on
			// the POST.
			postingString = new StringEntity(strParam,
					"UTF-8");
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		HttpClient client = null;
		try {
			// A new client is built on every call, and its connection manager is shut down in
			// finally, so no connection outlives exec.
			client = getHttpClient();

			HttpPost post = new HttpPost(strActionUrl);
			post.addHeader("Content-Type","application/json");
			post.setEntity(postingString);
			HttpResponse response = client.execute(post);
			String baseStr = EntityUtils.toString(response.getEntity());

			JSONObject result = preParse(baseStr);

			// If execute or toString throws, preParse is skipped and the catch below reports -1
			// with the network error text.
			if (resCode == RES_CODE_SUCCESS) {
				if (result != null) {
					// Exceptions thrown by the subclass's parsing fall into the catch below, which
					// turns the call into a failure with code -1.
					res = parseResponse(result);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			resCode = -1;
			resDesc = LittleBoyApplication.getInstance().getResources().getString(R.string.common_network_error);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return res;
	}

	/**
	 * @param baseStr
	 * @return
	 *         返回的JSON
	 */
	private JSONObject preParse(String baseStr) {
		JSONObject jsonObject = null;
		// Preset so that a body that is not JSON leaves -1 and the network error text. If ResCode
		// parses but ResDesc is missing, resCode keeps the parsed value, resDesc keeps the error
		// text and null is returned. exec then skips parseResponse even when the code is 0.
		resCode = -1;
		resDesc = LittleBoyApplication.getInstance().getResources().getString(R.string.common_network_error);
		try {
			jsonObject = new JSONObject(baseStr);
			resCode = jsonObject.getInt("ResCode");
			resDesc = jsonObject.getString("ResDesc");
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	public int getResCode() {
		return resCode;
	}

	public String getResDesc() {
		return resDesc;
	}

	private HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// 10 * 1000 = 10000 ms, used as the wait for a pooled connection, the socket read timeout
		// and the connect timeout.
		int connTimeout = 10 * 1000;
		ConnManagerParams.setTimeout(httpParams, connTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, connTimeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, connTimeout);

		// Allows at most 10 connections per route and 10 in total.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(10);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
		ConnManagerParams.setMaxTotalConnections(httpParams, 10);

		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);


		return new DefaultHttpClient(httpParams);
	}
}
