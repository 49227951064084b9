/*
 * Runs a timed listening-and-writing test in which each question shows a meaning and the learner
 * types its pronunciation, word by word, into up to five input boxes. Text-to-speech setup
 * finishing calls completeInitTTS, which shows the first question and starts the timer; each timer
 * tick goes to showTimerMessage, which checks the answer when the countdown hits zero and, after a
 * wrong answer, waits a few ticks before moving on. checkAnswer, showNextWord and the editor
 * actions share currentIndex, isAnswerChecking, showAnswerTime and the parallel
 * userAnswers/testResults lists. Once the last question is passed, the collected answers are
 * posted to the server and onTaskComplete shows the outcome dialog.
 */
package com.calratix.ac;

import android.annotation.SuppressLint;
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
import java.util.Locale;
import java.util.Map;

public class ListenNPronounceWriteActivity extends TestBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, AsyncTaskCompleteListener<Map> {

	SmartLearningPreference mStLearningPreference;

	/**
	 * Seconds per question, replaced in initView by the intent's "limitTime"; when it is 0 the
	 * timer never triggers an answer check, so only the keyboard can submit.
	 */
	private int limitTime = 20;
	/**
	 * Ticks left while a wrong answer's correct text is shown: -1 means nothing is shown,
	 * checkAnswer sets 2, and the tick that finds 0 advances to the next word.
	 */
	private int showAnswerTime = -1;

	/**
	 * Set once an answer for the current question is recorded, so a timer expiry and a keyboard
	 * submit cannot both record it; showNextWord clears it.
	 */
	private boolean isAnswerChecking = false;

	private TextView mMeaningsView = null;
	private EditText[] mTestWordView = null;

	private TextView mTotalCntView = null;
	private TextView mQtCntView = null;
	private TextView mTimerView = null;
	private TextView mAnswerView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finaltest);
		mStLearningPreference = SmartLearningPreference.getInstance();
		// The preference must be initialised here because registerTestResult later reads the user
		// and academy ids from it.
		mStLearningPreference.initSharedPreference(this);
		initView();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		Intent i = getIntent();
		questionList = (List<Map<String, Object>>) i.getSerializableExtra("questionList");
		testTpCds = (List<String>) i.getSerializableExtra("testTpCds");

		userAnswers = new ArrayList<String>();
		testResults = new ArrayList<String>();

		testInfo = setTestDetailMap(i);
		limitTime = StringUtil.zeroConvert(testInfo.get("limitTime"));

		// 하단 버튼 설정
		initTTSSetting(false);
		findViewById(R.id.home_btn).setOnClickListener(this);
		findViewById(R.id.other_test_btn).setOnClickListener(this);

		// 컨트롤 버튼 설정
		mPauseBtn = (Button) findViewById(R.id.pause_btn);
		mStopBtn = (Button) findViewById(R.id.stop_btn);
		mRestartBtn = (Button) findViewById(R.id.restart_btn);
		mReplayBtn = null;

		mPauseBtn.setOnClickListener(this);
		mStopBtn.setOnClickListener(this);
		mRestartBtn.setOnClickListener(this);

		// 문제 설정
		this.mMeaningsView = (TextView) findViewById(R.id.meanings);
		this.mTestWordView = new EditText[5];
		this.mTestWordView[0] = (EditText) findViewById(R.id.test_word1);
		this.mTestWordView[1] = (EditText) findViewById(R.id.test_word2);
		this.mTestWordView[2] = (EditText) findViewById(R.id.test_word3);
		this.mTestWordView[3] = (EditText) findViewById(R.id.test_word4);
		this.mTestWordView[4] = (EditText) findViewById(R.id.test_word5);

		// Each box gets the same touch, editor-action and English-input setup; mTestWordView must
		// be filled first.
		initEditText(0);
		initEditText(1);
		initEditText(2);
		initEditText(3);
		initEditText(4);

		mTotalCntView = (TextView) findViewById(R.id.total_count);
		if (questionList != null && questionList.size() > 0) {
			mTotalCntView.setText(String.valueOf(questionList.size()));
		}

		mQtCntView = (TextView) findViewById(R.id.question_count);
		mQtCntView.setText("1");
		mTimerView = (TextView) findViewById(R.id.timer);
		mTimerView.setText(String.valueOf(limitTime));

		// 정답 레이어 설정
		mAnswerView = (TextView) findViewById(R.id.answer);
	}

	@SuppressLint("DefaultLocale")
	private void showNextWord() {
		isAnswerChecking = false;
		hideAnswer();
		// Advances before the bounds check, so the call made after the last question falls to the
		// else branch and submits results.
		currentIndex++;

		if (currentIndex < questionList.size()) {
			Map<String, Object> question = questionList.get(currentIndex);
			mMeaningsView.setText(String.valueOf(question.get("question")));
			// The expected pronunciation is split on single spaces to decide how many boxes to
			// show and how wide each is, e.g. "red apple" gives two boxes sized for 3 and 5
			// characters.
			String[] wordArrs = String.valueOf(question.get("pronounce")).split(" ");

			mTestWordView[0].setText("");
			mTestWordView[0].selectAll();
			int i = 0;
			// Only the first five words get a box; the first box is always left visible and only
			// cleared here.
			for (i = 0; i < (wordArrs.length > 5 ? 5 : wordArrs.length); i++) {
				changeTextViewWidth(mTestWordView[i], wordArrs[i].length(), false);
				if (i > 0) {
					mTestWordView[i].setVisibility(View.VISIBLE);
					mTestWordView[i].setText("");
				}
			}
			// Continues from where the first loop stopped, hiding and clearing the unused boxes,
			// e.g. boxes 2 to 4 for a two-word answer.
			for (; i < mTestWordView.length; i++) {
				mTestWordView[i].setVisibility(View.GONE);
				mTestWordView[i].setText("");
			}
			setFocus(0);
			resetTimer(limitTime);
			mQtCntView.setText(String.valueOf(currentIndex + 1));
		} else {
			pauseTest();
			registerTestResult();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_btn:
			goMain();
			break;
		case R.id.other_test_btn:
			// Pausing first stops timer ticks from acting while the submenu is open; its result
			// comes back through onActivityResult with request code 0.
			pauseTest();
			Intent intent = new Intent();
			intent.setClass(this, SubmenuActivity.class);
			intent.putExtra("testTpCds", (ArrayList<String>) testTpCds);
			intent.putExtra("seq", testInfo.get("seq"));
			startActivityForResult(intent, 0);
			break;
		case R.id.pause_btn:
			pauseTest();
			break;
		case R.id.restart_btn:
			startTest();
			break;
		case R.id.stop_btn:
			pauseTest();
			// The test stays paused while the dialog is up; "No" resumes it through startTest.
			new AlertDialog.Builder(this).setMessage("현재 테스트를 종료하고 목록으로 돌아가시겠습니까?").setCancelable(false).setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			}).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					startTest();
				}
			}).show();
			break;
		case R.id.replay_btn:
			speakText(String.valueOf(questionList.get(currentIndex).get("question")));
			break;
		}
	}

	protected void goNextTest(int seq) {
		Intent intent = new Intent();
		intent.setClass(this, CheckTestActivity.class);
		intent.putExtra("txbSq", testInfo.get("txbSq"));
		intent.putExtra("testSq", testInfo.get("testSq"));
		intent.putExtra("repeatTimes", testInfo.get("repeatTimes"));
		intent.putExtra("seq", String.valueOf(seq));
		startActivity(intent);
		// Finishing here keeps this test out of the back stack once the next test starts.
		finish();
	}

	protected void goList() {
		finish();
	}

	private void goMain() {
		pauseTest();
		new AlertDialog.Builder(this).setMessage("현재 테스트를 종료하고 메인화면으로 이동하시겠습니까?").setCancelable(false).setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity in the task and
				// removes the activities above it instead of creating a new one.
				finish();
				Intent intent = new Intent();
				intent.setClass(ListenNPronounceWriteActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				startTest();
			}
		}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 0 is shared by the submenu and the result-detail screen, so both return
		// here.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			int actionType = intent.getExtras().getInt("actionType");

			// 6: 다음 테스트, 7: 다시 시작, 8: 목록으로
			if (actionType == CommonConstants.GO_OTHER_TEST) {
				int seq = intent.getExtras().getInt("seq");
				goNextTest(seq);
			} else if (actionType == CommonConstants.CANCEL) {
				startTest();
			} else if (actionType == CommonConstants.FINISH) {
				goList();
			}
		}
	}

	@Override
	public void showTimerMessage(int second) {
		// status 1: 진행 중
		if (status == CommonConstants.STARTED) {
			if (limitTime > 0 && second >= 0) {
				mTimerView.setText(String.valueOf(second));
				if (second == 0) {
					checkAnswer();
				}
			}
			// Trace after a wrong answer at timer zero: showAnswer sets 2, this same tick makes it
			// 1, the next makes it 0, and the following tick resets it to -1 and shows the next
			// word.
			if (showAnswerTime > 0) {
				showAnswerTime--;
			} else if (showAnswerTime == 0) {
				showAnswerTime = -1;
				showNextWord();
			}
		}
	}

	private void checkAnswer() {
		if (isAnswerChecking)
			return;
		// Guards ticks or editor actions arriving after the last question, when currentIndex has
		// moved past the list.
		if (currentIndex < 0 || currentIndex >= questionList.size())
			return;

		isAnswerChecking = true;
		String userAnswer = getAnswer();
		// Inserts at the question's own index; since each question records exactly one answer,
		// this keeps userAnswers aligned with questionList and testResults.
		userAnswers.add(currentIndex, userAnswer);
		// Both sides are lower-cased with the default locale and trimmed, so the comparison
		// ignores case and outer spaces.
		String answerTxt = ((String) questionList.get(currentIndex).get("pronounce")).toLowerCase(Locale.getDefault()).trim();
		if (userAnswer.equals(answerTxt)) {
			testResults.add("Y");
			playSound(CommonConstants.CORRECT_ANSWER);
			// A correct answer moves on at once without the display delay.
			showNextWord();
		} else {
			testResults.add("N");
			playSound(CommonConstants.WRONG_ANSWER);
			showAnswer(answerTxt);
		}
	}

	@SuppressLint("DefaultLocale")
	private String getAnswer() {
		StringBuilder sb = new StringBuilder();
		// Joins all five boxes, hidden ones included; hidden boxes were cleared, so e.g. "Red",
		// "apple", "", "", "" becomes "red apple" after lower-casing and trimming the trailing
		// spaces.
		for (int i = 0; i < mTestWordView.length; i++) {
			if (i > 0)
				sb.append(" ");
			sb.append(mTestWordView[i].getText());
		}
		return sb.toString().toLowerCase(Locale.getDefault()).trim();
	}

	private void showAnswer(String answerTxt) {
		mAnswerView.setText(answerTxt);
		mAnswerView.setVisibility(View.VISIBLE);
		// Starts the delay counted down in showTimerMessage before the next word appears.
		showAnswerTime = 2;
	}

	private void hideAnswer() {
		mAnswerView.setVisibility(View.INVISIBLE);
	}

	/**
	 * For each box, the IME "next" action moves to the following box when it is visible and
	 * otherwise submits; the fifth box always submits. Returning true for every box consumes all
	 * of their editor actions, including those ignored while an answer is being checked.
	 */
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		switch (textView.getId()) {
		case R.id.test_word1:
			if (!isAnswerChecking) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (mTestWordView[1].getVisibility() == View.VISIBLE) {
						setFocus(1);
					} else {
						checkAnswer();
					}
				}
			}
			return true;
		case R.id.test_word2:
			if (!isAnswerChecking) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (mTestWordView[2].getVisibility() == View.VISIBLE) {
						setFocus(2);
					} else {
						checkAnswer();
					}
				}
			}
			return true;
		case R.id.test_word3:
			if (!isAnswerChecking) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (mTestWordView[3].getVisibility() == View.VISIBLE) {
						setFocus(3);
					} else {
						checkAnswer();
					}
				}
			}
			return true;
		case R.id.test_word4:
			if (!isAnswerChecking) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (mTestWordView[4].getVisibility() == View.VISIBLE) {
						setFocus(4);
					} else {
						checkAnswer();
					}
				}
			}
			return true;
		case R.id.test_word5:
			if (!isAnswerChecking) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					checkAnswer();
				}
			}
			return true;
		}
		return false;
	}

	private void setFocus(int index) {
		mTestWordView[index].requestFocus();
	}

	private void registerTestResult() {
		showLoading();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("smsCheck", "Y");
		// Answers and Y/N results are joined with "@!@", question ids with "!", taken from each
		// question map's "qtSq" entry.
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

		HttpConnection connection = new HttpConnection();
		// The response arrives in onTaskComplete, since this activity is passed as the listener.
		connection.sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.REGISTER_TEST), paramMap);
	}

	@SuppressWarnings("unchecked")
	public void onTaskComplete(Map map) {
		hideLoading();
		playSound(CommonConstants.SUCCESS_TEST);
		// An all-correct test with server result "S" gets a single button back to the list; a
		// successful save with any wrong answer also offers the detail screen; any other result
		// shows an error and finishes.
		if (!testResults.contains("N") && StringUtil.nullConvert(map.get("result")).equals("S")) {
			new AlertDialog.Builder(this).setMessage(StringUtil.nullConvert(map.get("testResultMsg"))).setCancelable(false).setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					goList();
				}
			}).show();
		} else if (StringUtil.nullConvert(map.get("result")).equals("S")) {
			Map<String, Object> paramMap = (Map<String, Object>) map.get("paramMap");
			// The repeat count is read from the parameter map echoed in the server response, not
			// from testInfo.
			final String repeatTimes = StringUtil.nullConvert(paramMap.get("repeatTimes"));
			new AlertDialog.Builder(this).setMessage(StringUtil.nullConvert(map.get("testResultMsg"))).setCancelable(false).setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					goList();
				}
			}).setNegativeButton("테스트 결과 확인 후 이동", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(ListenNPronounceWriteActivity.this, ResultDetailActivity.class);
					intent.putExtra("txbSq", testInfo.get("txbSq"));
					intent.putExtra("testSq", testInfo.get("testSq"));
					intent.putExtra("repeatTimes", repeatTimes);
					intent.putExtra("testTpCd", testInfo.get("testTpCd"));
					startActivityForResult(intent, 0);
				}
			}).show();
		} else {
			new AlertDialog.Builder(this).setMessage("결과 등록 중 오류가 발생하였습니다. 관리자에게 문의하세요.[0]").setCancelable(false).setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			}).show();
		}
	}

	public void initEditText(final int index) {
		// The touch listener returns true, consuming the touch so it only shows the soft keyboard
		// and focuses the box.
		mTestWordView[index].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showSoftkeyboard((EditText) v);
				v.requestFocus();
				return true;
			}
		});
		mTestWordView[index].setOnEditorActionListener(this);
		// Asks the input method to start in English mode, since answers are pronunciations.
		mTestWordView[index].setPrivateImeOptions("defaultInputmode=english");
	}

	@Override
	protected void completeInitTTS(boolean success) {
		// Runs whatever the success flag is; the timer is initialised before showNextWord calls
		// resetTimer, and the status only becomes STARTED in startTest, so earlier ticks are
		// ignored.
		initTimer(true, limitTime);
		showNextWord();
		startTimer();
		startTest();
	}

	public void startTest() {
		// status 0: 초기, 3: 일시정지, 1: 진행 중
		if (status == CommonConstants.READY || status == CommonConstants.PAUSED) {
			status = CommonConstants.STARTED;
			mPauseBtn.setVisibility(View.VISIBLE);
			mRestartBtn.setVisibility(View.GONE);
		}
	}

	public void pauseTest() {
		if (status == CommonConstants.STARTED) {
			status = CommonConstants.PAUSED;
			hideKeyboard();
			mPauseBtn.setVisibility(View.GONE);
			mRestartBtn.setVisibility(View.VISIBLE);
		}
	}

	public void hideKeyboard() {
		// Guards calls made before initView has created the box array.
		if (mTestWordView != null) {
			for (EditText view : mTestWordView) {
				hideSoftKeyboard(view);
			}
		}
	}

}
