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

public class ListenNWriteActivity extends TestBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, AsyncTaskCompleteListener<Map> {
	
	SmartLearningPreference	mStLearningPreference;
	private int 			limitTime				= 20;				//제한시간
	private int 			showAnswerTime			= -1;				//답안 확인시간
	
	/**
	 * Set true by checkAnswer and cleared only by showNextWord. While a wrong answer is displayed,
	 * later timeout ticks and Next key presses cannot score the same question again.
	 */
	private boolean 		isAnswerChecking		= false;			//정답 체크중 여부
	
	//View
	private TextView		mMeaningsView			= null;				//의미목록
	private EditText[] 		mTestWordView			= null;				//시험단어 입력
	
	private TextView		mTotalCntView			= null;				//총 문제수
	private TextView		mQtCntView				= null;				//현재 문제번호
	private TextView		mTimerView				= null;				//제한시간
	private TextView		mAnswerView				= null;				//정답
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finaltest);
		
		mStLearningPreference = SmartLearningPreference.getInstance();
		mStLearningPreference.initSharedPreference(this);
		
		initView();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/*
	 * 화면 관련 초기화
	 */
	@SuppressWarnings("unchecked")
	private void initView(){
		//문제 설정
		Intent intent 				= getIntent();
		questionList 				= (List) intent.getSerializableExtra("questionList");
		testTpCds 					= (List) intent.getSerializableExtra("testTpCds");
		
		userAnswers					= new ArrayList<String>();
		testResults					= new ArrayList<String>();
		
		testInfo 					= setTestDetailMap(intent);
		// A limitTime of 0 disables the countdown in showTimerMessage.
		limitTime					= StringUtil.zeroConvert(testInfo.get("limitTime"));
		
		initTTSSetting(false);
		
		//1. 기타
		findViewById(R.id.home_btn).setOnClickListener(this);
		findViewById(R.id.other_test_btn).setOnClickListener(this);
		
		mPauseBtn = (Button)findViewById(R.id.pause_btn);
		mStopBtn = (Button)findViewById(R.id.stop_btn);
		mRestartBtn = (Button)findViewById(R.id.restart_btn);
		mReplayBtn = null;
		
		mPauseBtn.setOnClickListener(this);
		mStopBtn.setOnClickListener(this);
		mRestartBtn.setOnClickListener(this);
		
		//2. 의미
		mMeaningsView				= (TextView)findViewById(R.id.meanings);
		
		//3. 시험 단어
		mTestWordView				= new EditText[5];
		mTestWordView[0]			= (EditText)findViewById(R.id.test_word1);
		mTestWordView[1]			= (EditText)findViewById(R.id.test_word2);
		mTestWordView[2]			= (EditText)findViewById(R.id.test_word3);
		mTestWordView[3]			= (EditText)findViewById(R.id.test_word4);
		mTestWordView[4]			= (EditText)findViewById(R.id.test_word5);
		
		initEditText(0);
		initEditText(1);
		initEditText(2);
		initEditText(3);
		initEditText(4);
		
		//4. 총문제수
		mTotalCntView				= (TextView)findViewById(R.id.total_count);
		if(questionList != null && questionList.size() > 0) mTotalCntView.setText(String.valueOf(questionList.size()));
		
		//5. 현재문제
		mQtCntView					= (TextView)findViewById(R.id.question_count);
		mQtCntView.setText("1");
		
		//6. 제한시간
		mTimerView					= (TextView)findViewById(R.id.timer);
		mTimerView.setText(String.valueOf(limitTime));
		
		//7. 정답
		mAnswerView					= (TextView)findViewById(R.id.answer);
		
		//8. 다시듣기는 여기에서는 사용하지 않음
		findViewById(R.id.replay_btn).setVisibility(View.GONE);
		
	}
	
	/*
	 * 단어 보여주기
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	private void showNextWord(){
		isAnswerChecking = false;
		
		//답안 확인창 숨김
		hideAnswer();
		
		currentIndex++;
		
		// Once the index passes the last question, the test is paused before the result is sent,
		// so further timer ticks fail the STARTED check and do nothing.
		if(currentIndex < questionList.size()){
			Map question = questionList.get(currentIndex);
			
			mMeaningsView.setText(String.valueOf(question.get("translationText")));
			
			//시험 단어 (+ 시험단어 크기 조절)
			String[] wordArrs				= String.valueOf(question.get("question")).split(" ");
			int wordLen;					//단어의 길이
			
			// Field 0 is always visible, so it is only cleared here. The loop below changes
			// visibility only for fields after the first.
			mTestWordView[0].setText("");
			mTestWordView[0].selectAll();
			
			boolean isHangul = StringUtil.checkHangul(wordArrs[0]);
			
			// Only five fields exist, so at most the first five words are sized. All fields use
			// the first word's Hangul check.
			for(int i=0; i<(wordArrs.length>5?5:wordArrs.length); i++){
				wordLen = wordArrs[i].length();
				
				changeTextViewWidth(mTestWordView[i], wordLen, isHangul);
				
				if(i > 0){
					mTestWordView[i].setVisibility(View.VISIBLE);
					mTestWordView[i].setText("");
				}
			}
			
			// Hides the fields past the word count. For five or more words this loop does not run.
			for(int i=wordArrs.length; i<mTestWordView.length; i++){
				mTestWordView[i].setVisibility(View.GONE);
				mTestWordView[i].setText("");
			}
			
			//첫번째 단어에 포커스
			setFocus(0);
			
			//타이머 시작
			resetTimer(limitTime);
			
			//현재 문제번호
			mQtCntView.setText(String.valueOf(currentIndex+1));
		}else{
			//시험 종료
			//타이머 종료
			pauseTest();
			
			//결과 등록 (서버에 저장)
			registerTestResult();
		}
	}
	
	/*
	 * Click 이벤트 반응
	 * 
	 * 홈, 교재별시험, 일시정지, 재시작, 종료
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.home_btn :
			//전체종료
			goMain();
			break;
			
		case R.id.other_test_btn :
			//현재 시험 일시정지
			pauseTest();
			
			Intent intent = new Intent();
			intent.setClass(this, SubmenuActivity.class);
			intent.putExtra("testTpCds", (ArrayList<String>)testTpCds);
			intent.putExtra("seq", testInfo.get("seq"));
			startActivityForResult(intent, 0);
			break;
			
		case R.id.pause_btn :
			pauseTest();
			break;
			
		case R.id.replay_btn :
			//다시 듣기
			speakText(String.valueOf(questionList.get(currentIndex).get("question")));
			break;
			
		case R.id.restart_btn :
			//재시작
			startTest();
			break;
			
		case R.id.stop_btn : 
			//현재 시험 일시정지
			pauseTest();
			
			//종료 여부 확인
			AlertDialog.Builder stopAlert = new AlertDialog.Builder(this);
			stopAlert.setMessage("현재 테스트를 종료하고 목록으로 돌아가시겠습니까?")
			.setCancelable(false)
			.setPositiveButton("예",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//테스트 화면 종료
							finish();
						}
					})
			.setNegativeButton("아니오",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//테스트 재시작
							startTest();
						}
					}).show();
			break;
		}
	}
	
	/*
	 * 다음 시험 진행
	 */
	protected void goNextTest(int seq){
		Intent intent = new Intent();
		intent.setClass(this, CheckTestActivity.class);
		intent.putExtra("txbSq", testInfo.get("txbSq"));
		intent.putExtra("testSq", testInfo.get("testSq"));
		intent.putExtra("repeatTimes", testInfo.get("repeatTimes"));
		intent.putExtra("seq", String.valueOf(seq));
		
		startActivity(intent);
		finish();
	}
	
	/*
	 * 목록으로 이동
	 */
	protected void goList(){
		finish();
	}
	
	/*
	 * 메인화면으로 이동
	 */
	private void goMain(){
		pauseTest();
		
		AlertDialog.Builder mainAlert = new AlertDialog.Builder(this);
		mainAlert.setMessage("현재 테스트를 종료하고 메인화면으로 이동하시겠습니까?")
		.setCancelable(false)
		.setPositiveButton("예",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//테스트 화면 종료
						finish();

						//MainActivity로 이동
						Intent intent = new Intent();
						intent.setClass(ListenNWriteActivity.this, MainActivity.class);
						// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and clears the
						// activities above it.
						intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				})
		.setNegativeButton("아니오",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//테스트 재시작
						startTest();
					}
				}).show();
	}
	
	/*
	 * 액티비티 실행 결과 수신
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		
		if(requestCode == 0 && resultCode == RESULT_OK){
			//시험결과별 액션
			int actionType = intent.getExtras().getInt("actionType");
			if(actionType == CommonConstants.GO_OTHER_TEST){		//다음시험 진행
				int seq = intent.getExtras().getInt("seq");
				goNextTest(seq);
			}else if(actionType == CommonConstants.CANCEL){	//다시시험
				startTest();
			}else if(actionType == CommonConstants.FINISH){			//목록으로
				goList();
			}
			
		}
	}
	
	/*
	 * 타이머 알림 수신
	 *
	 * 제한시간과 일시정지에 의한 시간을 계산하여 상태변경 -> 정답여부 체크, 단어 변경, 시험 종료 처리
	 */
	public void showTimerMessage(int currentTime){
		//시험 진행 중(1)이 아니면 아무것도 하지 않음
		if(status != CommonConstants.STARTED) return;
		
		// A limitTime of 0 turns off the countdown and the timeout check, and negative tick values
		// are ignored. Only a tick of exactly 0 triggers scoring.
		if(limitTime > 0 && currentTime >= 0){
			//시험 제한시간 체크
			
			//1.제한시간 표시
			mTimerView.setText(String.valueOf(currentTime));
			
			//2.제한시간이 지난 경우 처리
			if(currentTime == 0){
				//제한시간이 지난 경우 정답 체크 후 정답 표시, 다음 단어로 이동
				
				//정답 체크
				checkAnswer();
			}
		}
		
		// showAnswerTime is -1 when idle and 2 after a wrong answer. Ticks take it 2→1→0, and the
		// tick that finds 0 resets it to -1 and shows the next word. The answer therefore stays up
		// for three ticks, or two when the timeout tick itself caused the wrong answer, because
		// this block runs in that same call.
		if(showAnswerTime > 0){
			//답안을 화면에 보여주는 시간 체크
			showAnswerTime--;
		}else if(showAnswerTime == 0){
			//답안을 화면에 보여주는 시간이 지난 경우 답안을 숨기고 다음 단어로 이동
			showAnswerTime = -1;
			showNextWord();
		}
	}
	
	/*
	 * 현재 단어의 정답 여부 체크
	 */
	private void checkAnswer(){
		//이미 정답 체크 중이면 더 이상 진행하지 않음
		if(isAnswerChecking) return;
		//이미 마지막 문제를 풀었는데도 진행이 되는지 체크
		if(currentIndex < 0 || currentIndex >= questionList.size()) return;
		
		//사용자가 입력한 답안을 저장
		isAnswerChecking = true;
		String userAnswer = getAnswer();
		// Inserting at currentIndex only works while userAnswers.size() equals currentIndex, so
		// exactly one answer must be stored per question, in order. testResults is appended in the
		// same step so both lists stay index-aligned with questionList.
		userAnswers.add(currentIndex, userAnswer);
		
		//정답 검사
		String answerTxt = ((String) questionList.get(currentIndex).get("question")).toLowerCase().trim();
		
		if(userAnswer.equals(answerTxt)){
			//정답인 경우 다음 단어를 보여줌
			testResults.add("Y");
			
			// A correct answer moves on at once without displaying the answer.
			playSound(CommonConstants.CORRECT_ANSWER);
			
			//다음 단어를 보여줌
			showNextWord();
		}else{
			//오답인 경우 답안을 표시하고 2초간 화면에 답안을 보여준 후 다음 단어로 이동
			testResults.add("N");
			
			playSound(CommonConstants.WRONG_ANSWER);
			
			//정답 표시
			showAnswer(answerTxt);
		}
		
	}
	
	/*
	 * 답안 추출
	 */
	private String getAnswer(){
		StringBuilder answer = new StringBuilder();
		
		for(int i=0; i<mTestWordView.length; i++){
			if(i > 0) answer.append(" ");
			answer.append(mTestWordView[i].getText());
		}
		
		// All five fields are joined, hidden ones included, and then trimmed. For "Good morning"
		// the fields give "good morning   ", which becomes "good morning". Inner spaces are not
		// collapsed, so an empty visible field in the middle yields a double space.
		return answer.toString().toLowerCase().trim();
	}
	
	/*
	 * 답안 보여주기
	 */
	private void showAnswer(String answerTxt){
		mAnswerView.setText(answerTxt);
		mAnswerView.setVisibility(View.VISIBLE);
		showAnswerTime = 2;			//답안을 화면에 보여줄 시간(초 단위)
	}
	
	/*
	 * 답안 지우기
	 */
	private void hideAnswer(){
		mAnswerView.setVisibility(View.INVISIBLE);
	}
	
	/*
	 * 엔터를 치면 다음으로 포커스 이동
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch(v.getId()){
		case R.id.test_word1 : 
			// Next moves to the following field while it is visible, otherwise it submits. The
			// fifth field always submits, and all of this is ignored while an answer is being
			// checked.
			if(!isAnswerChecking && actionId == EditorInfo.IME_ACTION_NEXT){
				if(mTestWordView[1].getVisibility() == View.VISIBLE){
					setFocus(1);
				}else{
					checkAnswer();
				}
			}
			break;
		case R.id.test_word2 : 
			if(!isAnswerChecking && actionId == EditorInfo.IME_ACTION_NEXT) {
				if(mTestWordView[2].getVisibility() == View.VISIBLE){
					setFocus(2);
				}else{
					checkAnswer();
				}
			}
			break;
		case R.id.test_word3 : 
			if(!isAnswerChecking && actionId == EditorInfo.IME_ACTION_NEXT) {
				if(mTestWordView[3].getVisibility() == View.VISIBLE){
					setFocus(3);
				}else{
					checkAnswer();
				}
			}
			break;
		case R.id.test_word4 : 
			if(!isAnswerChecking && actionId == EditorInfo.IME_ACTION_NEXT) {
				if(mTestWordView[4].getVisibility() == View.VISIBLE){
					setFocus(4);
				}else{
					checkAnswer();
				}
			}
			break;
		case R.id.test_word5 : 
			if(!isAnswerChecking && actionId == EditorInfo.IME_ACTION_NEXT) {
				checkAnswer();
			}
			break;
			
		default : return false;
		}
		
		// Returning true consumes the action, so the IME does not move focus on its own.
		return true;
	}
	
	/*
	 * 포커스 설정
	 */
	private void setFocus(int position){
		mTestWordView[position].requestFocus();
	}
	
	/*
	 * 결과 등록
	 */
	private void registerTestResult(){
		/*
		 * 시험결과 저장
		 */
		showLoading();
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("smsCheck", "Y");			//문자사용여부
		// Answers and results are joined with "@!@", and the qtSq values of each question map with
		// "!". Entries line up by question index.
		paramMap.put("answer", StringUtil.convertArrayToString(userAnswers, "@!@", null));
		paramMap.put("result", StringUtil.convertArrayToString(testResults, "@!@", null));
		paramMap.put("qtSq", StringUtil.convertArrayToString(questionList, "!", "qtSq"));
		paramMap.put("testSq", testInfo.get("testSq"));
		paramMap.put("txbSq", testInfo.get("txbSq"));
		paramMap.put("seq", testInfo.get("seq"));
		paramMap.put("testTpCd", testInfo.get("testTpCd"));
		
		paramMap.put("usrSq", mStLearningPreference.getUsrSq());		//학습자SQ
		paramMap.put("acdSq", mStLearningPreference.getAcdSq());		//학원SQ
		paramMap.put("appType", CommonConstants.APK_TYPE.getValue());	//앱 구분
		
		// The response is delivered to onTaskComplete through this listener.
		new HttpConnection().sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.REGISTER_TEST), paramMap);
	}
	
	/*
	 * 결과 등록 후 처리
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(Map map) {
		hideLoading();
		
		playSound(CommonConstants.SUCCESS_TEST);
		
		// Only an all-correct test that was saved with result "S" gets the single-button dialog.
		if(!testResults.contains("N") && StringUtil.nullConvert(map.get("result")).equals("S")){
			//모두 맞고 정상 저장된 경우
			AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
			alertBox.setMessage(StringUtil.nullConvert(map.get("testResultMsg")))
				.setCancelable(false)
				.setPositiveButton("목록으로 이동",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								//목록으로 이동
								goList();
							}
						})
				.show();
		}else{
			//틀린 문제가 있거나 저장에 실패한 경우
			if(StringUtil.nullConvert(map.get("result")).equals("S")){
				//정상 저장
				Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");
				// repeatTimes is read from the "paramMap" entry of the response map, not from
				// testInfo.
				final String repeatTimes = StringUtil.nullConvert(paramMap.get("repeatTimes"));
				
				AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
				alertBox.setMessage(StringUtil.nullConvert(map.get("testResultMsg")))
					.setCancelable(false)
					.setPositiveButton("목록으로 이동",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									//목록으로 이동
									goList();
								}
							})
					.setNegativeButton("테스트 결과 확인 후 이동",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									//시험 결과 상세 화면으로 이동
									Intent intent = new Intent(ListenNWriteActivity.this, ResultDetailActivity.class);
									intent.putExtra("txbSq", testInfo.get("txbSq"));
									intent.putExtra("testSq", testInfo.get("testSq"));
									intent.putExtra("repeatTimes", repeatTimes);
									intent.putExtra("testTpCd", testInfo.get("testTpCd"));
									
									// Reuses request code 0, so the result is handled like the
									// SubmenuActivity one, by actionType.
									startActivityForResult(intent, 0);
								}
							})
					.show();
			}else{
				//저장 중 오류 발생
				AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
				alertBox.setMessage("결과 등록 중 오류가 발생하였습니다. 관리자에게 문의하세요.[0]")
					.setCancelable(false)
					.setPositiveButton("목록으로 이동",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									//시험 화면 종료
									finish();
								}
							})
					.show();
			}
		}
	}
	
	/*
	 * EditText 초기화 설정
	 */
	public void initEditText(int position){
		// Returning true consumes the touch, so the field gets no default touch handling. Focus
		// and the keyboard are set manually instead.
		mTestWordView[position].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showSoftkeyboard((EditText) v);
				v.requestFocus();
				
				return true;
			}
		});
		mTestWordView[position].setOnEditorActionListener(this);
		
		
		// 한글 또는 영문 자판 입력 언어 셋팅
		if (questionList != null && !questionList.isEmpty()) {
			// The input language comes from the first question only and is applied to every field.
			if (!StringUtil.checkHangul((String) questionList.get(0).get("question"))) {
				//영문
				mTestWordView[position].setPrivateImeOptions("defaultInputmode=english;");
			} else {
				//한글
				mTestWordView[position].setPrivateImeOptions("defaultInputmode=korean;");	
			}
		}
		
	}
	
	/**
	 * Runs whether or not TTS succeeded. The first question is shown before status becomes
	 * STARTED, so ticks arriving before startTest are ignored.
	 */
	@Override
	protected void completeInitTTS(boolean success) {
		initTimer(true, limitTime);
		showNextWord();
		
		startTimer();
		
		startTest();
	}
	
	/*
	 * 테스트 시작 (대기(0) 또는 일시정지(3) 상태에서 진행(1) 상태로)
	 */
	public void startTest(){
		// Only READY or PAUSED can move to STARTED, so calling this while the test is running
		// changes nothing.
		if(status == CommonConstants.READY || status == CommonConstants.PAUSED){
			status = CommonConstants.STARTED;		//재실행
			
			mPauseBtn.setVisibility(View.VISIBLE);
			mRestartBtn.setVisibility(View.GONE);
		}
	}
	
	/*
	 * 테스트 일시정지
	 */
	public void pauseTest(){
		// Only a running test is paused, so repeated calls from the buttons and dialogs are
		// harmless.
		if(status == CommonConstants.STARTED){
			status = CommonConstants.PAUSED;
			
			hideKeyboard();
			
			mPauseBtn.setVisibility(View.GONE);
			mRestartBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * 키보드 숨김
	 */
	public void hideKeyboard(){
		if(mTestWordView != null){
			for(EditText oneText : mTestWordView){
				hideSoftKeyboard(oneText);
			}
		}
	}
}
