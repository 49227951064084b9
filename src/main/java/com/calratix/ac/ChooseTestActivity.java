/*
 * Runs a timed multiple-choice quiz over the question list passed in the intent, with up to five
 * choices per question. The quiz starts in completeInitTTS, which sets up the timer and shows the
 * first question. A tap goes to checkAnswer, which records the answer and result and arms the
 * mShowAniTime countdown. Each tick of the timer goes to showTimerMessage, which uses that
 * countdown to reveal the correct answer after a miss or to move on. currentIndex, status,
 * userAnswers and testResults are shared with TestBaseActivity. After the last question,
 * registerTestResult posts the answers, and onTaskComplete offers the list screen or a result
 * detail screen.
 */
package com.calratix.ac;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ChooseTestActivity extends TestBaseActivity implements View.OnClickListener, AsyncTaskCompleteListener<Map> {
	SmartLearningPreference mStLearningPreference;
	
	/**
	 * The per-question time limit is handed to initTimer and resetTimer.
	 */
	private int limitTime = 20;
	/**
	 * This flag blocks further taps once a choice has been judged, until showNextWord clears it.
	 */
	private boolean isAnswerChecking = false;
	/**
	 * This counts timer ticks left before the next automatic step. -1 means idle, and checkAnswer
	 * or showAnswer set it to 2, so the step runs on the third tick.
	 */
	private int mShowAniTime = -1;

	private TextView mMeaningsView = null;
	private TextView mTotalCntView = null;
	private TextView mQtCntView = null;
	private TextView mTimerView = null;
	
	private View[] choiceViewList = null;
	
	// Answer index
	private int mAnswerNumber = -1;
	
	/**
	 * This records whether the correct choice has already been revealed after a wrong pick, so the
	 * reveal happens once per question.
	 */
	private boolean showedAnswer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiplechoicetest);

		mStLearningPreference = SmartLearningPreference.getInstance();
		mStLearningPreference.initSharedPreference(this);
		
		initView();
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void initView() {
		Intent intent = getIntent();
		// Intent에서 데이터 사용.
		questionList = (List<Map<String, String>>)intent.getSerializableExtra("questionList");
		testTpCds = (List<Map<String, String>>) intent.getSerializableExtra("testTpCds");

		// The answer and result lists are built fresh for each run. Their order follows question
		// order, which registerTestResult relies on.
		userAnswers = new ArrayList<String>();
		testResults = new ArrayList<String>();

		testInfo = setTestDetailMap(intent);

		// The quiz does not start here; completeInitTTS below calls showNextWord and starts the
		// timer.
		initTTSSetting(false);

		TextView testTxtView = (TextView) findViewById(R.id.test_type_txt);
		testTxtView.setText(getText(R.string.choose_test_title));
		
		TextView helpView = (TextView) findViewById(R.id.help_txt);
		helpView.setText(getText(R.string.choose_test_help));
		
		findViewById(R.id.home_btn).setOnClickListener(this);
		findViewById(R.id.other_test_btn).setOnClickListener(this);

		mMeaningsView = (TextView) findViewById(R.id.meanings);
		mTotalCntView = (TextView) findViewById(R.id.total_count);
		if (questionList != null && questionList.size() > 0) {
			mTotalCntView.setText(String.valueOf(questionList.size()));
		}
		mQtCntView = (TextView) findViewById(R.id.question_count);
		mQtCntView.setText("1");

		mTimerView = (TextView) findViewById(R.id.timer);
		mTimerView.setText("");

		mPauseBtn = (Button) findViewById(R.id.pause_btn);
		mPauseBtn.setVisibility(View.INVISIBLE);
		mStopBtn = (Button) findViewById(R.id.stop_btn);
		mStopBtn.setOnClickListener(this);
		
		mRestartBtn = (Button) findViewById(R.id.restart_btn);
		mRestartBtn.setVisibility(View.INVISIBLE);

		mReplayBtn = (Button) findViewById(R.id.replay_btn);
		mReplayBtn.setVisibility(View.INVISIBLE);

		// The layout has five fixed choice slots. showNextWord hides the ones a question does not
		// use.
		choiceViewList = new View[5];
		choiceViewList[0] = findViewById(R.id.choicelist1);
		choiceViewList[1] = findViewById(R.id.choicelist2);
		choiceViewList[2] = findViewById(R.id.choicelist3);
		choiceViewList[3] = findViewById(R.id.choicelist4);
		choiceViewList[4] = findViewById(R.id.choicelist5);

		choiceViewList[0].setOnClickListener(this);
		choiceViewList[1].setOnClickListener(this);
		choiceViewList[2].setOnClickListener(this);
		choiceViewList[3].setOnClickListener(this);
		choiceViewList[4].setOnClickListener(this);
		
		// With the phonics preference on, both children of every choice row are set to 45dp in
		// height.
		if(mStLearningPreference.getPhonics()) {
			for(View v : choiceViewList) {
				((LinearLayout)v).getChildAt(0).getLayoutParams().height = SmartLearningPreference.dpToPx(45.0F, this);
				((LinearLayout)v).getChildAt(1).getLayoutParams().height = SmartLearningPreference.dpToPx(45.0F, this);
			}
		}
	}

	// 버튼 클릭 이벤트.
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.choicelist1:
			checkAnswer(0);
			break;
		case R.id.choicelist2:
			checkAnswer(1);
			break;
		case R.id.choicelist3:
			checkAnswer(2);
			break;
		case R.id.choicelist4:
			checkAnswer(3);
			break;
		case R.id.choicelist5:
			checkAnswer(4);
			break;

		case R.id.home_btn:
			goMain();
			break;

		case R.id.other_test_btn:
			// The quiz is paused while the submenu is open. onActivityResult resumes it under
			// request code 0.
			status = CommonConstants.PAUSED;
			Intent intent = new Intent();
			intent.setClass(this, SubmenuActivity.class);
			intent.putExtra("testTpCds", (ArrayList<Map<String,String>>) testTpCds);
			intent.putExtra("seq", testInfo.get("seq"));
			startActivityForResult(intent, 0);
			break;

		case R.id.stop_btn:
			// 중지 버튼
			status = CommonConstants.PAUSED;
			new AlertDialog.Builder(this).setMessage("현재 학습을 종료하고 목록으로 돌아가시겠습니까?").setCancelable(false)
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					}).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							status = CommonConstants.STARTED;
						}
					}).show();
			break;

		case R.id.pause_btn:
			// 일시정지 버튼
			if (status == CommonConstants.STARTED) {
				status = CommonConstants.PAUSED;
			}
			break;

		case R.id.restart_btn:
			// Test 다시 시작
			if (status == CommonConstants.PAUSED || status == CommonConstants.READY) {
				status = CommonConstants.STARTED;
			}
			break;

		case R.id.replay_btn:
			// 단어 발음 들려주기.
			speakText(String.valueOf(questionList.get(currentIndex).get("question")));
			break;

		}
	}
	
	private void goMain() {
		status = CommonConstants.PAUSED;
		new AlertDialog.Builder(this).setMessage("현재 테스트를 종료하고 메인화면으로 이동하시겠습니까?").setCancelable(false)
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent();
						intent.setClass(ChooseTestActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

						startActivity(intent);
					}
				}).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						status = CommonConstants.STARTED;
						
					}
				}).show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Request code 0 covers both the submenu and ResultDetailActivity, and any result under it
		// sets status back to STARTED.
		if (requestCode == 0) {
			status = CommonConstants.STARTED;
			if (resultCode == RESULT_OK) {
				int actionType = intent.getExtras().getInt("actionType");
				// Choosing another test restarts through CheckTestActivity with the chosen seq
				// instead of resuming here.
				if (actionType == CommonConstants.GO_OTHER_TEST) {
					int seq = intent.getExtras().getInt("seq");
					goNextTest(seq);
				} else if(actionType == CommonConstants.CANCEL){
					status = CommonConstants.STARTED;
				}
			}
		}
	}

	/**
	 * showNextWord clears the marks on all five slots, advances currentIndex and fills the slots,
	 * or finishes the run after the last question.
	 */
	private void showNextWord() {
		isAnswerChecking = false;
		showCheckAnswerAnimation(0, CommonConstants.NULL);
		showCheckAnswerAnimation(1, CommonConstants.NULL);
		showCheckAnswerAnimation(2, CommonConstants.NULL);
		showCheckAnswerAnimation(3, CommonConstants.NULL);
		showCheckAnswerAnimation(4, CommonConstants.NULL);
		
		currentIndex++;
		if (currentIndex < questionList.size()) {
			Map<String, String> curDetail = questionList.get(currentIndex);

			mMeaningsView.setText(String.valueOf(curDetail.get("question")));
			// The choice count is found by dropping trailing empty wrong answers, checking
			// wrongAnswer4 down to wrongAnswer1. If 3 and 4 are empty but 2 is filled, it stops at
			// 3. If all are empty, one slot is left for the answer.
			int chooseNumber = 5;
			for(int i=chooseNumber-1; i>0; i--) {
				if(curDetail.get("wrongAnswer" + i) == null || curDetail.get("wrongAnswer" + i).equals("")) {
					chooseNumber--;
				} else {
					break;
				}
			}
			// The correct answer lands in a random slot from 0 to chooseNumber-1.
			mAnswerNumber = (int) ((Math.random()) * chooseNumber);
			// Slots before the answer take wrongAnswer(i+1) and slots after it take
			// wrongAnswer(i), so every wrong answer is used once. With 3 choices and the answer in
			// slot 1, the slots hold wrongAnswer1, answer and wrongAnswer2.
			for(int i=0; i< chooseNumber; i++) {
				if(i == mAnswerNumber) {
					setChoiceListText(i, String.valueOf(curDetail.get("answer")));
				} else if (i < mAnswerNumber){
					setChoiceListText(i, String.valueOf(curDetail.get("wrongAnswer" + (i+1))));
				} else {
					setChoiceListText(i, String.valueOf(curDetail.get("wrongAnswer" + i)));
				}
				choiceViewList[i].setVisibility(View.VISIBLE);
			}
			
			for(int i=chooseNumber; i < 5; i++) {
				choiceViewList[i].setVisibility(View.GONE);
			}
			
			resetTimer(limitTime);
			mQtCntView.setText(String.valueOf(currentIndex + 1));

			isAnswerChecking = false;
		} else {
			// Past the last question, the index is reset and the collected answers are submitted.
			currentIndex = -1;
			registerTestResult();
		}
	}
	
	private void checkAnswer(int index) {
		if (isAnswerChecking) {
			return;
		}
		// Taps that come in while no question is active are ignored.
		if (currentIndex < 0 || currentIndex >= questionList.size()) {
			return;
		}

		isAnswerChecking = true;

		String userAnswer = ((TextView) choiceViewList[index].findViewById(R.id.example_txt)).getText().toString();
		String answer = StringUtil.nullConvert(questionList.get(currentIndex).get("answer"));

		// The answer is inserted at the question's position, so the list needs currentIndex
		// entries before it. This holds because each question accepts one tap.
		userAnswers.add(currentIndex, userAnswer);

		// Answers are compared after trimming and lower-casing both sides, so "Apple " matches
		// "apple".
		if (userAnswer.trim().toLowerCase().equals(answer.trim().toLowerCase())) {
			testResults.add("Y");
			showCheckAnswerAnimation(index, CommonConstants.CORRECT_ANSWER);
			playSound(CommonConstants.CORRECT_ANSWER);
		} else {
			testResults.add("N");
			showedAnswer = false;

			showCheckAnswerAnimation(index, CommonConstants.WRONG_ANSWER);
			playSound(CommonConstants.WRONG_ANSWER);
		}

		// The result mark stays up for two ticks before showTimerMessage takes the next step.
		mShowAniTime = 2;
	}

	private void setChoiceListText(int index, String text) {
		((TextView) choiceViewList[index].findViewById(R.id.example_index)).setText(String.valueOf( index + 1));
		((TextView) choiceViewList[index].findViewById(R.id.example_txt)).setText(text);
	}

	/**
	 * This moves to another test by relaunching CheckTestActivity with the same textbook, test and
	 * repeat count and the given seq, then closes this screen.
	 */
	protected void goNextTest(int seq) {

		Intent intent = new Intent();
		intent.setClass(this, CheckTestActivity.class);
		intent.putExtra("txbSq", testInfo.get("txbSq"));
		intent.putExtra("testSq", testInfo.get("testSq"));
		intent.putExtra("repeatTimes", testInfo.get("repeatTimes"));
		intent.putExtra("seq", String.valueOf(seq));
		startActivity(intent);
		finish();
	}

	protected void goNextTest() {
		// 테스트 일시정지
		status = CommonConstants.PAUSED;
		playSound(CommonConstants.SUCCESS_TEST);
		new AlertDialog.Builder(this).setMessage("수고하셨습니다!! 다음 학습으로 이동하시겠습니까?").setCancelable(false)
				.setPositiveButton("다음 학습으로 이동", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The next test is the current seq plus one, taken through
						// StringUtil.zeroConvert.
						int seq = StringUtil.zeroConvert(testInfo.get("seq"));
						goNextTest(seq + 1);
					}
				}).setNegativeButton("현재 테스트 반복", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						status = CommonConstants.STARTED;
						showNextWord();
					}
				}).show();
	}

	@Override
	public void showTimerMessage(int time) {
		if (status == CommonConstants.STARTED) {
			if (mShowAniTime > 0) {
				mShowAniTime--;
			} else if (mShowAniTime == 0) {
				mShowAniTime = -1;
				if (!showedAnswer && !"Y".equals(testResults.get(testResults.size() - 1))) {
					showAnswer();
				} else {
					showNextWord();
				}
			}
		}
	}

	public void showAnswer() {
		showedAnswer = true;

		// This marks the slot holding the correct answer and re-arms the countdown, so the next
		// word follows two ticks later.
		showCheckAnswerAnimation(mAnswerNumber, CommonConstants.CORRECT_ANSWER);
		mShowAniTime = 2;
	}

	public void showCheckAnswerAnimation(int index, int type) {
		ImageView imgView = ((ImageView) choiceViewList[index].findViewById(R.id.check_answer));
		if (type == CommonConstants.NULL) {
			imgView.setVisibility(View.INVISIBLE);
		} else {
			imgView.setVisibility(View.VISIBLE);
			if (type == CommonConstants.CORRECT_ANSWER) {
				imgView.setBackgroundResource(R.anim.correct_answer);
			} else {
				imgView.setBackgroundResource(R.anim.wrong_answer);
			}

			// The cast relies on the anim resources set just above being frame animations.
			AnimationDrawable frameAnimation = (AnimationDrawable) imgView.getBackground();
			frameAnimation.start();
		}
	}

	@Override
	protected void completeInitTTS(boolean blnSuccess) {
		// The order matters: the first question and timer are ready before status becomes STARTED,
		// and showTimerMessage ignores ticks until then.
		initTimer(true, limitTime);
		showNextWord();
		startTimer();

		status = CommonConstants.STARTED;
	}

	private void registerTestResult() {

		showLoading();

		// Make Params.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("smsCheck", "Y");
		// User answers and results are joined with "@!@", and question keys are taken from each
		// question's "qtSq" value and joined with "!". The reply comes back through
		// onTaskComplete.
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

		// Requesting API.
		HttpConnection httpConnect = new HttpConnection();
		httpConnect.sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.REGISTER_TEST), paramMap);
	}

	protected void goList() {
		finish();
	}

	@Override
	public void onTaskComplete(Map map) {
		hideLoading();
		playSound(CommonConstants.SUCCESS_TEST);
		// A run with no wrong answers and a server result of "S" only offers the list screen.
		if(!testResults.contains("N") && StringUtil.nullConvert(map.get("result")).equals("S")) {
			new AlertDialog.Builder(this).setMessage(StringUtil.nullConvert(map.get("testResultMsg"))).setCancelable(false)
			.setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					goList();
				}
			}).show();
		} else {
			if (StringUtil.nullConvert(map.get("result")).equals("S")) {
				// The repeat count is read from the request parameters echoed back in the reply's
				// paramMap. It is forwarded to ResultDetailActivity.
				final String repeatTimes = StringUtil.nullConvert(((Map)map.get("paramMap")).get("repeatTimes"));
				new AlertDialog.Builder(this).setMessage(StringUtil.nullConvert(map.get("testResultMsg"))).setCancelable(false)
						.setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								goList();
							}
						}).setNegativeButton("테스트 결과 확인 후 이동", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(ChooseTestActivity.this, ResultDetailActivity.class);
								intent.putExtra("txbSq", testInfo.get("txbSq"));
								intent.putExtra("testSq", testInfo.get("testSq"));
								intent.putExtra("repeatTimes", repeatTimes);
								intent.putExtra("testTpCd", testInfo.get("testTpCd"));
								intent.putExtra("qtTypeCd", testInfo.get("qtTypeCd"));
								startActivityForResult(intent, 0);
							}
						}).show();
			} else {
				// Any result other than "S" shows an error dialog, and its only button closes the
				// screen.
				new AlertDialog.Builder(this).setMessage("결과 등록 중 오류가 발생하였습니다. 관리자에게 문의하세요.[0]").setCancelable(false)
						.setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						}).show();
			}
		}
	}
}
