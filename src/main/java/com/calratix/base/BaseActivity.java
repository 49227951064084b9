/*
 * Base activity that gives subclasses one shared loading dialog plus network and keyboard helpers,
 * and dismisses that dialog when the activity is destroyed.
 */
package com.calratix.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calratix.util.StringUtil;

public class BaseActivity extends Activity {
	private ProgressDialog mDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	/**
	 * activity destroy
	 */
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it is not left attached to a window
		// that is being torn down.
		hideLoading();
		super.onDestroy();
	}
	
	

	/**
	 * 키보드 강제로 내리기
	 * @param edit
	 */
	public void hideSoftInput(View edit) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		 // 소프트 키패드 없애기
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); 
	}
	
	/**
	 * 네트워크 연결 여부 검사 
	 * @return
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
		// getActiveNetworkInfo returns null when there is no default network, and the null check
		// turns that case into false.
		NetworkInfo myNetworkInfo = connMgr.getActiveNetworkInfo(); 
		boolean isConnected = false;
		if(myNetworkInfo != null && myNetworkInfo.isConnected()) {
			isConnected = true;
		}
		
		return isConnected;
	}
	
	/**
	 * 로딩 visible 
	 * @param text
	 */
	public void showLoading(String text) {
		// A new dialog is created only when none is on screen, so repeated calls never stack
		// dialogs in mDialog.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = ProgressDialog.show(this, "", StringUtil.nullConvert(text), true);
		}
	}
	
	public void showLoading() {
		String msg = "로딩중입니다.잠시만 기다려주세요.";
		
		showLoading(msg);
	}
	
	/**
	 * 로딩 gone
	 */
	public void hideLoading() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
