/*
 * Abstract base for test screens that keeps the screen on, loads four sound effects, sets up one
 * or two text-to-speech engines and runs an optional one-second countdown. Subclasses implement
 * showTimerMessage, which each tick calls, and completeInitTTS, which onInit calls once the
 * engines are ready or have failed. testInfo must hold a "lang" entry before initTTSSetting is
 * called, because onInit reads it. initTimer(true, ...) must come before startTimer. onDestroy
 * releases the wake lock, engines, sound pool and pending timer messages.
 */
package com.calratix.base;

import static com.calratix.model.CommonConstants.*;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.calratix.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class TestBaseActivity extends BaseActivity implements TextToSpeech.OnInitListener {
	private static final String TAG = "StudentTest";
	
	private ProgressDialog mDialog = null;
	protected List<? extends Map> questionList = null;
	protected List<?> testTpCds = null;
	protected List<String> userAnswers = null;
	protected List<String> testResults = null;
	protected Map<String, String> testInfo = null;
	
	/**
	 * Test state, one of the READY to FINISH constants; the timer counts down only while it equals
	 * STARTED.
	 */
	protected int status = READY;	// 0:대기 1:시작 2:정지 3:일시정지 4:다음으로 이동, 5:NULL, 6:다른테스트, 7:cancel, 8:완료
	/**
	 * Stays ERROR until onInit receives SUCCESS.
	 */
	protected int ttsStatus = TextToSpeech.ERROR;
	
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private int sound_correct;
	private int sound_wrong;
	private int sound_success;
	private int sound_fail;
	private SoundPool sound_pool;
	
	protected int currentIndex = -1;
	
	protected Button mPauseBtn = null;
	protected Button mStopBtn = null;
	protected Button mRestartBtn = null;
	protected Button mReplayBtn = null;
	
	private TextToSpeech mTts = null;
	private TextToSpeech mTts2 = null;
	
	private Handler handler;
	private boolean isNeedTimer = false;
	private int timerCount = -1;
	
	private boolean multipleLanguage = false;
	/**
	 * Both engines report to this same listener, so the count tells the callbacks apart: 1 means
	 * mTts is ready, 2 means mTts2 is.
	 */
	int ttsInitCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pm = (PowerManager)getSystemService(POWER_SERVICE);
		// Screen-bright wake lock held for the whole life of the activity and released in
		// onDestroy.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TTT1:ttt");
		wl.acquire();
		
		// Up to four streams can play at once; the returned load ids are what playSound passes to
		// play.
		sound_pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sound_correct = sound_pool.load(getBaseContext(), R.raw.correct_answer, 1);
		sound_wrong = sound_pool.load(getBaseContext(), R.raw.wrong_answer, 2);
		sound_success = sound_pool.load(getBaseContext(), R.raw.success, 3);
		sound_fail = sound_pool.load(getBaseContext(), R.raw.fail, 4);
		
		mTts = null;
		mTts2 = null;
		
	}
	
	
	public void initTimer(boolean isNeed, int limitTime) {
		this.timerCount = limitTime;
		this.isNeedTimer= isNeed;
		
		if(isNeed) {
			// Each message handled schedules the next one a second later, so one message starts a
			// tick that repeats until onDestroy removes what is pending.
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if(status == STARTED) {
						// While paused or in any other state the count stays put, but
						// showTimerMessage is still called every second. The count is not clamped
						// here, so reaching zero is left to showTimerMessage.
						--timerCount;
					}
							
					showTimerMessage(timerCount);
					handler.sendEmptyMessageDelayed(0, 1000);
				}
			
			};
		}
	}
	
	public void initTTSSetting(boolean multipleLanguage) {
		this.multipleLanguage = multipleLanguage;
		if(null == mTts) {
			mTts = new TextToSpeech(TestBaseActivity.this, this);
		}
	}
	
	public void startTimer() {
		if(this.isNeedTimer) {
			// Call once per timer: each call starts another self-repeating message chain, and two
			// chains would tick twice a second.
			handler.sendEmptyMessage(0);
		}
	}
	
	public void resetTimer(int limitTime) {
		// Only changes the count; a running tick keeps going and shows the new value on its next
		// message.
		this.timerCount = limitTime;
	}
	
	/**
	 * 타이머 값 갱신..
	 * @param timerCount
	 */
	protected abstract void showTimerMessage(int timerCount);

	@Override
	public void onInit(int status) {
		// Here status is the engine's result parameter, which hides the test-state field of the
		// same name.
		if(status == TextToSpeech.SUCCESS) {
			ttsInitCount++;
			ttsStatus = status;
			
			if(ttsInitCount == 1) {
				// The first engine always gets the locale from getLangInfo; with a single language
				// the setup is then reported complete.
				setLanguage(mTts, getLangInfo(testInfo.get("lang")));
				
				if(this.multipleLanguage) {
					// The second engine's init calls back into onInit, where ttsInitCount reaches
					// 2.
					mTts2 = new TextToSpeech(TestBaseActivity.this, this);
				} else {
					// TTS 준비 완료
					completeInitTTS(true);
				}
			} else if(ttsInitCount == 2) {
				// Success or failure of the second engine's language choice is what gets reported
				// to completeInitTTS.
				if(setLanguage(mTts2, getLangInfo2(testInfo.get("lang")))) {
					// TTS 준비 완료
					completeInitTTS(true);
				} else {
					// TTS 준비 실패
					completeInitTTS(false);
				}
			}
		} else {
			Log.e(TAG, "Could not initialize TextToSpeech.");
			// TTS 준비 실패
			completeInitTTS(false);
		}
	}
	
	/**
	 * TTS준비 완료 
	 * @param isSetTTS
	 */
	protected abstract void completeInitTTS(boolean isSetTTS);
	
	/**
	 * TTS 언어 설정 
	 * @param tts
	 * @param locale
	 */
	private boolean setLanguage(TextToSpeech tts, Locale locale) {
		int result = tts.setLanguage(locale);
		
		// Only missing data and unsupported language count as failure; the other results
		// setLanguage can return are taken as success.
		if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.e(TAG, "Language is not available.");
            return false;
        } else {
        	return true;
        }
	}
	
	/**
	 * 언어정보  
	 * @param lang
	 * @return
	 */
	private Locale getLangInfo(String lang) {
		// "CN" gives Chinese and "KO" gives Korean; anything else, null included, falls back to
		// English.
		Locale locale = Locale.ENGLISH;
		
		if("CN".equals(lang)) {
			locale = Locale.CHINESE;
		} else if("KO".equals(lang)) {
			locale = Locale.KOREAN;
		}
			
		return locale;
	}
	
	/**
	 * 언어 동적설정 
	 * @param lang
	 * @return
	 */
	private Locale getLangInfo2(String lang) {
		// Chooses the other language for the second engine: "KO" gives Chinese, while "CN" and
		// every other value give Korean.
		Locale locale = Locale.KOREAN;
		
		if("CN".equals(lang)) {
			locale = Locale.KOREAN;
		} else if("KO".equals(lang)) {
			locale = Locale.CHINESE;
		} else {
			locale = Locale.KOREAN;
		}
			
		return locale;
	}
	
	/**
	 * activity destroy
	 */
	@Override
	public void onDestroy() {
		// Resources are freed before super.onDestroy, which then hides the loading dialog in
		// BaseActivity.
		wl.release();
		
		if(null != mTts) {
			mTts.stop();
			mTts.shutdown();
			mTts = null;
		}
		
		if(null != mTts2) {
			mTts2.stop();
			mTts2.shutdown();
			mTts2 = null;
		}

		sound_pool.release();

		if(null != handler) {
			// Stops the timer's self-scheduled tick.
			handler.removeMessages(0);
		}

		super.onDestroy();
	}
	
	/**
	 * 언어설정에 따른  TTS speak
	 * @param text
	 */
	public void speakText(String text) {
		if(null != mTts) {
			// QUEUE_ADD lets text play after whatever is already queued; before init or after
			// destroy the call does nothing.
			mTts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}
	
	/**
	 * 언어 동적설정에 따른 TTS speak
	 * @param text
	 */
	public void speakText2(String text) {
		if(null != mTts2) {
			// QUEUE_FLUSH cuts off anything this engine is still speaking.
			mTts2.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}
	}
	
	
	public void playSound(int type) {
		if(CORRECT_ANSWER == type) {	// 정답일때.
			// Full volume on both channels, priority 0, no loop, normal rate; a type other than
			// the four constants plays nothing.
			sound_pool.play(sound_correct, 1, 1, 0, 0, 1);
		} else if(WRONG_ANSWER == type) {	// 오답일때
			sound_pool.play(sound_wrong, 1, 1, 0, 0, 1);
		} else if(SUCCESS_TEST == type) {		// 테스트 성공
			sound_pool.play(sound_success, 1, 1, 0, 0, 1);
		} else if(FAIL_TEST == type) {		// 테스트 실패..
			sound_pool.play(sound_fail, 1, 1, 0, 0, 1);
		}
	}
	
	
	/**
	 * 응답 입력창 widget 너비 설정 
	 * @param view
	 * @param length
	 * @param isHangul
	 */
	protected void changeTextViewWidth(View view, int length, boolean isHangul) {
		// Example: 10 characters of Hangul gives 30 - 10/2 = 25, so the width is 10*25 + 10 = 260
		// dip. 30 Latin characters give 17 - 15 = 2, raised to 5, so the width is 160 dip.
		int size = isHangul ? 30 : 17;
		
		// 최대 사이즈는 length 길이를 고려하여 계산함.
		size = size - (length/2);
		
		// 최소 사이즈는 5
		size = size < 5 ? 5 : size;
		
		ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
		int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, length*size + 10, getResources().getDisplayMetrics());
		layoutparams.width = px;
		
		view.setLayoutParams(layoutparams);
	}
	
	/**
	 * TEST 관련 파라미터 셋팅 을 위한 정보를 등록.
	 * @param intent
	 * @return
	 */
	public Map<String, String> setTestDetailMap(Intent intent) {
		// The map uses the same key names as the intent extras; an extra that is absent is stored
		// as null.
		Map<String, String> map = new HashMap<String, String>();
		map.put(PARAM_KEY_TXB_SQ, intent.getStringExtra(PARAM_KEY_TXB_SQ));
		map.put(PARAM_KEY_TEST_SQ, intent.getStringExtra(PARAM_KEY_TEST_SQ));						// 테스트 번호.
		map.put(PARAM_KEY_REPEAT_TIMES, intent.getStringExtra(PARAM_KEY_REPEAT_TIMES));				// 반복 테스트 회수
		map.put(PARAM_KEY_SEQ, intent.getStringExtra(PARAM_KEY_SEQ));								// 테스트 시퀀스
		map.put(PARAM_KEY_TEST_TP_CD, intent.getStringExtra(PARAM_KEY_TEST_TP_CD));					// 테스트 구분
		map.put(PARAM_KEY_QT_TP_CD, intent.getStringExtra(PARAM_KEY_QT_TP_CD));						// 문제유형
		map.put(PARAM_KEY_SUBJECT_CD, intent.getStringExtra(PARAM_KEY_SUBJECT_CD));					// 과목구분
		map.put(PARAM_KEY_SUBJECT_LANG, intent.getStringExtra(PARAM_KEY_SUBJECT_LANG));				// 언어설정
		map.put(PARAM_KEY_SHOW_CLUE_YN, intent.getStringExtra(PARAM_KEY_SHOW_CLUE_YN));				// 힌트 표시 여부
		map.put(PARAM_KEY_LIMIT_TIME, intent.getStringExtra(PARAM_KEY_LIMIT_TIME));					// 제한시간
		
		return map;
	}

	//===============================================================
	// Keypad Event
	//===============================================================
	/**
	 * 키보드 보이게.
	 * @param view
	 */
	protected void showSoftkeyboard(EditText view) {
		InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		// Flag 0 asks for the keyboard with no extra options.
		imm.showSoftInput(view, 0);
	}
	
	/**
	 * 키보드를 안보이게 
	 */
	protected void hideSoftKeyboard(EditText view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
	}
	
}
