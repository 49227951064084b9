/*
 * Runs a listen-and-repeat drill over a question list passed in the launching Intent, speaking
 * each word through text-to-speech and showing its translation. Once TTS setup reports success in
 * completeInitTTS, the timer starts and the first word is shown; after that, each timer tick
 * counts down showAnswerTime and then moves to the next word while auto-play is on. The status
 * field gates that progress: dialogs and the submenu set it to PAUSED, and it goes back to STARTED
 * when they are dismissed. Reaching the end of the list offers either the next test or a rerun of
 * this one.
 */
package com.calratix.ac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calratix.R;
import com.calratix.base.TestBaseActivity;
import com.calratix.model.CommonConstants;
import com.calratix.util.SmartLearningPreference;
import com.calratix.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListenRepeatlyActivity extends TestBaseActivity 
										implements View.OnClickListener 
{

	/**
	 * Passed to initTimer and resetTimer as the timer setting for every word.
	 */
	private int limitTime = 2;

	/**
	 * Ticks left before auto-play moves to the next word. Each tick lowers it, and the move
	 * happens on the tick that finds it at 0, so the word is shown for showAnswerTime + 1 ticks.
	 */
	private int showAnswerTime = 2;

	private boolean isAnswerChecking = false;

	private TextView mMeaningsView = null;
	private TextView mQuestionView = null;
	private TextView mTotalCntView = null;
	private TextView mQtCntView = null;
	private TextView mTimerView = null;
	/**
	 * When false, ticks still count down, but showTimerMessage does not advance to the next word.
	 */
	private boolean mAutoPlay = true;
	/**
	 * When true, only the question is spoken. When false, the translation is spoken too and each
	 * word is shown for longer.
	 */
	private boolean mOnlyEng = true;

	SmartLearningPreference mStLearningPreference;
	
    /*
     * 	Activity Lifecycle Methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_listenrepeatly);
	    mStLearningPreference = SmartLearningPreference.getInstance();
	    mStLearningPreference.initSharedPreference(this);

	    initView();

    }

	public void finish() 
	{
		super.finish();
	}

	
    /*
     * 	Custom Methods
     */

	private void initView()
	{
		Intent intent = getIntent();
		// The unchecked casts rely on the launching activity having put these extras in as
		// serializable lists.
		questionList = (List<Map<String, Object>>) intent.getSerializableExtra("questionList");
		testTpCds = (List<String>) intent.getSerializableExtra("testTpCds");
		userAnswers = new ArrayList<String>();
		testResults = new ArrayList<String>();
		testInfo = setTestDetailMap(intent);
		// TTS setup ends in completeInitTTS, which starts the timer and the first word, so nothing
		// runs here until that callback.
		initTTSSetting(true);
		
		// set buttons
		findViewById(R.id.home_btn).setOnClickListener(this);
		findViewById(R.id.other_test_btn).setOnClickListener(this);
		mPauseBtn = (Button) findViewById(R.id.pause_btn);
		mStopBtn = (Button) findViewById(R.id.stop_btn);
		mStopBtn.setVisibility(View.INVISIBLE);
		mRestartBtn = (Button) findViewById(R.id.restart_btn);
		mReplayBtn = (Button) findViewById(R.id.replay_btn);
		mPauseBtn.setOnClickListener(this);
		mRestartBtn.setOnClickListener(this);
		mReplayBtn.setOnClickListener(this);
		
		mMeaningsView = (TextView) findViewById(R.id.meanings);
		mQuestionView = (TextView) findViewById(R.id.question);
		mTotalCntView = (TextView) findViewById(R.id.total_count);
		if(questionList != null && questionList.size() > 0) {
			mTotalCntView.setText(String.valueOf(questionList.size()));
		}
		mQtCntView = (TextView) findViewById(R.id.question_count);
		mQtCntView.setText("1");
		mTimerView = (TextView) findViewById(R.id.timer);
		mTimerView.setText("");

		findViewById(R.id.autoplay_on_btn).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.eng_kor_btn)).setText(getButtonText());
		findViewById(R.id.eng_kor_btn).setVisibility(View.VISIBLE);

		findViewById(R.id.autoplay_on_btn).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAutoPlay = false;
					findViewById(R.id.autoplay_on_btn).setVisibility(View.GONE);
					findViewById(R.id.autoplay_off_btn).setVisibility(View.VISIBLE);
					findViewById(R.id.eng_kor_btn).setVisibility(View.INVISIBLE);
				}
		});
		findViewById(R.id.autoplay_off_btn).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAutoPlay = true;
					findViewById(R.id.autoplay_on_btn).setVisibility(View.VISIBLE);
					findViewById(R.id.autoplay_off_btn).setVisibility(View.GONE);
					findViewById(R.id.eng_kor_btn).setVisibility(View.VISIBLE);
					// Turning auto-play back on gives one more tick of countdown, so the drill
					// moves on 2 ticks after resuming instead of waiting out the rest of the old
					// count.
					showAnswerTime = 1;
					resetTimer(limitTime);
				}
		});
		findViewById(R.id.eng_kor_btn).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle is also hidden while auto-play is off. This guard keeps the mode
					// unchanged if a click still arrives.
					if(!mAutoPlay) return;
					if(mOnlyEng) {
                        mOnlyEng = false;
					} else {
                        mOnlyEng = true;
					}
					((Button) v).setText(getButtonText());
				}
		});
	}
	/**
	 * Picks the label from the current mode and the test language. A "CN" lang gives Chinese
	 * labels, and any other value gives English ones. The mixed labels (Chinese/Korean or
	 * English/Korean) mean the translation is also spoken.
	 */
	private String getButtonText() {
		if(!mOnlyEng) {
			if("CN".equals(testInfo.get("lang"))) {
				return "중/한";
			} else {
				return "영/한";
			}
		} else {
			mOnlyEng = true;
			if("CN".equals(testInfo.get("lang"))) {
				return "중국어";
			} else {
				return "영어";
			}
		}
	}
	/**
	 * Moves to the next question, speaks it, and sets its display time. After the last item it
	 * rewinds and hands over to the end-of-test dialog.
	 */
	private void showNextWord() {
		isAnswerChecking = false;
		hideMeanings();
		currentIndex++;
		if(currentIndex < questionList.size()) {

			Map map = questionList.get(currentIndex);
			String question = String.valueOf(map.get("question"));
			String meanings = String.valueOf(map.get("translationText"));
			speakText(question);
			if(!mOnlyEng) {
				// The "~" characters are stripped only from the spoken text. The view still shows
				// the full translation.
				speakText2(meanings.replaceAll("~", ""));
			}

			mMeaningsView.setText(meanings);
            mQuestionView.setText(question);
			mQtCntView.setText(String.valueOf(currentIndex+1));
			showMeanings();
			if(mAutoPlay) {
                if(mOnlyEng) {
                    // For the 5-letter question "apple" this gives 5/3 = 1, plus 1, so 2. The word
                    // then stays for 3 ticks (2→1, 1→0, 0→-1). Any question under 3 letters gets 1
                    // + 1 = 2.
                    showAnswerTime = ((question.length() < 3) ? 1 : question.length()/3) + 1;
                } else {
                    // For "apple" with a 2-character translation this gives 1 + 2 + 2/2 = 4.
                    showAnswerTime = ((question.length() < 3) ? 1 : question.length()/3) + 2 +
                            ((meanings.length() >=2 ) ? meanings.length() / 2 : 1);
                }
                resetTimer(limitTime);
			}
		} else {
			// Setting the index to -1 makes the next showNextWord start again from the first item.
			currentIndex = -1;
			goNextTest();
		}
	}

    /**
     * Opens CheckTestActivity for the given sequence, passing the current test identifiers, then
     * closes this screen.
     */
    protected void goNextTest(int seq)
    {
		Intent intent = new Intent();
		intent.setClass(this, CheckTestActivity.class);
		intent.putExtra("txbSq", testInfo.get("txbSq"));
		intent.putExtra("testSq", testInfo.get("testSq"));
		intent.putExtra("repeatTimes", testInfo.get("repeatTimes"));
		intent.putExtra("seq", String.valueOf(seq));
		startActivity(intent);
		finish();
	}

	protected void goNextTest()
	{
		// Pausing first stops further ticks from advancing words while the dialog is open.
		status = CommonConstants.PAUSED;

		playSound(CommonConstants.SUCCESS_TEST);

		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(ListenRepeatlyActivity.this);
		alert_confirm.setMessage("수고하셨습니다!! 다음 학습으로 이동하시겠습니까?")
		.setCancelable(false)
		.setPositiveButton("다음 학습으로 이동",
				new DialogInterface.OnClickListener() 
		{
					public void onClick(DialogInterface dialog, int which) 
					{
						// zeroConvert turns the stored seq into an int, so seq 3 opens sequence 4.
						int seq = StringUtil.zeroConvert(testInfo.get("seq"));
						goNextTest(seq+1);
					}
		}).setNegativeButton("현재 테스트 반복",
				new DialogInterface.OnClickListener()
		{
					public void onClick(DialogInterface dialog, int which)
					{
						status = CommonConstants.STARTED;
						// currentIndex was reset to -1, so this restarts the drill at the first
						// word.
						showNextWord();
					}
		}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one the other-test button uses for SubmenuActivity. Status is
		// resumed whatever that screen returns.
		if (requestCode == 0)
		{
			status = CommonConstants.STARTED;
			if (resultCode == Activity.RESULT_OK)
			{
				int actionType = data.getExtras().getInt("actionType");
				if(actionType == CommonConstants.GO_OTHER_TEST){
					int nextseq = data.getExtras().getInt("seq");
					// Jumps straight to the sequence chosen in the submenu, without the
					// end-of-test dialog.
					goNextTest(nextseq);
				}
				else if(actionType == CommonConstants.CANCEL){
					status = CommonConstants.STARTED;
				}
			}
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.home_btn:
				status = CommonConstants.PAUSED;
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(ListenRepeatlyActivity.this);
				alert_confirm.setMessage("현재 테스트를 종료하고 메인화면으로 이동하시겠습니까?").setCancelable(false).setPositiveButton("예",
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								finish();
								Intent intent = new Intent();
								intent.setClass(ListenRepeatlyActivity.this, MainActivity.class);
								// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and
								// removes the activities above it.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							}
						}).setNegativeButton("아니오",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										status = CommonConstants.STARTED;
									}
								}).show();
				break;


			case R.id.other_test_btn:
				status = CommonConstants.PAUSED;

				Intent intent = new Intent(this, SubmenuActivity.class);
				intent.putExtra("testTpCds", (ArrayList)testTpCds);
				intent.putExtra("seq", testInfo.get("seq"));
				startActivityForResult(intent, 0);

				break;

			case R.id.stop_btn:
				status = CommonConstants.PAUSED;
				AlertDialog.Builder alert_confirm2 = new AlertDialog.Builder(ListenRepeatlyActivity.this);
				alert_confirm2.setMessage("현재 학습을 종료하고 목록으로 돌아가시겠습니까?").setCancelable(false).setPositiveButton("예",
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								finish();
							}

						}).setNegativeButton("아니오",
								new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										status = CommonConstants.STARTED;
									}
								}).show();
				break;

			case R.id.restart_btn:
				// Skips ahead only while running, so a click behind an open dialog or during the
				// submenu does nothing.
				if (status == CommonConstants.STARTED) 
				{
					showNextWord();
				}
				break;

			case R.id.replay_btn:
				// Guards against the -1 index left after the list ends.
				if (currentIndex >= 0)
				{
					speakText(String.valueOf(questionList.get(currentIndex).get("question")));
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Called on each timer tick. Countdown only happens while the status is STARTED, so pausing
	 * freezes the remaining display time.
	 */
	@Override
	public void showTimerMessage(int timerCount) 
	{
		if (status == CommonConstants.STARTED) 
		{
			if(showAnswerTime > 0) 
			{
				showAnswerTime--;
			} 
			else if(showAnswerTime == 0) 
			{
				// Lowering the count to -1 makes sure this branch runs once per word, even when
				// auto-play is off and no new word resets the count.
				showAnswerTime--;
				if(mAutoPlay) {
                    showNextWord();
				}
			}
		}
	}

	private void showMeanings() {
		mMeaningsView.setVisibility(View.VISIBLE);
	}
	private void hideMeanings() {
		mMeaningsView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void completeInitTTS(boolean success) {
		// Without working TTS the drill cannot run, so the only choice offered is to leave the
		// screen.
		if(!success) {
			// 중단.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("음성으로 읽어주기 설정을 확인해주세요.")
				.setCancelable(false)
				.setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();

		} else {
			initTimer(true, limitTime);

	        // The first word is shown before the status becomes STARTED. Ticks that arrive before
	        // that assignment are ignored by showTimerMessage.
	        showNextWord();
			startTimer();
			status = CommonConstants.STARTED;
		}
	}

}
