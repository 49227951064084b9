/*
 * Shows the main menu, choosing its layout and buttons by CommonConstants.APK_TYPE, and opens the
 * result, test or category screens from button clicks. For STORY_BOOK_LITE it requests free-book
 * details on creation. onTaskComplete stores the returned txbSq and testSq in freebookMap, and the
 * work buttons refuse to start until that map holds a txbSq.
 */
package com.calratix.ac;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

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
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener, AsyncTaskCompleteListener<Map> {
	
	private SmartLearningPreference mStLearningPreference;
	
	/**
	 * Set only by onTaskComplete; stays null until a reply carrying testDetail arrives.
	 */
	private Map<String, Object> freebookMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mStLearningPreference = SmartLearningPreference.getInstance();
		mStLearningPreference.initSharedPreference(this);
		
		initView();
		
		if (CommonConstants.APK_TYPE == AppTypesEnum.STORY_BOOK_LITE) {
			checkFreeBook();
		}
	}

	/**
	 * Sends the academy code saved at login; the loading indicator is cleared in onTaskComplete.
	 */
	private void checkFreeBook() {
		showLoading();
		
		Map paramMap = new HashMap();
		paramMap.put("acdSq", SmartLearningPreference.getInstance().getAcdSq());
		paramMap.put("reqType", "checkFreeBook");
		paramMap.put("appType", CommonConstants.APK_TYPE.getValue());
		new HttpConnection().sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.CHECK_FREE_BOOK), paramMap);
	}
	
	private void initView() {
		
		// The web and NO_LOGO layouts offer the my-test and total-test buttons, the app layout
		// offers the work buttons, and every layout must contain result_btn.
		if (CommonConstants.APK_TYPE == AppTypesEnum.WEB_SITE || CommonConstants.APK_TYPE == AppTypesEnum.NO_LOGO) {
			if (CommonConstants.APK_TYPE == AppTypesEnum.NO_LOGO) {
				setContentView(R.layout.activity_main_web_nologo);
			} else {
				setContentView(R.layout.activity_main_web);
			}
			findViewById(R.id.mytest_btn).setOnClickListener(this);
			findViewById(R.id.totaltest_btn).setOnClickListener(this);
		} else {
			setContentView(R.layout.activity_main_app);
			findViewById(R.id.worktest_btn).setOnClickListener(this);
			findViewById(R.id.worklisten_btn).setOnClickListener(this);
		}
		findViewById(R.id.result_btn).setOnClickListener(this);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void onClick(View v) {

		// One intent per click; the branches below choose its target and extras.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.result_btn:
			intent.setClass(this, ResultActivity.class);
			startActivity(intent);
			break;
		case R.id.worklisten_btn:
		case R.id.worktest_btn:
			// skipYn is "Y" for the listen button and "N" for the test button.
			if (v.getId() == R.id.worklisten_btn) {
				intent.putExtra("skipYn", "Y");
			} else {
				intent.putExtra("skipYn", "N");
			}
			
			if (CommonConstants.APK_TYPE == AppTypesEnum.STORY_BOOK_LITE) {
				// In the lite build the free book is required: with no txbSq an alert is shown;
				// otherwise CheckTestActivity opens with seq "1". Both branches return before the
				// category routing below.
				if (freebookMap == null || freebookMap.get("txbSq") == null) {
					new AlertDialog.Builder(this)
					.setMessage("무료책 정보가 없습니다. 관리자에게 문의하세요.[1]")
					.setCancelable(false)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
						}
					}).show();
					return;
				} else {
					intent.putExtra("txbSq", StringUtil.nullConvert(freebookMap.get("txbSq")));
					intent.putExtra("testSq", StringUtil.nullConvert(freebookMap.get("testSq")));
					intent.putExtra("seq", "1");
					intent.setClass(this, CheckTestActivity.class);
					startActivity(intent);
					return;
				}
			}
			
			// STORY_BOOK_ONE goes straight to the fixed category APP_CAT_SQ; every other build
			// shows the category list.
			if (CommonConstants.APK_TYPE == AppTypesEnum.STORY_BOOK_ONE) {
				intent.setClass(this, TestForCategoryActivity.class);
				intent.putExtra("catSq", CommonConstants.APP_CAT_SQ);
			} else {
				intent.setClass(this, CategoryListViewActivity.class);
			}
			startActivity(intent);

			break;
		case R.id.mytest_btn:
			intent.setClass(this, MyTestActivity.class);
			startActivity(intent);
			break;
		case R.id.totaltest_btn:
			intent.setClass(this, CategoryListViewActivity.class);	
			startActivity(intent);
			break;				
		}
	}
	
	/**
	 * Only a reply holding testDetail replaces freebookMap; any other reply leaves it unchanged.
	 */
	public void onTaskComplete(Map map) {
		hideLoading();
		if (!(map instanceof List)) {
			if (map instanceof Map) {
				if (map.get("testDetail") != null) {
					Map testDetailMap = (Map) map.get("testDetail");
					freebookMap = new HashMap<String, Object>();
					freebookMap.put("txbSq", testDetailMap.get("txbSq"));
					freebookMap.put("testSq", testDetailMap.get("testSq"));
				}
			}
		}
	}
  
}
