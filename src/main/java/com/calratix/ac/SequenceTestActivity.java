/*
 * Runs a timed word-ordering quiz. Each question's text is split into pieces on '^' or on spaces,
 * shuffled, and shown as buttons that the learner taps to build the answer line. Once TTS setup
 * succeeds, completeInitTTS starts the timer and shows the first question. Each timer tick goes
 * through showTimerMessage, which checks the answer at zero and, after a wrong answer, waits a few
 * ticks before moving on. checkAnswer, showNextWord and the tap handlers share currentIndex,
 * delimeter, delWordPieces and the answer views. After the last question the answers and Y/N
 * results are posted to the server, and onTaskComplete picks the closing dialog.
 */
package com.calratix.ac;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class SequenceTestActivity extends TestBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, AsyncTaskCompleteListener<Map> {
	/**
	 * Shared by every instance of this activity; generateViewId uses it only below API 17.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	SmartLearningPreference mStLearningPreference;
	private int limitTime = 20;
	
	/**
	 * Ticks left before moving on after a wrong answer is shown; -1 means no answer is on display.
	 */
	private int showAnswerTime = -1;	
	/**
	 * Set once the current question has been judged, so a timer reaching zero or another submit
	 * can't record a second answer for it; showNextWord clears it.
	 */
	private boolean isAnswerChecking = false;
	
	private TextView mMeaningsView = null;
	private Button[] mTestWordView = null;
	private TextView mTotalCntView = null;
	private TextView mQtCntView = null;
	private TextView mTimerView = null;
	private TextView mAnswerView = null;
	private TextView mUserAnswerView = null;
	
	/**
	 * Regex used both to split the current question and, in checkAnswer, to turn its separators
	 * into spaces; showNextWord sets it for each question.
	 */
	private String delimeter;
	/**
	 * View ids of the piece buttons in the order they were tapped, used as a stack by resetOne and
	 * emptied by resetAll.
	 */
	private ArrayList<Integer> delWordPieces;

	private Random random;
	/**
	 * 32dp converted to pixels for the current screen, the default piece button height.
	 */
	private int buttonHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sequencetest);
		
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
		// questionList is sized right after this, so the intent must carry it.
		questionList = (List<Map>) intent.getSerializableExtra("questionList");

		testTpCds = (List<HashMap>) intent.getSerializableExtra("testTpCds");
		
		userAnswers = new ArrayList<String>(questionList.size());
		testResults = new ArrayList<String>();
		
		testInfo = setTestDetailMap(intent);
		
		/* 남은 시간 */
	    limitTime = StringUtil.zeroConvert(testInfo.get("limitTime"));
	
		initTTSSetting(false);
		
		findViewById(R.id.home_btn).setOnClickListener(this);
		findViewById(R.id.other_test_btn).setVisibility(View.INVISIBLE);
		
		mPauseBtn = (Button) findViewById(R.id.pause_btn);
		mStopBtn = (Button) findViewById(R.id.stop_btn);
		mRestartBtn = (Button) findViewById(R.id.restart_btn);
		mReplayBtn = null;
		
		mPauseBtn.setOnClickListener(this);
        mStopBtn.setOnClickListener(this);
        mRestartBtn.setOnClickListener(this);
        
        mMeaningsView = (TextView) findViewById(R.id.meanings);
        mTotalCntView = (TextView) findViewById(R.id.total_count);
        if(questionList != null && questionList.size() > 0) {
        	mTotalCntView.setText(String.valueOf(questionList.size()));
		}
        mQtCntView = (TextView) findViewById(R.id.question_count);
        mQtCntView.setText("1");
        mTimerView = (TextView) findViewById(R.id.timer);
        mTimerView.setText(String.valueOf(limitTime));
        mAnswerView = (TextView) findViewById(R.id.answer);

		mUserAnswerView = (TextView) findViewById(R.id.user_answer);

		findViewById(R.id.reset_one).setOnClickListener(this);
		findViewById(R.id.reset_all).setOnClickListener(this);
		findViewById(R.id.check_answer).setOnClickListener(this);

		delimeter = " ";
		delWordPieces = new ArrayList<Integer>();

		random = new Random();
		buttonHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics() );

		// In phonics mode the three answer control buttons grow to 1.5 times buttonHeight, 48dp,
		// with larger text.
		if(mStLearningPreference.getPhonics()) {
			ViewGroup.LayoutParams params = findViewById(R.id.reset_one).getLayoutParams();
			params.height = (int) (buttonHeight * 1.5);
			((Button)findViewById(R.id.reset_one)).setTextSize(18);

			params = findViewById(R.id.reset_all).getLayoutParams();
			params.height = (int) (buttonHeight * 1.5);
			((Button)findViewById(R.id.reset_all)).setTextSize(18);

			params = findViewById(R.id.check_answer).getLayoutParams();
			params.height = (int) (buttonHeight * 1.5);
			((Button)findViewById(R.id.check_answer)).setTextSize(18);
		}
	}

	public void startTest() {
		// Resuming is allowed only from READY or PAUSED; the pause and restart buttons swap so
		// only the one that applies is shown.
		if(status == CommonConstants.READY || status == CommonConstants.PAUSED) {
			status = CommonConstants.STARTED;

			mPauseBtn.setVisibility(View.VISIBLE);
			mRestartBtn.setVisibility(View.GONE);
		}
	}
	
	public void pauseTest() {
		// Only a running test can pause; showTimerMessage ignores ticks while status is not
		// STARTED.
		if(status == CommonConstants.STARTED) {
			status = CommonConstants.PAUSED;
			
			mPauseBtn.setVisibility(View.GONE);
			mRestartBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes loopSize - 1 swaps, each between slot 0 and a random slot from 1 to loopSize - 1, so a
	 * one-piece array is left unchanged. For example, ["I","am","a"] with picks 2 then 1 becomes
	 * ["a","am","I"] and then ["am","a","I"].
	 */
	private void shuffle(String[] arrs) {
		int loopSize = arrs.length;
		for (int i = 0; i < loopSize - 1; i++) {
			//첫 번째 숫자는 배열의 크기 -1 까지만 랜덤으로 뽑는다.
			// + 1 은 배열의 인덱스는 0번 부터 시작하지만 첫 번째 자리는 제외하고 섞으려고 함
			int su = random.nextInt(loopSize - 1) + 1;
			//나온 숫자의 위치에 있는 배열과 자신을 바꿈
			String change = arrs[su];
			arrs[su] = arrs[0];
			arrs[0] = change;
		}
	}
	
	private void showNextWord() {
		// Clears the previous question's answer, pieces and tap stack before the index moves on.
		mAnswerView.setText("");
		mUserAnswerView.setText("");
		((FlowLayout)findViewById(R.id.sequence_list)).removeAllViewsInLayout();
		delWordPieces.clear();
		
		isAnswerChecking = false;
		
		//答案先屏蔽
		hideAnswer();
		
		// currentIndex is advanced first, so after this call it names the question on screen,
		// which is the one checkAnswer reads.
		currentIndex++;

		if(currentIndex < questionList.size()) {
			Map question = questionList.get(currentIndex);

			String testWord = (String.valueOf(question.get("question")));

			// Pieces are separated by '^' when present, otherwise by spaces
			if(testWord.indexOf("^") > -1) {
				delimeter = "\\^";
			} else {
				delimeter = " ";
			}

			// For example, "I^am^a" splits into I, am and a.
			String[] wordPieces = testWord.split(delimeter);

			shuffle(wordPieces);

			// isAlpha stays true only if every piece is a single character; addButton sizes
			// buttons differently in that case.
			Boolean isAlpha = true;
			int loopCount = wordPieces.length;
			for(int i = 0; i < loopCount; i++) {
				if(wordPieces[i].length() > 1) {
					isAlpha = false;
					break;
				}
			}

			loopCount = wordPieces.length;
			for(int i = 0; i < loopCount; i++) {
				addButton(wordPieces[i], isAlpha, loopCount);
			}

			mMeaningsView.setText(String.valueOf(question.get("translationText")));

			// Restarts the countdown at limitTime for the new question.
			resetTimer(limitTime);
			mQtCntView.setText(String.valueOf(currentIndex + 1));
		} else {
			// PAUSED makes showTimerMessage ignore further ticks while the results are sent.
			status = CommonConstants.PAUSED;

			registerTestResult();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Home and stop both pause first, so ticks are ignored under the confirm dialog; choosing
		// No resumes through startTest.
		switch(v.getId()) {
			case R.id.home_btn :
				pauseTest();

				new AlertDialog.Builder(this).setMessage("현재 테스트를 종료하고 메인화면으로 이동하시겠습니까?").setCancelable(
						false).setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
						Intent intent = new Intent();
						intent.setClass(SequenceTestActivity.this, MainActivity.class);
						// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the
						// task instead of stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}).setNegativeButton("아니오",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startTest();
							}
						}).show();
				break;
			case R.id.pause_btn :
				pauseTest();
				break;
			case R.id.restart_btn :
				startTest();
				break;
			case R.id.stop_btn :
				pauseTest();
				new AlertDialog.Builder(this).setMessage("현재 테스트를 종료하고 목록으로 돌아가시겠습니까?").setCancelable(
						false).setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				}).setNegativeButton("아니오",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startTest();
							}
						}).show();
				break;
			case R.id.check_answer :
				checkAnswer();
				break;
			case R.id.reset_one : resetOne();
				break;
			case R.id.reset_all : resetAll();
				break;
			default:
				break;
		}
	}

	@Override
	public void showTimerMessage(int count) {
		if(status == CommonConstants.STARTED) {
			// count is the ticks left; it is shown only when the limit is above zero, and reaching
			// 0 judges whatever the learner has built so far.
			if(limitTime > 0 && count >= 0) {
				mTimerView.setText(String.valueOf(count));
				
				if(count == 0) {
					checkAnswer();
				}
			}
			
			// After a wrong answer, showAnswerTime steps down 2, 1, 0 on successive ticks; the
			// tick that finds 0 sets it back to -1 and loads the next question. If checkAnswer ran
			// in this same tick, the first step down happens at once.
			if(showAnswerTime > 0) {
				showAnswerTime -= 1;
			} else if(showAnswerTime == 0) {
				showAnswerTime = -1;
				
				showNextWord();
			}
		}
	}
	
	private void checkAnswer() {
		// Runs at most once per question: repeat calls while the flag is set, or with no current
		// question, return without recording anything.
		if(isAnswerChecking) return;
		
		if(currentIndex < 0 || currentIndex >= questionList.size()) return;
		
		isAnswerChecking = true;
		
		String userAnswer = getAnswer();

		// Inserts at currentIndex; with one answer per question this is also the end of the list,
		// and an index past the size would throw.
		userAnswers.add(currentIndex, userAnswer);
		
		String answerTxt = ((String) questionList.get(currentIndex).get("question")).trim().replaceAll(delimeter, " ");
		
		// A correct answer moves on at once after sound and speech; a wrong one leaves the answer
		// on screen and lets showTimerMessage advance later.
		if(userAnswer.equals(answerTxt)) {
			testResults.add("Y");
			playSound(CommonConstants.CORRECT_ANSWER);
			speakText(answerTxt);
			showNextWord();
		} else {
			testResults.add("N");
			playSound(CommonConstants.WRONG_ANSWER);
			showAnswer(answerTxt);
		}
	}
	
	private String getAnswer() {
		return mUserAnswerView.getText().toString();
	}
	
	private void showAnswer(String answerTxt) {
		mAnswerView.setText(answerTxt);
		mAnswerView.setVisibility(View.VISIBLE);

		// Number of timer ticks to keep the answer visible before showTimerMessage calls
		// showNextWord.
		showAnswerTime = 2;
	}

	private void hideAnswer() {
		mAnswerView.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the test_word1 view is handled; the NEXT action submits, and the method returns
		// true for that view even when nothing is checked.
		if(v.getId() != R.id.test_word1) return false;
		
		if(!isAnswerChecking && actionId ==  EditorInfo.IME_ACTION_NEXT) {
			checkAnswer();
		}
		
		return true;
	}
	
	/**
	 * Posts all answers and results in one request: answers and Y/N results are joined with "@!@",
	 * question qtSq values with "!", and the reply arrives in onTaskComplete.
	 */
	private void registerTestResult() {
		showLoading();

		Map<String, Object> paramMap = new HashMap<String, Object>();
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

		new HttpConnection().sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.REGISTER_TEST), paramMap);
	}
	
	@Override
	public void onTaskComplete(Map map) {
		hideLoading();

		// SKIPED goes straight to the next test without dialogs. Otherwise, a result of "S" with
		// no "N" answers offers only a return, "S" with any wrong answer also offers the result
		// detail screen, and any other result shows an error.
		if(status != CommonConstants.SKIPED) {
			playSound(CommonConstants.SUCCESS_TEST);

			if(testResults.contains("N") == false && StringUtil.nullConvert(map.get("result")).equals("S")) {
				new AlertDialog.Builder(this).setMessage(StringUtil.nullConvert(map.get("testResultMsg"))).setCancelable(
						false).setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				}).show();
			} else {
				if(StringUtil.nullConvert(map.get("result")).equals("S")) {
					final String repeatTimes = StringUtil.nullConvert(((Map)map.get("paramMap")).get("repeatTimes"));
					//다음 테스트로 넘어가기
					new AlertDialog.Builder(this).setMessage(StringUtil.nullConvert(map.get("testResultMsg"))).setCancelable(
							false).setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							goNextTest();
						}
					}).setNegativeButton("테스트 결과 확인 후 이동", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(SequenceTestActivity.this, ResultDetailActivity.class);
							intent.putExtra("txbSq", testInfo.get("txbSq"));
							intent.putExtra("testSq", testInfo.get("testSq"));
							intent.putExtra("repeatTimes", repeatTimes);
							intent.putExtra("testTpCd", testInfo.get("testTpCd"));
							intent.putExtra("qtTypeCd", testInfo.get("qtTypeCd"));

							// Request code 0 is what onActivityResult looks for to close this
							// screen after the detail view returns RESULT_OK.
							SequenceTestActivity.this.startActivityForResult(intent, 0);
						}
					}).show();
				} else {
					new AlertDialog.Builder(this).setMessage("결과 등록 중 오류가 발생하였습니다. 관리자에게 문의하세요.[0]").setCancelable(
							false).setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					}).show();
				}
			}
		} else {
			goNextTest();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 0 && resultCode == RESULT_OK) {
			new AlertDialog.Builder(this).setMessage("목록으로 이동합니다.").setCancelable(
					false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			}).show();
		}
	}

	public void goNextTest() {
		// The next test is this seq plus one, for example "2" opens CheckTestActivity with seq
		// "3"; this activity then finishes.
		final int seq = StringUtil.zeroConvert(testInfo.get("seq"));

		Intent intent = new Intent(this, CheckTestActivity.class);
		intent.putExtra("txbSq", testInfo.get("txbSq"));
		intent.putExtra("testSq", testInfo.get("testSq"));
		intent.putExtra("seq", String.valueOf(seq + 1));
		startActivity(intent);

		finish();
	}

	/**
	 * Builds one tappable piece inside sequence_list; sizing is chosen first for acdSq "8", then
	 * for phonics mode, then by default. wordLength is the question's piece count.
	 */
	protected void addButton(String text, Boolean isAlpha, int wordLength) {
		FlowLayout ll = (FlowLayout)findViewById(R.id.sequence_list);
		Button btn = new Button(this);
		btn.setText(text);
		btn.setTypeface(null, Typeface.BOLD);
		/* Generate an integer value representing this button view. */
		btn.setId(generateViewId());

		if(mStLearningPreference.getAcdSq().equals("8")) {
			LinearLayout tb = (LinearLayout)findViewById(R.id.test_board);
			int totalWidth = tb.getWidth() - 50;
			int i = totalWidth / (wordLength * 3);

			int tempBtnHeight = mStLearningPreference.dpToPx(64, this);
			FlowLayout.LayoutParams lp;

			lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, tempBtnHeight);

			btn.setTextSize(26);

			// In this branch, every single-character piece gets a fixed 60dp width.
			if(isAlpha) {
				btn.setWidth(mStLearningPreference.dpToPx(60, this));
				lp.rightMargin = 20;
				lp.leftMargin = 20;
			} else {
				if(btn.getText().length() == 1) {
					btn.setWidth(mStLearningPreference.dpToPx(60, this));
				}

				lp.rightMargin = 20;
				lp.leftMargin = 20;
			}

			btn.setLayoutParams(lp);
		} else if(mStLearningPreference.getPhonics()) {
			int tempBtnHeight = mStLearningPreference.dpToPx(64, this);
			FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, tempBtnHeight);

			if(isAlpha) {
				btn.setTextSize(26);

				lp.rightMargin = 30;

				btn.setPadding(mStLearningPreference.dpToPx(30, this), 0, mStLearningPreference.dpToPx(30, this), 5);
			} else {
				btn.setTextSize(22);

				lp.rightMargin = 20;

				btn.setPadding(mStLearningPreference.dpToPx(15, this), 0, mStLearningPreference.dpToPx(15, this), 5);
			}

			btn.setLayoutParams(lp);
		} else {
			btn.setPadding(30, 0, 30, 0);
			btn.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, buttonHeight));
		}

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newWord = ((Button)v).getText().toString();

				delWordPieces.add(v.getId());

				String userAnswer = getAnswer();

				userAnswer = userAnswer + (userAnswer.equals("") ? "" : " ") + newWord;

				mUserAnswerView.setText(userAnswer);
				v.setVisibility(View.GONE);
			}
		});

		ll.addView(btn);
	}

	private void resetOne() {
		if(delWordPieces.isEmpty()) return;

		int index = delWordPieces.size() - 1;
		int delViewId = delWordPieces.get(index);
		Button button = (Button)findViewById(delViewId);
		button.setVisibility(View.VISIBLE);
		delWordPieces.remove(index);
		delWordPieces.trimToSize();
		String text = mUserAnswerView.getText().toString();

		text = text.substring(0, text.lastIndexOf(button.getText().toString())).trim();
		mUserAnswerView.setText(text);
	}

	private void resetAll() {
		// Shows every piece again and empties the answer and the undo stack.
		FlowLayout linearLayout = (FlowLayout)findViewById(R.id.sequence_list);
		int childCount = linearLayout.getChildCount();

		for(int idx = 0; idx < childCount; idx++) {
			linearLayout.getChildAt(idx).setVisibility(View.VISIBLE);
		}

		delWordPieces.clear();
		mUserAnswerView.setText("");
	}

	private int generateViewId() {
		// Below API 17, View.generateViewId is unavailable, so ids come from the shared counter.
		// compareAndSet retries if another thread changed the counter between get and set, so two
		// callers can't take the same value.
		if (Build.VERSION.SDK_INT < 17) {
			for (;;) {
				final int result = sNextGeneratedId.get();
				// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
				int newValue = result + 1;
				if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
				if (sNextGeneratedId.compareAndSet(result, newValue)) {
					return result;
				}
			}
		} else {
			return View.generateViewId();
		}
	}

	@Override
	protected void completeInitTTS(boolean isSuccess) {
		// A TTS failure ends the test through a dialog. On success, the timer is set up, the first
		// question is drawn and the clock is started; showTimerMessage acts only once status is
		// STARTED.
		if(!isSuccess) {
			new AlertDialog.Builder(this).setMessage("음성으로 읽어주기 설정을 확인해주세요.").setCancelable(
					false).setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			}).show();
		} else {
			initTimer(true, limitTime);
			showNextWord();
			startTimer();
			status = CommonConstants.STARTED;
		}
	}
}
