/*
 * Turns raw JSON responses into a typed Result and sends every outcome to one of two hooks, the
 * abstract onSuccess(Result) or onFailure(int, String). The JSON is parsed with Gson into the
 * class named by the subclass's type argument. An IBaseResponse body is split into success or
 * failure by its own status. Transport errors, including JSON error bodies, all end up in
 * onFailure(-1, text). When a Context is supplied, a loading dialog is shown from onStart until
 * onFinish.
 */
package com.dorroro.callback;

import android.content.Context;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.google.gson.Gson;
import com.dorroro.dialog.SelfLoadingDialog;

import java.lang.reflect.ParameterizedType;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 异步网络请求类
 *
 */
public abstract class HttpCallback<Result> extends JsonHttpResponseHandler {
	private SelfLoadingDialog loadingDialog;
	private Context context;

	public HttpCallback() {
		this(null);
	}

	/**
	 * With a null context no dialog is created, so requests run without any loading indicator.
	 */
	public HttpCallback(Context context) {
		this.context = context;
		if (context != null) {
			loadingDialog = new SelfLoadingDialog(context);
		}
	}

	@Override
	public void onStart(String url) {
		super.onStart(url);
		KitLog.e(url + "===");
		if (loadingDialog != null){
			loadingDialog.show();
		}
	}

	@Override
	public void onSuccess(JSONObject json) {
		super.onSuccess(json);
		try {
			KitLog.e(json.toString());
			Gson gson = new Gson();
			Result result = gson.fromJson(json.toString(), getTClass());
			// Results that are not an IBaseResponse are taken as successes without any status
			// check.
			if (result instanceof IBaseResponse) {
				IBaseResponse baseResponse = (IBaseResponse) result;

					if (baseResponse.isSuccess()){
						onSuccess(result);
					}else {
						onFailure(baseResponse.code(), baseResponse.message());
					}

					return;
			}
			onSuccess(result);
		} catch (Exception e) {
			e.printStackTrace();
			KitLog.e("返回参数格式不正确");
			onFailure(-1, "解析出错");
		}
	}

	 public abstract void onSuccess(Result result);


	@Override
	public void onSuccess(int statusCode, JSONObject response) {
		super.onSuccess(statusCode, response);
	}

	@Override
	public void onSuccess(int statusCode, String response) {
		super.onSuccess(statusCode, response);
		KitLog.e(response);

	}


	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);

		if (error instanceof UnknownHostException) {
			onFailure(-1, "请检查网址设置");
		} else {
			onFailure(-1, error.toString());
		}

	}

	@Override
	public void onFailure(Throwable error, JSONArray errorResponse) {
		super.onFailure(error, errorResponse);
		onFailure(error, "JSONArray");
	}

	@Override
	public void onFailure(Throwable error, JSONObject errorResponse) {
		super.onFailure(error, errorResponse);
		onFailure(error, "JSONObject");
	}

	@Override
	public void onFinish(String url) {
		super.onFinish(url);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Default hook only logs; subclasses override it to react to failures.
	 */
	public void onFailure(int code, String error) {
		KitLog.e("code=" + code + ";error=" + error);
	}

	@SuppressWarnings("unchecked")
	private Class<Result> getTClass() {
		// This works only when the direct superclass is a HttpCallback with a concrete type
		// argument, for example new HttpCallback<WifiListBean>(){}. Otherwise the cast fails
		// inside onSuccess's try, and the call reports code -1.
		return ((Class<Result>) ((ParameterizedType) (this.getClass().getGenericSuperclass())).getActualTypeArguments()[0]);
	}
}
