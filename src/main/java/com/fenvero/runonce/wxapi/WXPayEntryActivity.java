/*
 * Activity that receives WeChat SDK callbacks delivered by intent and reports payment results.
 * onCreate and onNewIntent both hand the current intent to api.handleIntent, which calls back
 * onReq or onResp on this object. For a pay response, onResp shows a dialog with a message chosen
 * by getMsg. It finishes and publishes the result on RxBus only when the user confirms.
 */
package com.fenvero.runonce.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenvero.runonce.core.R;
import com.fenvero.runonce.core.event.CoreSubject;
import com.callavex.base.rxhttp.RxBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_pay_result);
		// 微信注册
		api = WXAPIFactory.createWXAPI(this, WXPayConstants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent when the activity is reused
		// instead of recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(final BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// Responses of any other type show nothing and leave the activity open on its layout.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_tip);
			// msg is final so the click listener can capture it together with resp.
			final String msg = getMsg(resp);

			builder.setMessage(getString(R.string.pay_result_callback_msg, msg));
			builder.setPositiveButton(R.string.pay_result_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							// The activity finishes before the result is published. WX_PAY_RESULT
							// carries errCode as a string together with the message.
							finish();
							RxBus.publish(
										CoreSubject.WX_PAY_RESULT,
										new WXPayResultBean(
												String.valueOf(resp.errCode),
												msg
										)
							);
						}
					});
			builder.show();
		}
	}

	private String getMsg(BaseResp resp) {
		String msg = "";
		switch (resp.errCode) {
			// 支付错误
			case -1:
				msg = TextUtils.isEmpty(resp.errStr) ? "支付错误，请选择其他支付方式！" : resp.errStr;
				break;
			// 支付取消
			case -2:
				msg = "已取消！";
				break;
			// 支付成功
			case 0:
				msg = "支付成功！";
				break;
			// Any other error code leaves the message empty, so both the dialog text and the
			// published bean carry an empty string.
			default:
				break;
		}
		return msg;
	}
}
