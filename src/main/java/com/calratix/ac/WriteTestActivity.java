/*
 * A timed spelling test: for each question it shows the prompt, the user types the answer into one
 * field, and the answer is checked when the keyboard's next action fires or when the countdown
 * passed to showTimerMessage reaches zero. State inherited from TestBaseActivity (currentIndex,
 * status, questionList, userAnswers, testResults, testInfo) ties these steps together, and timer
 * ticks act only while status is STARTED. A wrong answer stays on screen for a few ticks before
 * showNextWord moves on. After the last question, the collected answers and Y/N results are posted
 * to the server. onTaskComplete then shows a closing dialog or opens the next test.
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

public class WriteTestActivity extends TestBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, AsyncTaskCompleteListener<Map> {

    SmartLearningPreference mStLearningPreference;

    /**
     * limitTime is overwritten in initView from testInfo. showAnswerTime is -1 when no wrong
     * answer is on screen; otherwise it holds the ticks left before the next question.
     */
    private int limitTime = 20, // 제한 시간
            showAnswerTime = -1; // 오답 확인 시간
    /**
     * Stops the same question from being checked twice, for example when the timer reaches zero
     * after the user already submitted. showNextWord clears it.
     */
    private boolean isAnswerChecking = false;

    private int currentViewIndex;

    private TextView mMeaningsView = null;
    /**
     * Holds a single field. setFocus indexes it and hideKeyboard loops over it.
     */
    private EditText[] mTestWordView = null;
    private TextView mTotalCntView = null;
    private TextView mQtCntView = null;
    private TextView mTimerView = null;
    private TextView mAnswerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writetest);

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
        questionList = (List) intent.getSerializableExtra("questionList");
        testTpCds = (List) intent.getSerializableExtra("testTpCds");
        userAnswers = new ArrayList<String>();
        testResults = new ArrayList<String>();

        testInfo = setTestDetailMap(intent);
        // The per-question limit comes from testInfo. A value of 0 or less turns off the countdown
        // display and the automatic check in showTimerMessage.
        limitTime = StringUtil.zeroConvert(testInfo.get("limitTime"));

        findViewById(R.id.home_btn).setOnClickListener(this);
        findViewById(R.id.other_test_btn).setVisibility(View.INVISIBLE);

        mPauseBtn = (Button) findViewById(R.id.pause_btn);
        mStopBtn = (Button) findViewById(R.id.stop_btn);
        mRestartBtn = (Button) findViewById(R.id.restart_btn);

        mReplayBtn = null;

        mPauseBtn.setOnClickListener(this);
        mStopBtn.setOnClickListener(this);
        mRestartBtn.setOnClickListener(this);

        // 문제(설명/의미) 영역
        mMeaningsView = (TextView) findViewById(R.id.meanings);

        // 입력창 영역
        mTestWordView = new EditText[1];
        mTestWordView[0] = (EditText) findViewById(R.id.test_word1);
        initEditText(0);

        // 전체문제수 영역
        mTotalCntView = (TextView) findViewById(R.id.total_count);
        // If the list is null or empty, the total keeps the layout's text.
        if(questionList != null && questionList.size() > 0) {
            mTotalCntView.setText(String.valueOf(questionList.size()));
        }

        // 문제순서 영역
        mQtCntView = (TextView) findViewById(R.id.question_count);
        mQtCntView.setText("1");

        // 남은시간(타이머) 영역
        mTimerView = (TextView) findViewById(R.id.timer);
        mTimerView.setText(String.valueOf(limitTime));
        mAnswerView = (TextView) findViewById(R.id.answer);

        // 카운터 설정
        initTimer(true, limitTime);
        showNextWord();
        startTimer();
        startTest();
    }

    // 테스트 시작
    public void startTest() {
        if(status == CommonConstants.READY || status == CommonConstants.PAUSED) {

            status = CommonConstants.STARTED;
            mPauseBtn.setVisibility(View.VISIBLE);
            mRestartBtn.setVisibility(View.GONE);

        }
    }

    // 테스트 일시 정지
    public void pauseTest() {
        if(status == CommonConstants.STARTED) {

            status = CommonConstants.PAUSED;
            hideKeyboard();
            mPauseBtn.setVisibility(View.GONE);
            mRestartBtn.setVisibility(View.VISIBLE);

        }
    }

    // 다음 문제 표시
    private void showNextWord() {
        // The flag is cleared and the previous answer hidden before advancing, so the new question
        // can be checked.
        isAnswerChecking = false;
        hideAnswer();
        currentIndex++;
        if(currentIndex < questionList.size()) {

            Map question = questionList.get(currentIndex);
            // An empty pair of brackets in the prompt marks the blank and is shown as "(***)".
            mMeaningsView.setText(String.valueOf(question.get("question")).replace("()", "(***)"));

            String testWord = String.valueOf(question.get("answer"));
            mTestWordView[0].setText("");
            // When clues are on, the answer's first character becomes the hint.
            if(StringUtil.nullConvert(testInfo.get("showClueYn")).equals("Y")) {
                mTestWordView[0].setHint(testWord.substring(0, 1));
            }

            // Estimates the field width in character units. Hangul syllables (U+AC00 to U+D7A3)
            // count 1.5 and all other characters count 1. "apple" gives 5, "사과" gives 3.0, and
            // "a사" gives 2.5, which the cast truncates to 2.
            double wordSize = 0;
            for(int i = 0; i < testWord.length(); i++) {
                char ch = testWord.charAt(i);
                if (ch >= 0xAC00 && ch <= 0xD7A3) {
                    //한글일 경우 (한글은 영문의 1.5배로 계산하여 너비값을 도출한다.)
                    wordSize += 1.5;
                } else {
                    wordSize += 1;
                }
            }

            changeTextViewWidth(mTestWordView[0], (int)wordSize, false);
            setFocus(0);
            resetTimer(limitTime);
            mQtCntView.setText(String.valueOf(currentIndex + 1));

        } else {

            // Leaving STARTED makes further ticks do nothing while the results are registered.
            status = CommonConstants.PAUSED;
            // 시험결과 등록
            registerTestResult();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_btn:
                // Pausing first hides the keyboard and stops tick handling while the dialog is
                // open. "No" resumes through startTest.
                pauseTest();
                new AlertDialog.Builder(this)
                        .setMessage("현재 테스트를 종료하고 메인화면으로 이동하시겠습니까?")
                        .setCancelable(false)
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                Intent intent = new Intent();
                                intent.setClass(WriteTestActivity.this, MainActivity.class);
                                // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in
                                // the task and removes the activities above it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startTest();
                            }
                        })
                        .show();

                break;


            case R.id.pause_btn:
                pauseTest();

                break;


            case R.id.restart_btn:
                startTest();

                break;


            case R.id.stop_btn:
                pauseTest();
                new AlertDialog.Builder(this)
                        .setMessage("현재 테스트를 종료하고 목록으로 돌아가시겠습니까?")
                        .setCancelable(false)
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startTest();
                            }
                        })
                        .show();
                break;


        }
    }

    // 타이머 처리
    @Override
    public void showTimerMessage(final int count) {

        if(status == CommonConstants.STARTED) {
            // With a limit set, the count is shown and a count of 0 triggers the check. Negative
            // counts are ignored.
            if(limitTime > 0 && count >= 0) {
                mTimerView.setText(String.valueOf(count));
                if (count == 0) {
                    checkAnswer();
                }
            }

            // A wrong answer sets the value to 2, and later ticks run 2 to 1, then 1 to 0. The
            // tick after that resets it to -1 and shows the next question. If the check came from
            // the zero tick itself, that same tick already lowers 2 to 1.
            if(showAnswerTime > 0) {
                showAnswerTime--;
            } else if(showAnswerTime == 0) {
                showAnswerTime = -1;
                showNextWord();
            }
        }
    }

    // 답안 확인
    private void checkAnswer() {

        if(isAnswerChecking) return;
        // Past the last question there is nothing to check.
        if(currentIndex >= questionList.size()) return;

        isAnswerChecking = true;

        String userAnswer = getAnswer();
        // Questions are answered in order, one answer each, so the list size equals currentIndex
        // and this insert appends.
        userAnswers.add(currentIndex, userAnswer);

        // The expected answer is lowercased and trimmed like getAnswer's result, so the comparison
        // ignores case and surrounding spaces.
        String answerTxt = ((String) questionList.get(currentIndex).get("answer")).toLowerCase().trim();

        // A correct answer advances at once. A wrong one shows the expected answer and waits for
        // showAnswerTime to run out.
        if(userAnswer.equals(answerTxt)) {
            testResults.add("Y");
            playSound(CommonConstants.CORRECT_ANSWER);
            showNextWord();
        } else {
            testResults.add("N");
            playSound(CommonConstants.WRONG_ANSWER);
            showAnswer(answerTxt);
        }

    }

    private String getAnswer() {
        StringBuilder sb = new StringBuilder();
        sb.append(mTestWordView[0].getText());
        // Blank input is recorded as "-", the same placeholder skipTest uses for unanswered
        // questions.
        if(sb.toString().toLowerCase().trim().equals("")) {
            return "-";
        } else {
            return sb.toString().toLowerCase().trim();
        }
    }

    private void showAnswer(String answerTxt) {
        mAnswerView.setText(answerTxt);
        mAnswerView.setVisibility(View.VISIBLE);
        showAnswerTime = 2;
    }

    private void hideAnswer() {
        mAnswerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        // Only the answer field is handled here. Returning true consumes every editor action from
        // it, but only IME_ACTION_NEXT submits, and only when no check is in progress.
        if(textView.getId() != R.id.test_word1) return false;

        if(!isAnswerChecking && actionId == EditorInfo.IME_ACTION_NEXT) {
            checkAnswer();
        }

        return true;
    }

    private void setFocus(int selectedIndex) {
        mTestWordView[selectedIndex].requestFocus();
    }

    // 시험 건너뛰기
    private void skipTest() {
        status = CommonConstants.SKIPED;
        // Pads both lists from the count already answered up to the question count. With 10
        // questions and 4 answered, six "-"/"N" pairs are added, so the lists stay aligned with
        // questionList.
        for(int i = userAnswers.size(); i < questionList.size(); i++) {
            userAnswers.add("-");
            testResults.add("N");
        }
        registerTestResult();
    }

    // 시험결과 등록
    private void registerTestResult() {

        showLoading();

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("smsCheck", "Y");
        // Answers and results are joined with "@!@", and question ids with "!". Their entries line
        // up by question index.
        paramMap.put("answer", StringUtil.convertArrayToString(userAnswers,"@!@", null));
        paramMap.put("result", StringUtil.convertArrayToString(testResults, "@!@", null));
        paramMap.put("qtSq", StringUtil.convertArrayToString(questionList, "!", "qtSq"));
        paramMap.put("testSq", testInfo.get("testSq"));
        paramMap.put("txbSq", testInfo.get("txbSq"));
        paramMap.put("seq", testInfo.get("seq"));
        paramMap.put("testTpCd", testInfo.get("testTpCd"));

        paramMap.put("usrSq", mStLearningPreference.getUsrSq());
        paramMap.put("acdSq", mStLearningPreference.getAcdSq());
        paramMap.put("appType", CommonConstants.APK_TYPE.getValue());


        HttpConnection taskRequest = new HttpConnection();
        taskRequest.sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.REGISTER_TEST), paramMap);
    }

    @Override
    public void onTaskComplete(Map map) {
        hideLoading();

        // The only case that skips the dialogs is a skipped test that the server accepted with
        // "S"; that case goes straight to the next test.
        if(status != CommonConstants.SKIPED || !StringUtil.nullConvert(map.get("result")).equals("S")) {

            playSound(CommonConstants.SUCCESS_TEST);
            // A perfect run with a successful save shows the server's message. Otherwise the
            // dialog shows thanks on "S" and an error message on any other result.
            if(!testResults.contains("N") && StringUtil.nullConvert(map.get("result")).equals("S")) {
                new AlertDialog.Builder(this)
                        .setMessage(StringUtil.nullConvert(map.get("testResultMsg")))
                        .setCancelable(false)
                        .setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(StringUtil.nullConvert(map.get("result")).equals("S") ? "수고하셨습니다!!" : "결과 등록 중 오류가 발생하였습니다. 관리자에게 문의하세요.[0]")
                        .setCancelable(false)
                        .setPositiveButton("목록으로 이동", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }

        } else {
            goNextTest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 with RESULT_OK is handled. It shows a dialog and then closes this
        // screen.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                new AlertDialog.Builder(this)
                        .setMessage("목록으로 이동합니다.")
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        }
    }

    // 자동 다음 시험 이동
    public void goNextTest() {
        // The next test is seq plus one, so "3" becomes "4". A missing value becomes 0 through
        // zeroConvert, giving "1". finish keeps Back from returning here.
        int seq = StringUtil.zeroConvert(testInfo.get("seq"));
        Intent intent = new Intent(this, CheckTestActivity.class);
        intent.putExtra("txbSq", testInfo.get("txbSq"));
        intent.putExtra("testSq", testInfo.get("testSq"));
        intent.putExtra("seq", String.valueOf(seq + 1));
        startActivity(intent);
        finish();
    }

    public void initEditText(int i) {

        // Returning true consumes the touch, so the keyboard and focus are requested here by hand.
        mTestWordView[i].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSoftkeyboard((EditText) v);
                v.requestFocus();
                return true;
            }
        });
        mTestWordView[i].setOnEditorActionListener(this);

        // The input mode is chosen once from the first question: Korean if checkHangul finds
        // Hangul, English otherwise. It then applies to every question.
        if(questionList != null && !questionList.isEmpty()) {
            if(!StringUtil.checkHangul((String) questionList.get(0).get("question"))) {
                mTestWordView[i].setPrivateImeOptions("defaultInputmode=english;");
            } else {
                mTestWordView[i].setPrivateImeOptions("defaultInputmode=korean;");
            }
        }

    }

    @Override
    protected void completeInitTTS(boolean success) {
    }

    public void hideKeyboard() {
        // Skips the loop if initView has not created the field array yet.
        if(mTestWordView != null) {
            for(EditText et : mTestWordView) {
                hideSoftKeyboard(et);
            }
        }
    }
}
