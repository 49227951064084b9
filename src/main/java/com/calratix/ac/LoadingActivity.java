/*
 * Splash screen that decides where the app starts. For the WEB_SITE and NO_LOGO app types it opens
 * LoginActivity after a 2000 ms delay. For other types it first makes sure an academy id is
 * stored. It then goes to MainActivity if a user id is already saved, or otherwise asks the
 * server, using the device phone number, whether the member is registered. The server reply
 * arrives in onTaskComplete, which saves the returned user id and continues to MainActivity, or
 * shows the server's message.
 */
package com.calratix.ac;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.calratix.R;
import com.calratix.base.BaseActivity;
import com.calratix.model.AppTypesEnum;
import com.calratix.model.CommonConstants;
import com.calratix.model.RequestTypeEnum;
import com.calratix.util.AsyncTaskCompleteListener;
import com.calratix.util.HttpConnection;
import com.calratix.util.SmartLearningPreference;
import com.calratix.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class LoadingActivity extends BaseActivity implements
		AsyncTaskCompleteListener<Map> {
	SmartLearningPreference mStLearningPreference;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// NO_LOGO only changes the layout here. Its navigation follows the WEB_SITE path in
		// checkApkType.
		if(CommonConstants.APK_TYPE == AppTypesEnum.NO_LOGO)
			setContentView(R.layout.activity_loading_nologo);
		else
			setContentView(R.layout.activity_loading);

		mStLearningPreference = SmartLearningPreference.getInstance();
	    mStLearningPreference.initSharedPreference(this);

		checkApkType();
	}

	private void checkApkType()
	{
		if (CommonConstants.APK_TYPE == AppTypesEnum.WEB_SITE || CommonConstants.APK_TYPE == AppTypesEnum.NO_LOGO)
		{
			Handler handler = new Handler();
			handler.postDelayed(
					new Runnable()
					{
						@Override
						public void run()
						{
							Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}, 2000
			);
		}
		else
		{
			// An empty stored academy id is replaced with the app's built-in default before it is
			// sent to the server.
			if(SmartLearningPreference.getInstance().getAcdSq().equals("")){
				SmartLearningPreference.getInstance().setAcdSq(CommonConstants.APP_ACD_SQ);

			}
			String usrSq = SmartLearningPreference.getInstance().getUsrSq();
			// nullConvert lets a null or empty saved user id both trigger the registration check.
			if(StringUtil.nullConvert(usrSq).equals(""))
				checkMemberRegister(getLocalPhoneNumber());
			else
				startTest();
		}
	}

	private void startTest()
	{
		Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void checkMemberRegister(String hpNo)
	{
		Map paramMap = new HashMap();
		paramMap.put("acdSq", SmartLearningPreference.getInstance().getAcdSq());
		paramMap.put("hpNo", getLocalPhoneNumber());
		paramMap.put("appType", CommonConstants.APK_TYPE.getValue());
		HttpConnection connection = new HttpConnection();
		// The response comes back asynchronously to onTaskComplete, because this activity is the
		// completion listener.
		connection.sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.CHECK_MEMBER_REGISTER), paramMap);
	}

	private String getLocalPhoneNumber()
	{
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number may return null or an empty string when the SIM does not expose a number.
		return  telManager.getLine1Number();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}



	@Override
	public void onTaskComplete(Map result)
	{
		hideLoading();

		// The user id is treated as valid only when the server returned it as a String. Any other
		// type or a missing key shows resultMsg instead.
		if(result.get("usrSq") instanceof String)
		{
			String usrSq = StringUtil.nullConvert(result.get("usrSq"));
			SmartLearningPreference.getInstance().setUsrSq(usrSq);
			startTest();
		}
		else
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Dismissing the dialog leaves the user on the splash screen, with no retry.
					dialog.dismiss();
				}
			});
			alert.setMessage(String.valueOf(result.get("resultMsg")));
			alert.show();
		}
	}
}
