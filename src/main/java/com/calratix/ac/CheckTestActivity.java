/*
 * Fetches a test from the server and opens the screen that runs it. initView reads the test
 * identifiers from the launching intent into fields, shows a loading indicator and posts them to
 * the check-test API. The reply arrives in onTaskComplete, which reads those same fields again. It
 * picks a target activity from the reply's viewName and forwards the question data together with
 * the stored identifiers.
 */
package com.calratix.ac;

import android.content.Intent;
import android.os.Bundle;

import com.calratix.R;
import com.calratix.base.BaseActivity;
import com.calratix.model.CommonConstants;
import com.calratix.model.RequestTypeEnum;
import com.calratix.util.AsyncTaskCompleteListener;
import com.calratix.util.HttpConnection;
import com.calratix.util.SmartLearningPreference;
import com.calratix.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheckTestActivity extends BaseActivity implements AsyncTaskCompleteListener<Map> {
	String txbSq = null;
	String testSq = null;
	String seq = null;
	String repeatTimes = null;
	String allQuestionYn = null;
	String skipYn = null;
	
	SmartLearningPreference mStLearningPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_check_test);

		mStLearningPreference = SmartLearningPreference.getInstance();
		mStLearningPreference.initSharedPreference(this);
		
		// Initialize View.
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		// Get Intent Data.

		txbSq = intent.getStringExtra("txbSq");
		testSq = intent.getStringExtra("testSq");
		seq = intent.getStringExtra("seq");
		repeatTimes = intent.getStringExtra("repeatTimes");
		allQuestionYn = intent.getStringExtra("allQuestionsYn");
		// skipYn goes through StringUtil.nullConvert with "N" as the fallback and is later
		// forwarded unchanged to the test screen.
		skipYn = StringUtil.nullConvert(intent.getStringExtra("skipYn"), "N");
		showLoading();

		// Make Params.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("txbSq", txbSq);
		paramMap.put("testSq", testSq);
		paramMap.put("seq", seq);
		// repeatTimes is only sent when it is present and means something: null, "" and "0" all
		// leave the key out of the request.
		if (repeatTimes != null && !repeatTimes.equals("") && !repeatTimes.equals("0")) {
			paramMap.put("repeatTimes", repeatTimes);
		}
		paramMap.put("testTpCd", intent.getStringExtra("testTpCd"));
		paramMap.put("usrSq", mStLearningPreference.getUsrSq());
		// Note the intent key is "allQuestionsYn". When it is missing or empty, the request asks
		// for all questions with "Y".
		paramMap.put("allQuestionsYn", StringUtil.nullConvert(allQuestionYn).equals("") ? "Y" : allQuestionYn);
		paramMap.put("appType", CommonConstants.APK_TYPE.getValue());

		// Requesting API.
		HttpConnection httpConnect = new HttpConnection();
		httpConnect.sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.CHECK_TEST), paramMap);
	}

	@Override
	public void onTaskComplete(Map map) {
		hideLoading();
		Object object = map.get("viewName");
		// The reply is only acted on when viewName is a String and questionList is an ArrayList.
		// Otherwise the loading indicator is hidden and the activity just stays open.
		if (object instanceof String && map.get("questionList") instanceof ArrayList) {
			ArrayList<HashMap> questionList = (ArrayList<HashMap>) map.get("questionList");
			ArrayList<HashMap> testTpCds = (ArrayList<HashMap>) map.get("testTpCds");
			Map<String, String> testDetail = (HashMap<String, String>) map.get("testDetail");

			String viewName = String.valueOf(map.get("viewName"));
			try {
				Intent intent;

				// Names starting with "eng" or "kor" go to MultipleChoiceActivity, and qtLangType
				// tells it which language the prefix stood for.
				if(viewName.startsWith("eng") || viewName.startsWith("kor")) {
					intent = new Intent(this, MultipleChoiceActivity.class);
					intent.putExtra("wrongAnswerList", (ArrayList<HashMap>)map.get("wrongAnswerList"));
					if(viewName.startsWith("eng")) {
						intent.putExtra("qtLangType", "ENG");
					} else {
						intent.putExtra("qtLangType", "KOR");
					}
					
				} else {
					if(viewName.startsWith("multiple") || viewName.startsWith("choose")) {
						intent = new Intent(this, ChooseTestActivity.class);
					} else {
						// Any other name is mapped to a class by reflection: "spelling" becomes
						// com.calratix.ac.SpellingActivity.
						String activityName = viewName.substring(0, 1).toUpperCase() + viewName.substring(1);
						intent = new Intent(this, Class.forName("com.calratix.ac." + activityName + "Activity"));
					}
				}
				// This extra is set for every target. For the eng/kor branch it overwrites the
				// identical value put above.
				intent.putExtra("wrongAnswerList", (ArrayList<HashMap>)map.get("wrongAnswerList"));
				intent.putExtra("questionList", questionList);
				intent.putExtra("testTpCds", testTpCds);
				intent.putExtra("testSq", testSq);
				intent.putExtra("txbSq", txbSq);
				intent.putExtra("repeatTimes", repeatTimes);
				intent.putExtra("seq", seq);
				// If the reply has no testDetail map, this throws and the NullPointerException
				// handler below catches it, so no screen is started.
				intent.putExtra("testTpCd", testDetail.get("testTpCd"));
				intent.putExtra("qtTypeCd", testDetail.get("qtTypeCd"));
				intent.putExtra("showClueYn", testDetail.get("showClueYn"));
				intent.putExtra("skipYn", skipYn);
				intent.putExtra("subjectCd", testDetail.get("subjectCd"));
				intent.putExtra("lang", testDetail.get("lang"));
				intent.putExtra("limitTime", testDetail.get("limitTime"));
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}catch(NullPointerException npe) {
				npe.printStackTrace();
			}
		}
	}
}
