/*
 * Queues a JSON POST through Volley and reports the outcome through the overridable callbacks
 * onStart, onSuccess and onError. exec builds a request whose success listener runs preParse and
 * parseResponse, and whose error listener passes on the HTTP status and message. It then calls
 * onStart, tags the request and adds it to the shared queue, and cancel uses the same tag. resCode
 * and resDesc are written inside the success listener, so they reflect the reply from onSuccess
 * onward.
 */
package net.mirifen.littleboy.base.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import net.mirifen.littleboy.LittleBoyApplication;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.http.volley.HTTPHelper;
import net.mirifen.littleboy.base.http.volley.HTTPRequest;
import net.mirifen.littleboy.upgrade.vo.UpGradeInfo;

import org.json.JSONObject;

/**
 * 发送JSON数据请求，这个是使用Volley的异步方法
 *
 *
 *
 * @param <T>
 */
public abstract class HttpJsonTask<T> {

	private final int RES_CODE_SUCCESS = 0;

	private final int RES_CODE_SESSION_TIME_OUT = 1;

	// 我们自己定义的一个token错误码
	private final int RES_CODE_TOKEN_ERROR = -2;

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
	 * 异步方式执行，结果通过回调返回
	 * @return null
	 */
	public List<UpGradeInfo> exec() {
		requestTag = genTag();
		String strActionUrl = initAction();
		String strParam = generateParams();

		HTTPRequest hr = new HTTPRequest(Method.POST, strActionUrl, strParam,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject result = preParse(response);
							// A code of -2 suppresses onSuccess, so no callback fires for it. Any
							// other code, including -1 from a failed parse, calls onSuccess, with
							// null when the body was not JSON.
							if (resCode != RES_CODE_TOKEN_ERROR) {
								T res = null;
								if (result != null) {
									res = parseResponse(result);
								}
								onSuccess(res);
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// Uses -1 when the error carries no HTTP response; otherwise it passes
							// the response's status code.
							int errorNo = -1;
							if (error.networkResponse != null) {
								errorNo = error.networkResponse.statusCode;
							}
							String strMsg = error.getMessage();
							onError(error, errorNo, strMsg);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
		try {
			// onStart runs after the request is built but before it is queued. Its exceptions are
			// printed and do not stop the request.
			onStart();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// The tag is generated once per instance, so every exec on the same instance shares it,
		// and cancel passes that one tag for all of them.
		hr.setTag(requestTag);
		HTTPHelper.getInstance().addToRequestQueue(hr);
		// Always returns null whatever the declared type; results arrive only through onSuccess or
		// onError.
		return null;
	}

	/**
	 * 取消请求
	 *
	 */
	public void cancel() {
		// Before the first exec no tag exists, so cancel does nothing.
		if (!TextUtils.isEmpty(requestTag)) {
			HTTPHelper.getInstance().cancelToRequestQueue(requestTag);
		}
	}

	private String genTag() {
		if (TextUtils.isEmpty(requestTag)) {
			int t = (int) (Math.random() * 1000000);
			requestTag = t + "";
		}
		return requestTag;
	}

	/**
	 * 解析返回结果中的ResCode和ResDesc
	 *
	 * {"ResCode":-1,"ResDesc":"服务处于非正常运作状态！请稍后再试。","ResData":" "}
	 * {"ResCode":0, "ResDesc":"操作成功","ResData": {}}：
	 *
	 *
	 * @param response
	 * @return JSONObject，解析失败时为null
	 */
	private JSONObject preParse(String response) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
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

	// 测试使用
	@Deprecated
	public void execTest() {
		// Simulates a call on a background thread. Message 1 triggers onStart, then after a 2000
		// ms pause message 2 delivers parseResponse(null) to onSuccess. Both callbacks run on the
		// handler's thread.
		new Thread() {
			public void run() {

				String strActionUrl = initAction();
				String strParam = generateParams();

				resCode = RES_CODE_SUCCESS;
				resDesc = "成功";

				testHandle.sendEmptyMessage(1);

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				T res = parseResponse(null);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = res;
				testHandle.sendMessage(msg);
			}
		}.start();
	};

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the task, which
	 * must have a Looper, and handles messages there.
	 */
	private Handler testHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					onStart();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 2:
				// Resets the success fields on the handler thread before onSuccess reads them.
				resCode = RES_CODE_SUCCESS;
				resDesc = "操作成功";

				@SuppressWarnings("unchecked")
				T t = (T) msg.obj;

				try {
					onSuccess(t);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 请求成功回调
	 * @param t
	 */
	public void onSuccess(T t) {

	}

	public void onError(Throwable t, int errorNo, String strMsg) {

	}

	public void onStart() {

	}

	public int getResCode() {
		return resCode;
	}

	public String getResDesc() {
		return resDesc;
	}
}
