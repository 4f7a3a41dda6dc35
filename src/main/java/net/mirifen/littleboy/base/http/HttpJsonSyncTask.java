/*
 * Runs a JSON POST through the shared Volley network layer on the calling thread and turns the
 * reply into a T. exec builds the body from initParams, performs the request, records ResCode and
 * ResDesc through preParse and passes the parsed object to parseResponse. Any Throwable along the
 * way yields null, with resCode -1 and the network error text.
 */
package net.mirifen.littleboy.base.http;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;

import net.mirifen.littleboy.LittleBoyApplication;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.http.volley.HTTPRequest;
import net.mirifen.littleboy.base.http.volley.NetworkHelper;

import org.json.JSONObject;

/**
 * 发送JSON数据请求，需要同步的话使用这个执行
 *
 *
 *
 * @param <T>
 */
public abstract class HttpJsonSyncTask<T> {

	private final int RES_CODE_SUCCESS = 0;

	private final int RES_CODE_SESSION_TIME_OUT = 1;

	/**
	 * action url
	 *
	 * @return String
	 */
	protected abstract String initAction();

	/**
	 * 其他非公共的参数
	 *
	 * @return JSONObject
	 */
	protected abstract JSONObject initParams();

	// 解析返回的请求
	protected abstract T parseResponse(JSONObject jsonObject);

	private int resCode;

	private String resDesc;

	private String requestTag = null;

	/**
	 * Returns null when initParams returns null or throws, and exec then sends that null as the
	 * body.
	 */
	private String generateParams(){
		String paramstr = null;
		try {
			JSONObject paramsJSONObject = initParams();
			if (paramsJSONObject != null) {
				paramstr = paramsJSONObject.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramstr;
	}

	/**
	 * 同步方式执行
	 * @return 转换的对象
	 */
	public T exec() {
		T res = null;
		try {
			requestTag = genTag();
			String strActionUrl = initAction();
			String strParam = generateParams();

			// Both listeners are null because the reply is taken from the return value of
			// performRequest rather than from callbacks.
			HTTPRequest hr = new HTTPRequest(Method.POST, strActionUrl, strParam, null, null);
			NetworkResponse nr = NetworkHelper.getInstance().getNetwork()
					.performRequest(hr);
			// Decodes the bytes with the platform default charset.
			String baseStr = new String(nr.data);
			JSONObject result = preParse(baseStr);
			// 判断是否为session 超时
			if (resCode != RES_CODE_SESSION_TIME_OUT) {
				res = parseResponse(result);
			}

		} catch (Throwable e) {
			e.printStackTrace();
			resCode = -1;
			resDesc = LittleBoyApplication.getInstance().getResources().getString(R.string.common_network_error);
		}
		return res;
	}

	// 测试使用
	@Deprecated
	public T execTest() {
		// Sends nothing. It sets the success fields and asks parseResponse for a value built from
		// null.
		T res = null;
		try {
			String strActionUrl = initAction();
			String strParam = generateParams();

			resCode = RES_CODE_SUCCESS;
			resDesc = "成功";
			res = parseResponse(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private String genTag() {
		if (TextUtils.isEmpty(requestTag)) {
			// Math.random() * 1000000, truncated to int, gives 0 to 999999. The tag is made once
			// and reused by later calls.
			int t = (int) (Math.random() * 1000000);
			requestTag = t + "";
		}
		return requestTag;
	}

	/**
	 * 解析返回结果中的ResCode和ResDesc
	 *
	 * {"ResCode":-1,"ResDesc":"服务处于非正常运作状态！请稍后再试。","ResData":""} {"ResCode":0,
	 * "ResDesc":"操作成功","ResData":[{"Text":"car
	 * ","Sort":1},{"Text":"car","Sort":2}]}
	 *
	 * @param response
	 * @return JSONObject，解析失败时为null
	 */
	private JSONObject preParse(String response) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);

			// getInt and getString throw when a key is missing or has the wrong type, so either
			// gap falls to the catch, which resets both fields.
			resCode = jsonObject.getInt("ResCode");
			resDesc = jsonObject.getString("ResDesc");

		} catch (Exception e) {
			resCode = -1;
			resDesc = LittleBoyApplication.getInstance().getResources().getString(R.string.common_network_error);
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


}
