/*
 * Shows one test result, with a summary header and a per-question answer list, loaded with a
 * single RESULT_DETAIL request. The request is built from the extras passed by the result list and
 * the stored user. A TextToSpeech engine starts in parallel; onInit records whether it succeeded,
 * and speakText only speaks after that. When the correct count is below the total, the response
 * also reveals the wrong-answer test button and stores seq. goWrongWordTest hands seq to
 * CheckTestActivity, and finish returns it to the caller. onDestroy stops and shuts down the
 * speech engine.
 */
package com.calratix.ac;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ResultDetailActivity extends BaseActivity implements View.OnClickListener , AsyncTaskCompleteListener<Map> , TextToSpeech.OnInitListener  {
    private List<Map<String, String>> mListData = null;
    private int mListCount;

    private SmartLearningPreference mStLearningPreference;

    private TextToSpeech mTts = null;
    /**
     * Remains ERROR until onInit reports success; speakText checks it so it never speaks before
     * the engine is ready.
     */
    protected int ttsStatus = TextToSpeech.ERROR;
    private static final String TAG = "ResultDetailActivity";
    /**
     * Filled from resultInfo before the adapter is created; updateValues uses it to choose which
     * fields fill the answer and question columns.
     */
    private String testTypeNm = "";
    /**
     * Stays 0 unless the response shows fewer correct answers than questions.
     */
    private int seq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_detail);
        mStLearningPreference = SmartLearningPreference.getInstance();
        mStLearningPreference.initSharedPreference(this);

        mListData = new ArrayList<Map<String, String>>();
        initView();
    }

    private void initView(){
        // Creates the engine only once for this activity instance; initialization finishes
        // asynchronously in onInit.
        if(mTts == null) {
            mTts= new TextToSpeech(this, this);
        }
        findViewById(R.id.close_btn).setOnClickListener(this);
        getDataFromServer();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            ttsStatus = status;
            // A missing or unsupported English voice is only logged; ttsStatus is already SUCCESS,
            // so speakText will still call speak.
            int result = mTts.setLanguage(Locale.ENGLISH);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e(TAG, "Language is not available.");
            }
        } else {
            Log.e(TAG, "Could not initialize TextToSpeech.");
        }
    }

    private void getDataFromServer() {
        showLoading();
        Intent intent = getIntent();

        Map<String, String> paramMap = new HashMap<String, String>();
        // Every key comes straight from the launching intent, so an extra that was not supplied is
        // sent as a null value.
        paramMap.put("txbSq", intent.getStringExtra("txbSq"));
        paramMap.put("testSq", intent.getStringExtra("testSq"));
        paramMap.put("testTpCd", intent.getStringExtra("testTpCd"));
        paramMap.put("qtTypeCd", intent.getStringExtra("qtTypeCd"));
        paramMap.put("repeatTimes", intent.getStringExtra("repeatTimes"));
        paramMap.put("usrSq", mStLearningPreference.getUsrSq());
        paramMap.put("acdSq", mStLearningPreference.getAcdSq());
        paramMap.put("appType", CommonConstants.APK_TYPE.getValue());

        HttpConnection task = new HttpConnection();
        task.sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.RESULT_DETAIL), paramMap);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.close_btn:
                finish();
                break;
            case R.id.wrong_word_test_btn:
                goWrongWordTest();
                break;
            default:
                break;
        }
    }

    /**
     * Every finish call returns RESULT_OK with actionType FINISH and seq, so the caller also gets
     * seq 0 when no wrong-answer test was offered.
     */
    @Override
    public void finish() {
        Intent intent=new Intent();

        Bundle extra = new Bundle();
        extra.putInt("actionType", CommonConstants.FINISH);
        extra.putInt("seq",seq);
        intent.putExtras(extra);
        setResult(RESULT_OK, intent);

        super.finish();
    }

    @Override
    public void onTaskComplete(Map map) {
        hideLoading();
        // Without resultInfo, the header texts and the wrong-answer button are left as the layout
        // defines them.
        if (map.get("resultInfo") != null) {
            Map<String, String> resultInfo = (HashMap<String, String>) map.get("resultInfo");
            testTypeNm = StringUtil.nullConvert(resultInfo.get("testTpNm"));

            ((TextView) findViewById(R.id.test_name_textview)).setText("테스트명 :" + StringUtil.nullConvert(resultInfo.get("txbNm")));
            ((TextView) findViewById(R.id.test_type_textview)).setText("테스트유형 :" + StringUtil.nullConvert(resultInfo.get("testTpNm")));
            ((TextView) findViewById(R.id.question_count_textview)).setText(
                    "맞은개수/전체문제수 :" + StringUtil.zeroConvert(resultInfo.get("answerCnt")) + "/" + StringUtil.zeroConvert(resultInfo.get("totalCnt"))
                    );
            ((TextView) findViewById(R.id.date_textview)).setText("학습일 :" + StringUtil.nullConvert(resultInfo.get("regDt")));

            // Example: answerCnt 7 and totalCnt 10 gives 7 < 10, so the button is shown and seq is
            // read. At 10/10, the button stays hidden and seq stays 0.
            if(StringUtil.zeroConvert(resultInfo.get("answerCnt")) < StringUtil.zeroConvert(resultInfo.get("totalCnt"))) {
                findViewById(R.id.wrong_word_test_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.wrong_word_test_btn).setOnClickListener(this);
                seq =StringUtil.zeroConvert(resultInfo.get("seq"));
            }
        }

        if(map.get("resultDetailList") != null) {
            ListView mytest_listview = (ListView) findViewById(R.id.mytest_listview);
            List<Map<String, String>> arrTestData = new ArrayList<Map<String, String>>();
            List<Map> testList = null;
            // Any value that is not an ArrayList is treated as an empty list instead of failing
            // the cast.
            if( map.get("resultDetailList") != null && (map.get("resultDetailList") instanceof ArrayList) ) {
                testList = (ArrayList) map.get("resultDetailList");
            }else{
                testList = new ArrayList<Map>();
            }
            for(Map item : testList){
                arrTestData.add(item);
            }
            mListData.addAll(arrTestData);
            // A new adapter is set on each response; it reads mListData, which holds every row
            // received so far.
            mytest_listview.setAdapter(new MyTestAdapter(this));
            mListCount += arrTestData.size();
        }

    }

    /**
     * stop ends any current speech, and shutdown releases the engine, which would otherwise stay
     * bound after the activity is gone.
     */
    @Override
    public void onDestroy() {
        // Don't forget to shutdown mTts!
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
            mTts = null;
        }
        super.onDestroy();
    }

    public void speakText(String text) {
        if(TextToSpeech.SUCCESS == ttsStatus){
            // QUEUE_FLUSH drops any utterance still queued, so only the latest text is spoken.
            mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    private class MyTestAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;

        public MyTestAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        private class ViewHolder {
            public TextView listIndex;
            public TextView correctAnswer;
            public TextView userAnswer;
            public TextView answerYn;
            public TextView answerCnt;
            public TextView question_txt;

            public ViewHolder(View convertView) {
                listIndex = (TextView) convertView.findViewById(R.id.list_number);
                correctAnswer = (TextView) convertView.findViewById(R.id.correct_answer);
                userAnswer = (TextView) convertView.findViewById(R.id.user_answer);
                answerYn = (TextView) convertView.findViewById(R.id.answer_yn);
                answerCnt = (TextView) convertView.findViewById(R.id.answer_count);
                question_txt = (TextView) convertView.findViewById(R.id.question_txt);
            }
        }
        /**
         * Binds one question row; the layout choice depends on testTypeNm and on whether the row
         * has translation text.
         */
        private void updateValues(ViewHolder holder, int position) {
            Map<String, String> data = mListData.get(position);
            holder.listIndex.setText(String.valueOf(position+1));
            holder.userAnswer.setText(data.get("userAnswer"));
            // Anything other than "Y", including a missing value, is shown as X.
            if("Y".equals(data.get("answerYn"))) {
                holder.answerYn.setText("O");
            } else {
                holder.answerYn.setText("X");
            }
            holder.answerCnt.setText(data.get("wrongAnswerCnt") + "/" + data.get("repeatTimes"));

            // 어순, 쓰기 유형인 경우 : 문제 문장을 정답 칸에, 번역 텍스트를 문제 칸에 표시한다.
            if(testTypeNm.indexOf("어순") > -1 || testTypeNm.indexOf("쓰기") > -1) {
                holder.correctAnswer.setText(data.get("question").replaceAll("\\^", " "));
                holder.question_txt.setText(data.get("translationText"));
            } else {
                // Rows with a non-empty translationText use the same layout as the word-order and
                // writing types.
                if(data.get("translationText") != null && !data.get("translationText").equals("")) {
                    holder.correctAnswer.setText(data.get("question").replaceAll("\\^", " "));
                    holder.question_txt.setText(data.get("translationText"));

                } else {
                    // Otherwise, the answer column uses answer, then pronounce, skipping empty
                    // values and the literal text "null". The question text is shown in the
                    // question column.
                    if(data.get("answer") != null && !data.get("answer").equals("") && !data.get("answer").equals("null") ) {
                        holder.correctAnswer.setText(data.get("answer"));
                    } else if(data.get("pronounce") != null && !data.get("pronounce").equals("")  && !data.get("pronounce").equals("null")) {
                        holder.correctAnswer.setText(data.get("pronounce"));
                    }
                    holder.question_txt.setText(data.get("question").replaceAll("\\^", " "));
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_middle_result_detail, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }
            holder = (ViewHolder) convertView.getTag();

            if (holder != null) {
                updateValues(holder, position);
            }
            return convertView;
        }

    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside. "Yes" starts
     * CheckTestActivity with the original text and test keys, seq as a string, and allQuestionsYn
     * "N"; "No" only closes the dialog.
     */
    public void goWrongWordTest() {
        new AlertDialog.Builder(this).setMessage("오답 테스트를 하시겠습니까?" + seq).setCancelable(false)
        .setPositiveButton("예", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            Intent inIntent = ResultDetailActivity.this.getIntent();

            Intent outIntent = new Intent(ResultDetailActivity.this , CheckTestActivity.class );
            outIntent.putExtra("txbSq", inIntent.getStringExtra("txbSq"));
            outIntent.putExtra("testSq", inIntent.getStringExtra("testSq"));
            outIntent.putExtra("repeatTimes", inIntent.getStringExtra("repeatTimes"));
            outIntent.putExtra("seq", Integer.toString(seq));
            outIntent.putExtra("allQuestionsYn","N");
            outIntent.putExtra("testTpCd", inIntent.getStringExtra("testTpCd"));
            ResultDetailActivity.this.startActivity(outIntent);

          }})
        .setNegativeButton("아니오", null)
        .show();
    }


}
