/*
 * Runs a timed pinyin-entry quiz: each question's "question" text is shown, and the user types its
 * space-separated "pronounce" value across up to five input boxes. initView loads the question
 * list and test details from the launching intent, then shows the first question and starts the
 * timer. Timer ticks reach showTimerMessage, which auto-checks at zero and, after a wrong answer,
 * advances once a short countdown ends; the keyboard's next action moves between boxes or checks
 * the answer. Answers and Y/N results build up one per question in two parallel lists. When the
 * questions run out or the test is skipped, they are posted to the server, and onTaskComplete
 * picks a dialog that usually leads to CheckTestActivity with the next seq.
 */
package com.calratix.ac;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calratix.R;
import com.calratix.base.TestBaseActivity;
import com.calratix.model.CommonConstants;
import com.calratix.model.RequestTypeEnum;
import com.calratix.util.AsyncTaskCompleteListener;
import com.calratix.util.HttpConnection;
import com.calratix.util.SmartLearningPreference;
import com.calratix.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordPronounceTestActivity extends TestBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, AsyncTaskCompleteListener<Map> {
	SmartLearningPreference mStLearningPreference;
	
	/**
	 * Starting value of the per-question countdown, replaced in initView by testInfo's limitTime;
	 * when it is not above 0, showTimerMessage neither updates the timer view nor auto-checks.
	 */
	private int limitTime = 20;
	/**
	 * Countdown of ticks for showing the correct answer: -1 means idle, showAnswer sets 2, and the
	 * tick that finds 0 resets it and advances. From an auto-check at remaining 0, the same tick
	 * lowers it to 1, so the next question comes two ticks later; from the keyboard, it comes
	 * three ticks later.
	 */
	private int showAnswerTime = -1;
	private String mSkipYn;
	/**
	 * Set by checkAnswer and cleared only by showNextWord, so the timer and the keyboard cannot
	 * both record an answer for one question.
	 */
	private boolean isAnswerChecking = false; // 정답 체크 중복 방지
	
	private TextView mMeaningsView = null;
	/**
	 * One box per syllable; only the first five syllables of an answer get a box.
	 */
	private EditText[] mTestWordView = null;
	private int currentViewIndex;
	
	private TextView mTotalCntView = null;
	private TextView mQtCntView = null;
	
	private TextView mTimerView = null;
	
	private TextView mAnswerView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra counts as "N"; with "Y" the empty layout is used and initView records
		// every question as unanswered without showing the quiz.
		mSkipYn = StringUtil.nullConvert(getIntent().getStringExtra("skipYn"),"N");
		
		if(mSkipYn.equals("Y")){
			setContentView(R.layout.activity_empty);
		}else{
			setContentView(R.layout.activity_wordtest);
		}
		
		mStLearningPreference = SmartLearningPreference.getInstance();
		mStLearningPreference.initSharedPreference(this);
		
		initView();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	private void initView(){
		Intent intent = getIntent();
		
		TextView testTitleView = (TextView) findViewById(R.id.test_type_txt);
		testTitleView.setText("병음테스트");
		((TextView) findViewById(R.id.explain)).setText("주어지는 한자를 보고 알맞는 한어병음을 입력하세요.(입력 후 다음키)");
		
		// Each entry is a map read here by the keys "question", "pronounce" and "qtSq".
		questionList = (List<Map>) intent.getSerializableExtra("questionList");
		testTpCds = (List<String>) intent.getSerializableExtra("testTpCds");
		
		userAnswers = new ArrayList<String>();
		testResults = new ArrayList<String>();
		
		testInfo = setTestDetailMap(intent);
		
		limitTime = StringUtil.zeroConvert(testInfo.get("limitTime"));
		
		// Returns before any quiz widget is looked up, so mTestWordView stays null in skip mode.
		if(mSkipYn.equals("Y")){
			skipTest();
			return;
		}
		
		findViewById(R.id.home_btn).setOnClickListener(this);
		
		findViewById(R.id.other_test_btn).setOnClickListener(this);
		
		mPauseBtn = (Button) findViewById(R.id.pause_btn);
		mStopBtn = (Button) findViewById(R.id.stop_btn);
		mRestartBtn = (Button) findViewById(R.id.restart_btn);
		mReplayBtn = null;
		
		mPauseBtn.setOnClickListener(this);
		mStopBtn.setOnClickListener(this);
		mRestartBtn.setOnClickListener(this);
		
		mMeaningsView = (TextView) findViewById(R.id.meanings);
		
		mTestWordView = new EditText[5];
		mTestWordView[0] = (EditText) findViewById(R.id.test_word1);
		mTestWordView[1] = (EditText) findViewById(R.id.test_word2);
		mTestWordView[2] = (EditText) findViewById(R.id.test_word3);
		mTestWordView[3] = (EditText) findViewById(R.id.test_word4);
		mTestWordView[4] = (EditText) findViewById(R.id.test_word5);

		// Must run after the array is filled, since initEditText dereferences mTestWordView[idx].
		initEditText(0);
		initEditText(1);
		initEditText(2);
		initEditText(3);
		initEditText(4);
		
		mTotalCntView = (TextView) findViewById(R.id.total_count);
		if(questionList != null && questionList.size() > 0){
			mTotalCntView.setText(String.valueOf(questionList.size()));
		}
		
		mQtCntView = (TextView) findViewById(R.id.question_count);
		mQtCntView.setText("1");
		
		mTimerView = (TextView) findViewById(R.id.timer);
		
		mTimerView.setText(String.valueOf(limitTime));
		
		mAnswerView = (TextView) findViewById(R.id.answer);
		
		// init timer
		initTimer(true, limitTime);
		
		// show first question
		showNextWord();
		
		startTimer();
		
		// Ticks that come before status becomes STARTED are ignored by showTimerMessage.
		startTest();
	}
	
	/**
	 * Only READY or PAUSED move to STARTED, so a repeated tap or a dialog's cancel after the end
	 * of the test changes nothing.
	 */
	public void startTest(){
		if(status == CommonConstants.READY || status == CommonConstants.PAUSED){
			status = CommonConstants.STARTED;
			mPauseBtn.setVisibility(View.VISIBLE);
			mRestartBtn.setVisibility(View.GONE);	
		}	
	}	
	
	/**
	 * Hides the keyboard as well, so no input is typed while the timer is frozen.
	 */
	public void pauseTest(){
		if(status == CommonConstants.STARTED){
			status = CommonConstants.PAUSED;
			hideKeyboard();
			mPauseBtn.setVisibility(View.GONE);
			mRestartBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the check guard first, so the new question can be answered again.
	 */
	private void showNextWord(){
		isAnswerChecking = false;
		hideAnswer();
		
		currentIndex++;

		if(currentIndex < questionList.size()){
			Map question = questionList.get(currentIndex);
			
			mMeaningsView.setText(String.valueOf(question.get("question")));
			
			// For example, "ni hao" splits to ["ni", "hao"]: two boxes sized for 2 and 3
			// characters stay visible, and boxes three to five are hidden and cleared.
			String[] wordArrs = String.valueOf(question.get("pronounce")).split(" ");
			
			mTestWordView[0].setText("");
			
			if(StringUtil.nullConvert(testInfo.get("showClueYn")).equals("Y")){
				// The clue is the first letter of the first syllable, shown as box one's hint.
				mTestWordView[0].setHint(wordArrs[0].substring(0, 1));
			}
			
			int i = 0;
			for(; i<(wordArrs.length > 5 ? 5 : wordArrs.length) ; i++){
				changeTextViewWidth(mTestWordView[i], wordArrs[i].length(), false);
				
				// Box one is never hidden, and its text was already cleared above.
				if(i>0){
					mTestWordView[i].setVisibility(View.VISIBLE);
					mTestWordView[i].setText("");
				}
			}
			
			// hide testword view greater than wordArrs length
			for(; i<mTestWordView.length; i++){
				mTestWordView[i].setVisibility(View.GONE);
				mTestWordView[i].setText("");
			}
			
			setFocus(0);
			
			// reset the limit timer 
			resetTimer(limitTime);
			
			// update the question no
			mQtCntView.setText(String.valueOf(currentIndex + 1));
		}
		else{
			// PAUSED stops showTimerMessage from acting on later ticks while the results are sent.
			status = CommonConstants.PAUSED;
			
			registerTestResult();
		}
	}


	public void onClick(View v) {
		switch(v.getId()){
			case R.id.pause_btn :
				pauseTest();
				break;
				
			case R.id.restart_btn :
				startTest();
				break;		
				
			case R.id.stop_btn :
				// Each navigation button pauses first and asks for confirmation; answering no
				// resumes through startTest.
				pauseTest();
			
				new AlertDialog.Builder(this)
				.setMessage("현재 테스트를 종료하고 목록으로 돌아가시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startTest();
					}
				}).show();
				break;
			
			case R.id.home_btn :
				pauseTest();
				
				new AlertDialog.Builder(this)
				.setMessage("현재 테스트를 종료하고 메인화면으로 이동하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
						
						// Go Main page
						Intent intent = new Intent();      
						intent.setClass(WordPronounceTestActivity.this, MainActivity.class);
						// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and
						// removes the activities stacked above it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent); 
					}
				})
				.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startTest();
					}
				}).show();
				break;
				
			case R.id.other_test_btn :
				pauseTest();
				
				new AlertDialog.Builder(this)
				.setMessage("단어듣기로 이동하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Fills the remaining questions as unanswered and sends the results, which
						// ends this test.
						skipTest();
					}
				})
				.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startTest();
					}
				}).show();
				break;	
		}	
	}	

	/**
	 * Per-tick handler; it does nothing unless the test is STARTED, so pausing freezes both the
	 * countdown display and the answer-display countdown.
	 */
	public void showTimerMessage(int remainingTime){
		if(status == CommonConstants.STARTED){
			// show timer
			if(limitTime > 0 && remainingTime >= 0){
				mTimerView.setText(String.valueOf(remainingTime));
				
				if(remainingTime == 0){
					// Time ran out, so whatever is in the boxes is checked, with an empty entry
					// counting as "-".
					checkAnswer();
				}
			}
			
			if(showAnswerTime > 0){
				showAnswerTime--;
			}
			else if(showAnswerTime == 0){
				showAnswerTime = -1;
				showNextWord();
			}
		}
	}
	
	private void checkAnswer(){
		if(isAnswerChecking){
			return;
		}
		
		// Guards against a check after the last question, when currentIndex equals the list size.
		if(currentIndex >= questionList.size()){
			return;
		}
		
		isAnswerChecking = true;
		
		String userAnswer = getAnswer();
		// Insertion at currentIndex keeps userAnswers aligned with questionList, since each
		// question adds exactly one entry.
		userAnswers.add(currentIndex, userAnswer);
		
		// The comparison is exact after lowercasing and trimming, e.g. boxes "Ni","Hao","","",""
		// join to "Ni Hao   ", which becomes "ni hao" and matches.
		String answerTxt = ((String) questionList.get(currentIndex).get("pronounce")).toLowerCase().trim();
		
		// A correct answer advances at once; a wrong one shows the answer and leaves advancing to
		// the showAnswerTime countdown.
		if(userAnswer.equals(answerTxt)){
			testResults.add("Y");
			playSound(CommonConstants.CORRECT_ANSWER);
			showNextWord();
		}
		else{
			testResults.add("N");
			playSound(CommonConstants.WRONG_ANSWER);
			showAnswer(answerTxt);
		}
	}
	
	/**
	 * Joins all five boxes with single spaces; hidden boxes are empty, so their trailing spaces
	 * are trimmed away.
	 */
	private String getAnswer(){
		StringBuilder sb = new StringBuilder();
		
		for(int i=0; i<mTestWordView.length; i++){
			if(i>0){
				sb.append(" ");
			}
			
			sb.append(mTestWordView[i].getText());
		}
		
		// An all-empty entry is stored as "-", the same marker skipTest uses.
		if(sb.toString().toLowerCase().trim().equals("")){
			return "-";
		}

		return sb.toString().toLowerCase().trim();
	}
	
	private void showAnswer(String answerTxt){
		mAnswerView.setText(answerTxt);
		mAnswerView.setVisibility(View.VISIBLE);
		showAnswerTime = 2;
	}
	
	private void hideAnswer(){
		mAnswerView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Next on box n focuses box n+1 if it is visible; otherwise it checks the answer, and the
	 * fifth box always checks. The event is consumed for all five boxes, even during a check, so
	 * focus never moves on its own.
	 */
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		switch(textView.getId()){
			case R.id.test_word1 : 
				if(!isAnswerChecking){
					if(actionId == EditorInfo.IME_ACTION_NEXT) {
						if(mTestWordView[1].getVisibility() == View.VISIBLE){
							setFocus(1);
						}else{
							checkAnswer();
						}
					}
				}
				
				return true;
				
			case R.id.test_word2 : 
				if(!isAnswerChecking){
					if(actionId == EditorInfo.IME_ACTION_NEXT) {
						if(mTestWordView[2].getVisibility() == View.VISIBLE){
							setFocus(2);
						}else{
							checkAnswer();
						}
					}
				}
				return true;
				
			case R.id.test_word3 : 
				if(!isAnswerChecking){
					if(actionId == EditorInfo.IME_ACTION_NEXT) {
						if(mTestWordView[3].getVisibility() == View.VISIBLE){
							setFocus(3);
						}else{
							checkAnswer();
						}
					}
				}
				return true;
				
			case R.id.test_word4 : 
				if(!isAnswerChecking){
					if(actionId == EditorInfo.IME_ACTION_NEXT) {
						if(mTestWordView[4].getVisibility() == View.VISIBLE){
							setFocus(4);
						}else{
							checkAnswer();
						}
					}
				}
				return true;
				
			case R.id.test_word5 : 
				if(!isAnswerChecking){
					if(actionId == EditorInfo.IME_ACTION_NEXT) {
						checkAnswer();
					}
				}
				
				return true;
		}
		
		return false;
	}
	
	private void setFocus(int index){
		mTestWordView[index].requestFocus();
	}
	
	@Override
	protected void completeInitTTS(boolean success) {
		
	}
	
	/**
	 * Starts at userAnswers.size(), so answered questions keep their results; with 10 questions
	 * and 3 answered, 7 "-" and "N" entries are added.
	 */
	private void skipTest(){
		status = CommonConstants.SKIPED;
		
		// mark every remaining question as unanswered
		for(int i = userAnswers.size(); i < questionList.size(); i++){
			userAnswers.add("-");
			testResults.add("N");
		}
		
		registerTestResult();
	}
	
	/**
	 * Both lists are joined with "@!@" and the qtSq values with "!", so their positions must
	 * match; the server reply comes back to onTaskComplete.
	 */
	private void registerTestResult(){
		showLoading();
		
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("smsCheck", "Y");
		paramMap.put("answer", StringUtil.convertArrayToString(userAnswers, "@!@", null));
		paramMap.put("result", StringUtil.convertArrayToString(testResults, "@!@", null));
		paramMap.put("qtSq", StringUtil.convertArrayToString(questionList, "!", "qtSq"));
		paramMap.put("testSq", testInfo.get("testSq"));
		paramMap.put("txbSq", testInfo.get("txbSq"));
		paramMap.put("seq", testInfo.get("seq"));
		paramMap.put("testTpCd", testInfo.get("testTpCd"));
		paramMap.put("usrSq", mStLearningPreference.getUsrSq());
		paramMap.put("acdSq", mStLearningPreference.getAcdSq());
		paramMap.put("appType", CommonConstants.APK_TYPE.getValue());
		
		HttpConnection httpConnection = new HttpConnection();
		httpConnection.sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.REGISTER_TEST), paramMap);
	}
	
	public void onTaskComplete(Map result) {
		hideLoading();

		// A skipped test that the server accepted with "S" goes straight to the next test with no
		// dialog. Any other reply plays the sound and picks a dialog.
		if(status != CommonConstants.SKIPED || !StringUtil.nullConvert(result.get("result")).equals("S")){
			playSound(CommonConstants.SUCCESS_TEST);
			
			// All answers correct: a single button leads on to the next test.
			if(!testResults.contains("N") && StringUtil.nullConvert(result.get("result")).equals("S")){
				new AlertDialog.Builder(this)
				.setMessage(StringUtil.nullConvert(result.get("testResultMsg")))
				.setCancelable(false)
				.setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   goNextTest();
	               } 
				}).show();
			}
			else{
				if(StringUtil.nullConvert(result.get("result")).equals("S")){
					
					Map paramMap = (Map)result.get("paramMap");
					// repeatTimes comes from the server's echoed paramMap and is passed to the
					// detail screen.
					final String repeatTimes = StringUtil.nullConvert(paramMap.get("repeatTimes"));
					
					new AlertDialog.Builder(this)
					.setMessage(StringUtil.nullConvert(result.get("testResultMsg")))
					.setCancelable(false)
					.setPositiveButton("다음 학습으로 이동", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   goNextTest();
		               } 
					})
					.setNegativeButton("테스트 결과 확인 후 이동", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(WordPronounceTestActivity.this, ResultDetailActivity.class);
							intent.putExtra("txbSq", testInfo.get("txbSq"));
							intent.putExtra("testSq", testInfo.get("testSq"));
							intent.putExtra("repeatTimes", repeatTimes);
							intent.putExtra("testTpCd", testInfo.get("testTpCd"));
							// Request code 0 is the one onActivityResult waits for.
							startActivityForResult(intent, 0);
			            }
					}).show();
				}
				else{
					// Any reply other than "S" ends this screen without moving to a next test.
					new AlertDialog.Builder(this)
					.setMessage("결과 등록 중 오류가 발생하였습니다. 관리자에게 문의하세요.[0]")
					.setCancelable(false)
					.setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   finish();
		               } 
					}).show();
				}
			}
		}
		else{
			goNextTest();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK return from the detail screen leads to the next test; any other result
		// leaves this screen as it is.
		if(requestCode == 0 && resultCode == RESULT_OK){
			new AlertDialog.Builder(this)
			.setMessage("다음 학습으로 이동합니다.")
			.setCancelable(false)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   goNextTest();
               } 
			}).show();
		}
	}
	
	public void goNextTest(){
		// For example, seq "2" opens CheckTestActivity with seq "3"; finish keeps this quiz off
		// the back stack.
		int seq = StringUtil.zeroConvert(testInfo.get("seq"));
		
		Intent intent = new Intent(this, CheckTestActivity.class);
		intent.putExtra("txbSq", testInfo.get("txbSq"));
		intent.putExtra("testSq", testInfo.get("testSq"));
		intent.putExtra("seq", String.valueOf(seq+1));
		startActivity(intent);
		finish();
	}
	
	public void initEditText(int idx){
		mTestWordView[idx].setOnTouchListener(new View.OnTouchListener() {
			
			// Returning true consumes the touch, so the keyboard is shown and focus set by hand
			// instead of by the default handling.
			public boolean onTouch(View v, MotionEvent event) {
				showSoftkeyboard((EditText) v);
				v.requestFocus();
				return true;
			}
		});
		
		mTestWordView[idx].setOnEditorActionListener(this);
		
		if(questionList != null){
			// Only the first question is checked: text with Hangul sets a Korean default input
			// mode, otherwise English, for every box.
			if(!StringUtil.checkHangul((String) questionList.get(0).get("question"))){
				mTestWordView[idx].setPrivateImeOptions("defaultInputmode=english;");
			}
			else{
				mTestWordView[idx].setPrivateImeOptions("defaultInputmode=korean;");
			}
		}
	}
	
	public void hideKeyboard(){
		// The array is null in skip mode, because initView returns before creating it.
		if(mTestWordView != null){
			for(EditText testView : mTestWordView){
				hideSoftKeyboard(testView);
			}
		}
	}
}
