/*
 * Runs a timed multiple-choice vocabulary quiz from the question list, distractor pool and test
 * details carried by the launching Intent. initView loads that data and starts TTS setup, and
 * completeInitTTS then starts the timer and shows the first question. Taps on a choice go through
 * checkAnswer, which judges the answer and, when it is correct, arms the mShowAniTime countdown.
 * showTimerMessage counts that down on each timer callback and then calls showNextWord. The fields
 * status, currentIndex, isAnswerChecking and mShowAniTime are shared by taps, dialogs and timer
 * callbacks, so pausing or resuming means setting status.
 */
package com.calratix.ac;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calratix.R;
import com.calratix.base.TestBaseActivity;
import com.calratix.model.CommonConstants;
import com.calratix.util.ListUtil;
import com.calratix.util.SmartLearningPreference;
import com.calratix.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultipleChoiceActivity extends TestBaseActivity implements View.OnClickListener {

	/**
	 * Preference singleton; initSharedPreference must run before getPhonics is read in initView
	 * and showNextWord.
	 */
	SmartLearningPreference mStLearningPreference;

	/**
	 * Limit handed to initTimer at start and to resetTimer for every new question.
	 */
	private int limitTime = 20;
	/**
	 * True while a tap is being judged, so further taps are ignored; a wrong-answer animation or
	 * the next question clears it.
	 */
	private boolean isAnswerChecking = false;
	/**
	 * Timer callbacks left before advancing after a correct answer; -1 means no advance is
	 * pending.
	 */
	private int mShowAniTime = -1;
	private TextView mMeaningsView = null;
	private TextView mTotalCntView = null;
	private TextView mQtCntView = null;
	private TextView mTimerView = null;
	private View[] choiceViewList = null;
	/**
	 * Slot index, 0 to 4, that holds the correct answer for the current question.
	 */
	private int mAnswerNumber = -1;
	/**
	 * Distractor texts; each question removes its own answer from the pool and then adds it back.
	 */
	private List<String> mWrongAnswers = null;
	/**
	 * Map keys naming which side of a question item is shown and which side is offered as choices.
	 */
	private String mQuestionLangType = "";
	private String mAnswerLangType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiplechoicetest);

		mStLearningPreference = SmartLearningPreference.getInstance();
		mStLearningPreference.initSharedPreference(this);

		/* 테스트 문제 초기화 */
		initView();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		Intent intent = getIntent();
		questionList = (List) intent.getSerializableExtra("questionList");
		testTpCds = (List<String>) intent.getSerializableExtra("testTpCds");
		userAnswers = new ArrayList<String>();
		testResults = new ArrayList<String>();
		testInfo = setTestDetailMap(intent);

		initTTSSetting(false);

		// In "ENG" mode the word is shown and its meaning is chosen; any other value reverses the
		// two keys.
		if ("ENG".equals(intent.getStringExtra("qtLangType"))) {
			mQuestionLangType = "question";
			mAnswerLangType = "translationText";
			/* 화면 표시 문구 변경 */
			((TextView) findViewById(R.id.test_type_txt)).setText(getText(R.string.find_means_title));
			((TextView) findViewById(R.id.help_txt)).setText(getText(R.string.find_means_help));
		} else {
			mQuestionLangType = "translationText";
			mAnswerLangType = "question";
			/* 화면 표시 문구 변경 */
			((TextView) findViewById(R.id.test_type_txt)).setText(getText(R.string.find_word_title));
			((TextView) findViewById(R.id.help_txt)).setText(getText(R.string.find_word_help));
		}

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
		mStopBtn.setVisibility(View.INVISIBLE);
		mRestartBtn = (Button) findViewById(R.id.restart_btn);
		mRestartBtn.setVisibility(View.INVISIBLE);
		mReplayBtn = (Button) findViewById(R.id.replay_btn);
		mReplayBtn.setOnClickListener(this);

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

		// Distractors are read with the answer-side key, so they match the language of the correct
		// choice.
		List<Map> wrongAnswerList = (List<Map>) intent.getSerializableExtra("wrongAnswerList");
		wrongAnswerList = ListUtil.mixList(wrongAnswerList);
		mWrongAnswers = new ArrayList<String>(wrongAnswerList.size());
		for (Map item : wrongAnswerList) {
			mWrongAnswers.add(StringUtil.nullConvert(item.get(mAnswerLangType)));
		}

		// Phonics mode enlarges each row to 70dp with 20-size text and hides rows 4 and 5, which
		// matches maxListSize 3 in showNextWord.
		if (mStLearningPreference.getPhonics()) {
			for(View v : choiceViewList){
				ViewGroup.LayoutParams iconLayoutParams = ((LinearLayout) v).getChildAt(0).getLayoutParams();
				iconLayoutParams.height = SmartLearningPreference.dpToPx(70, this);
				iconLayoutParams = ((LinearLayout) v).getChildAt(1).getLayoutParams();
				iconLayoutParams.height = SmartLearningPreference.dpToPx(70, this);
				((TextView) ((LinearLayout) ((LinearLayout) v).getChildAt(0)).getChildAt(1)).setTextSize(20);
				((TextView) ((LinearLayout) ((LinearLayout) v).getChildAt(0)).getChildAt(1)).setPaddingRelative(0, 0, 20, 0);
				((TextView) ((LinearLayout) v).getChildAt(1)).setTextSize(20);
				((TextView) ((LinearLayout) v).getChildAt(1)).setPaddingRelative(15, 0, 0, 0);
			}
			choiceViewList[3].setVisibility(View.GONE);
			choiceViewList[4].setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_btn:
			goMain();
			break;
		case R.id.other_test_btn:
			// Pausing stops the timer callbacks from advancing the quiz while the submenu is open;
			// onActivityResult resumes it.
			status = CommonConstants.PAUSED;
			Intent intent = new Intent();
			intent.setClass(this, SubmenuActivity.class);
			intent.putExtra("testTpCds", (ArrayList<String>) testTpCds);
			intent.putExtra("seq", testInfo.get("seq"));
			this.startActivityForResult(intent, 0);
			break;
		case R.id.pause_btn:
			if (status == CommonConstants.STARTED) {
				status = CommonConstants.PAUSED;
			}
			break;
		case R.id.stop_btn:
			status = CommonConstants.PAUSED;
			new AlertDialog.Builder(this).setMessage("현재 학습을 종료하고 목록으로 돌아가시겠습니까?").setCancelable(false)
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MultipleChoiceActivity.this.finish();
					}
				}).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						status = CommonConstants.STARTED;
					}
				}).show();
			break;
		case R.id.restart_btn:
			if (status == CommonConstants.READY || status == CommonConstants.PAUSED) {
				status = CommonConstants.STARTED;
			}
			break;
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
		// currentIndex is -1 before the first question and after the last one, so replay does
		// nothing then.
		case R.id.replay_btn:
			if (currentIndex >= 0) {
				speakText(String.valueOf(questionList.get(currentIndex).get("question")));
			}
			break;
		}
	}

	/**
	 * Pauses the quiz and asks for confirmation. Yes clears the stack back to MainActivity, and No
	 * resumes the quiz.
	 */
	private void goMain() {
		status = CommonConstants.PAUSED;
		new AlertDialog.Builder(this).setMessage("현재 테스트를 종료하고 메인화면으로 이동하시겠습니까?").setCancelable(false)
			.setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent();
					intent.setClass(MultipleChoiceActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					MultipleChoiceActivity.this.startActivity(intent);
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

		// Request code 0 is the submenu started by other_test_btn. GO_OTHER_TEST jumps to the
		// chosen seq, and CANCEL resumes the quiz.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			int actionType = intent.getExtras().getInt("actionType");

			if (actionType == CommonConstants.GO_OTHER_TEST) {
				int seq = intent.getExtras().getInt("seq");
				goNextTest(seq);
			} else if (actionType == CommonConstants.CANCEL) {
				status = CommonConstants.STARTED;
			}
		} else if (requestCode == 0) {
			status = CommonConstants.STARTED;
		}
	}

	/**
	 * Clears every mark icon and moves to the next question. It places the correct answer in a
	 * random slot, fills the other slots from the rotating distractor pool, then resets the timer
	 * and the counter text.
	 */
	private void showNextWord() {
		showCheckAnswerAnimation(0, CommonConstants.NULL);
		showCheckAnswerAnimation(1, CommonConstants.NULL);
		showCheckAnswerAnimation(2, CommonConstants.NULL);
		showCheckAnswerAnimation(3, CommonConstants.NULL);
		showCheckAnswerAnimation(4, CommonConstants.NULL);
		currentIndex++;
		// Must match the number of visible rows, so only 3 slots are filled in phonics mode.
		final int maxListSize = mStLearningPreference.getPhonics()? 3: 5;
		if (currentIndex < questionList.size()) {
			Map question = questionList.get(currentIndex);
			mMeaningsView.setText(String.valueOf(question.get(mQuestionLangType)));

			int listSize = questionList.size() > maxListSize ? maxListSize : questionList.size();
			// Example: with 5 slots, a random value of 0.73 gives 3.65, which casts to slot 3.
			mAnswerNumber = (int) (Math.random() * listSize);
			// Removing the correct text first keeps it from also showing up as a distractor in
			// this round.
			mWrongAnswers.remove(question.get(mAnswerLangType));
			for (int i = 0; i < maxListSize; i++) {
				if (i == mAnswerNumber) {
					setChoiceListText(i, String.valueOf(question.get(mAnswerLangType)));
				} else {
					// The offset rotates with currentIndex. Example: with currentIndex 2 and a
					// pool of 8, slot 1 takes pool item (2+1+1)%8 = 4.
					setChoiceListText(i, mWrongAnswers.get((currentIndex + i + 1) % mWrongAnswers.size()));
				}
			}
			// Returns the answer to the pool so later questions can use it as a distractor.
			mWrongAnswers.add((String) question.get(mAnswerLangType));
			resetTimer(limitTime);
			mQtCntView.setText(String.valueOf(currentIndex+1));
			isAnswerChecking = false;
			// Only the English word is spoken, never the translation.
			if ("question".equals(mQuestionLangType)) {
				speakText(String.valueOf(question.get("question")));
			}
		} else {
			// Set to -1 so that the repeat choice, which calls showNextWord and increments first,
			// restarts at index 0; taps are ignored meanwhile.
			currentIndex = -1;
			goNextTest();
		}
	}

	/**
	 * Judges the choice in slot index against the current question's answer. Repeat taps, and taps
	 * while no question is active, are ignored.
	 */
	private void checkAnswer(int index) {
		if (isAnswerChecking) {
			return;
		}

		if (currentIndex < 0 || currentIndex >= questionList.size()) {
			return;
		}

		isAnswerChecking = true;
		String userAnswer = ((TextView)choiceViewList[index].findViewById(R.id.example_txt)).getText().toString();
		String answer = StringUtil.nullConvert(questionList.get(currentIndex).get(mAnswerLangType));
		// Trimmed and lowercased on both sides, so " Apple" matches "apple".
		if (userAnswer.trim().toLowerCase().equals(answer.trim().toLowerCase())) {
			showCheckAnswerAnimation(index, CommonConstants.CORRECT_ANSWER);
			playSound(CommonConstants.CORRECT_ANSWER);
			// The quiz advances after two decrements in showTimerMessage plus one more callback at
			// zero.
			mShowAniTime = 2;
		} else {
			showCheckAnswerAnimation(index, CommonConstants.WRONG_ANSWER);
			playSound(CommonConstants.WRONG_ANSWER);
		}
	}

	private void setChoiceListText(int index, String text) {
		((TextView)choiceViewList[index].findViewById(R.id.example_index)).setText(String.valueOf(index + 1));
		((TextView)choiceViewList[index].findViewById(R.id.example_txt)).setText(text);
	}

	/**
	 * Opens CheckTestActivity for the given step, passing on this test's txbSq, testSq and
	 * repeatTimes, and closes this quiz.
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

	/**
	 * Shown after the last question, with the quiz paused. The positive button moves to the step
	 * after testInfo's seq, and the negative one resets status and replays from the first
	 * question.
	 */
	protected void goNextTest() {
		status = CommonConstants.PAUSED;
		playSound(CommonConstants.SUCCESS_TEST);
		new AlertDialog.Builder(this).setMessage("수고하셨습니다!! 다음 학습으로 이동하시겠습니까?").setCancelable(false)
				.setPositiveButton("다음 학습으로 이동", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Example: a seq of "3" opens step 4; zeroConvert is applied to the stored
						// value.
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

	/**
	 * Called with a count by the base timer. It is used here only to run the post-correct
	 * countdown, and only while status is STARTED.
	 */
	@Override
	public void showTimerMessage(int count) {
		if (status == CommonConstants.STARTED) {
			if (mShowAniTime > 0) {
				mShowAniTime--;
			} else if (mShowAniTime == 0) {
				mShowAniTime = -1;
				showNextWord();
			}
		}
	}

	/**
	 * Shows the correct or wrong frame animation on slot index's mark icon; NULL hides the icon.
	 */
	public void showCheckAnswerAnimation(int index, int type) {
		ImageView imgView = (ImageView)choiceViewList[index].findViewById(R.id.check_answer);

		if (type == CommonConstants.NULL) {
			imgView.setVisibility(View.INVISIBLE);
			return;
		}

		imgView.setVisibility(View.VISIBLE);
		if (type == CommonConstants.CORRECT_ANSWER) {
			imgView.setBackgroundResource(R.anim.correct_answer);
		} else {
			imgView.setBackgroundResource(R.anim.wrong_answer);
			// Clearing the lock here lets the user pick again right after a wrong choice.
			isAnswerChecking = false;
		}
		AnimationDrawable frameAnimation = (AnimationDrawable) imgView.getBackground();
		frameAnimation.start();
	}

	@Override
	protected void completeInitTTS(boolean success) {
		initTimer(true, limitTime);
		showNextWord();
		startTimer();
		status = CommonConstants.STARTED;
	}
}
