/*
 * Shows a paged list of tests for one category, fetched from the server, and opens the chosen test
 * in CheckTestActivity. onCreate reads the category sequence and skip flag from the intent, then
 * initView requests the first page; onTaskComplete appends each page to mListData, which the inner
 * MyTestAdapter reads directly. A scroll listener asks for the next page when the list settles at
 * its bottom. Both server calls report back through the same onTaskComplete, which tells them
 * apart by lastRequest, set just before each send. After a test is opened, lastPosition remembers
 * its row so onResume can fetch that test's new repeat count and redraw the row.
 */
package com.calratix.ac;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calratix.R;
import com.calratix.base.BaseActivity;
import com.calratix.model.AppTypesEnum;
import com.calratix.model.CommonConstants;
import com.calratix.model.RequestTypeEnum;
import com.calratix.util.AsyncTaskCompleteListener;
import com.calratix.util.DateUtil;
import com.calratix.util.HttpConnection;
import com.calratix.util.SmartLearningPreference;
import com.calratix.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for the home button, for list item clicks, and for HttpConnection
 * results, which arrive as a raw Map.
 */
public class TestForCategoryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AsyncTaskCompleteListener<Map> {

    /** 데이터 */
    private List<Map<String, String>> mListData;
    /** 페이징처리 */
    private Map<String, String> mPaginationInfo;

    /** 전체 리스트 개수 */
    private int mTotalCount;
    /** 불러온 리스트 개수 (-1: 아직 없음) */
    private int mListCount;

    /** 시퀀스 카운트 */
    private int mRecordIdx;
    /** 하단 스크롤 여부 */
    private boolean lastItemVisibleFlag = false;

    /**
     * SharedPreference
     */
    private SmartLearningPreference mStLearningPreference;

    /** 마지막 클릭 */
    private int lastPosition;
    /** 마지막 API 타입 */
    private RequestTypeEnum lastRequest;

    /** 건너뛰기 설정 사용여부 */
    private String mSkipYn;

    /** 카테고리 코드 sequence */
    private String mCatSq;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.activity_mytest);

        // 공통 객체 생성(프리퍼런스)
        mStLearningPreference = SmartLearningPreference.getInstance();
        // 스마트학습객체에 액티비티 주입
        mStLearningPreference.initSharedPreference(this);

        // getStringExtra returns null when the caller leaves an extra out; catSq is sent unchanged
        // with every page request, and skipYn is read on each item click.
        mCatSq = getIntent().getStringExtra("catSq");// 카테고리 시퀀스
        mSkipYn = getIntent().getStringExtra("skipYn");// 건너뛰기 사용여부

        mListData = new ArrayList<Map<String, String>>();
        mTotalCount = 0;
        // -1 means no page with rows has arrived yet; onTaskComplete uses it to attach the adapter
        // and scroll listener only once, and to decide whether to show the empty-list toast.
        mListCount = -1;
        // Paging offset sent as recordIdx; each page response replaces it with the recordIdx the
        // server returns.
        mRecordIdx = 0;

        initView();
    }

    /**
     * 각 뷰 초기화 및 레이아웃 설정
     */
    private void initView() {
        // 홈 버튼 클릭 리스너 등록
        findViewById(R.id.home_btn).setOnClickListener(this);

        // 앱타입에 따른 제목 처리
        if (CommonConstants.APK_TYPE == AppTypesEnum.WEB_SITE) {
            ((TextView) findViewById(R.id.menu_title)).setText("전체 테스트");

        } else {
            ((TextView) findViewById(R.id.menu_title)).setText("테스트목록");
        }
        getDataFromServer();
        // The response arrives later through onTaskComplete. -1 here keeps the first onResume
        // after creation from calling updateResult.
        lastPosition = -1;
    }

    /**
     * 서버에서 데이터 받아오기
     */
    private void getDataFromServer() {
        // 로딩 레이어 호출
        showLoading();

        Map<String, String> param = new HashMap<String, String>();
        // 제출 파라미터설정
        param.put("usrSq", mStLearningPreference.getUsrSq());
        param.put("acdSq", mStLearningPreference.getAcdSq());
        // Offset of the next page: 0 on the first call, then the value the previous response
        // returned.
        param.put("recordIdx", String.valueOf(mRecordIdx));
        param.put("catSq", mCatSq);
        param.put("appType", CommonConstants.APK_TYPE.getValue());

        // 데이터 호출
        lastRequest = RequestTypeEnum.TOTAL_TEST;
        // HttpConnection reports back to onTaskComplete on this activity; lastRequest must already
        // be set so the callback takes the list branch.
        new HttpConnection()
                .sendData(this, CommonConstants.getApiUrl(lastRequest), param);

    }

    @Override
    public void onClick(View v) {
        // 상단버튼 클릭
        switch (v.getId()) {
            case R.id.home_btn:
                // 클릭 된 버튼이 메인 버튼이면 메인 페이지로 이동
                goMain();
                break;

            default:
                break;
        }
    }

    /**
     * TestForCategory Activity -> Main Activity
     */
    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task and finishes
        // the activities above it, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the loaded rows.
        if (mListData.size() > position) {
            Map<String, String> hashMap = mListData.get(position);

            // Remembered so that onResume, when this screen comes back to the front, refreshes
            // this row's repeat count.
            lastPosition = position;

            // CheckTestActivity receives the row's txbSq and testSq. Any skipYn other than "Y" is
            // forwarded as "N", and seq is "1" either way.
            Intent intent = new Intent(this, CheckTestActivity.class);
            intent.putExtra("txbSq", hashMap.get("txbSq"));
            intent.putExtra("testSq", hashMap.get("testSq"));
            // 건너뛰기 설정 사용여부
            if (mSkipYn.equals("Y")) {
                intent.putExtra("skipYn", "Y");
                // 건너뛰기 설정 시퀀스
                intent.putExtra("seq", "1");
            } else {
                intent.putExtra("skipYn", "N");
                intent.putExtra("seq", "1");
            }

            // NO_HISTORY drops CheckTestActivity from the back stack as soon as the user leaves
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

    /**
     * Async Task Callback
     * 
     * @see com.calratix.util.AsyncTaskCompleteListener#onTaskComplete(java.lang.Object)
     */
    @Override
    public void onTaskComplete(Map obj) {
        // Dialog 종료
        hideLoading();

        // Branches on the last request sent: TOTAL_TEST is a list page; anything else is the
        // repeat-count reply for the row at lastPosition.
        if (lastRequest == RequestTypeEnum.TOTAL_TEST) {
            // 결과 처리
            if (StringUtil.zeroConvert(obj.get("resultCnt")) > 0) {
                // The total count and the server's next offset drive the scroll listener's check
                // mTotalCount > mRecordIdx. For example, total 45 with offset 20 leaves more
                // pages, while offset 45 stops loading.
                mTotalCount = Integer.valueOf(String.valueOf(obj.get("resultCnt")));
                mRecordIdx = Integer.valueOf(String.valueOf(obj.get("recordIdx")));

                // 리스트 뷰 정의
                ListView mytest_listview = (ListView) findViewById(R.id.mytest_listview);

                List<Map<String, String>> arrTestData = new ArrayList<Map<String, String>>();
                // A testList equal to "[]" is skipped before the cast to a list.
                if (!obj.get("testList").equals("[]")) {
                    List<Map> testList = (ArrayList) obj.get("testList");

                    for (Map testMap : testList) {
                        arrTestData.add(testMap);
                    }

                    mListData.addAll(arrTestData);

                    // On the first page with rows, the adapter and listeners are attached once.
                    // Later pages only notify the adapter, which then reads the longer mListData.
                    if (mListCount == -1) {
                        // 리스트 뷰 어댑터 설정
                        mytest_listview.setAdapter(new MyTestAdapter(TestForCategoryActivity.this));
                        mytest_listview.setOnItemClickListener(TestForCategoryActivity.this);

                        // 리스트 하단 스크롤 시 새 목록 가져오기 위해
                        // 리스너 등록
                        mytest_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem,
                                    int visibleItemCount, int totalItemCount) {
                                // True when the last row is at least partly visible. For example,
                                // first 10, visible 5 and total 15 gives 15 >= 15. An empty list
                                // never counts as being at the bottom.
                                lastItemVisibleFlag = (totalItemCount > 0)
                                        && (firstVisibleItem + visibleItemCount >= totalItemCount);
                            }

                            // 스크롤 발생 시
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                // 리스트뷰가 Idle상태인지 + 맨 아래
                                // 스크롤이 닿았는지 + totalCount >
                                // 현재 개수
                                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                        && lastItemVisibleFlag && mTotalCount > mRecordIdx) {
                                    // 만족한다면 DB에서 조회
                                    getDataFromServer();
                                }
                            }
                        });

                        mListCount = arrTestData.size();

                    } else {

                        ((MyTestAdapter) mytest_listview.getAdapter()).notifyDataSetChanged();
                        mListCount += arrTestData.size();
                    }
                }
            }

            // 데이터가 없을때
            if (mListCount == -1) {
                // Reached whenever no page with rows has loaded yet, including when resultCnt is
                // zero or testList is "[]".
                Toast.makeText(getApplicationContext(), "테스트 목록이 없습니다.",
                        Toast.LENGTH_SHORT).show();

            }
        } else {
            // Reply to updateResult: writes the new repeatTimes into the clicked row's map in
            // place and redraws the list without reloading any rows.
            if (obj.get("resultDetail") != null) {
                // 리스트 뷰 정의
                ListView mytest_listview = (ListView) findViewById(R.id.mytest_listview);

                Map mresultDetail = mListData.get(lastPosition);

                mresultDetail.put("repeatTimes",
                        ((Map) obj.get("resultDetail")).get("repeatTimes"));

                // 새로고침
                ((MyTestAdapter) mytest_listview.getAdapter()).notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onResume() {
        // lastPosition stays -1 until a row is clicked, so the first resume after onCreate skips
        // the update.
        if (lastPosition > -1) {
            // 반복횟수 변경
            updateResult();
        }
        super.onResume();
    }

    /**
     * 서버에서 성공 반복 횟수 받아오기
     */
    private void updateResult() {
        // 로딩 레이어 호출
        showLoading();

        Map<String, String> param = new HashMap<String, String>();
        // 제출 파라미터설정
        param.put("usrSq", mStLearningPreference.getUsrSq());
        param.put("acdSq", mStLearningPreference.getAcdSq());
        param.put("appType", CommonConstants.APK_TYPE.getValue());

        // 리스트 뷰 정의
        ListView mytest_listview = (ListView) findViewById(R.id.mytest_listview);
        // Takes the testSq of the row opened last; onItemClick sets lastPosition only after its
        // bounds check, so the index is within mListData.
        param.put("testSq", mListData.get(lastPosition).get("testSq"));

        // 데이터 처리
        lastRequest = RequestTypeEnum.UPDATE_RESULT;
        // Sets lastRequest so onTaskComplete handles the reply in its resultDetail branch.
        new HttpConnection()
                .sendData(this, CommonConstants.getApiUrl(lastRequest), param);

    }

    /**
     * As an inner class it reads the activity's mListData directly, so adding rows there and
     * calling notifyDataSetChanged is enough to show them.
     */
    class MyTestAdapter extends BaseAdapter {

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
            // The row id is simply its position.
            return index;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates list_middle only when no recycled row is passed in, and caches its views in
            // a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_middle, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder != null) {
                updateValues(holder, position);
            }

            return convertView;
        }

        private void updateValues(ViewHolder holder, int position) {
            Map<String, String> listMap = mListData.get(position);

            // Numbers rows from 1 in list order.
            holder.listIndex.setText(String.valueOf(position + 1));
            holder.testNm.setText(listMap.get("txbNm"));
            holder.qtCnt.setText(listMap.get("qtCnt"));
            holder.regDt.setText(listMap.get("regDt"));

            // Shows the NEW mark when regDt, with its dashes removed and read as a number, is
            // strictly greater than the date seven days before today as DateUtil formats it. Both
            // values need the same digit order, and a test dated exactly seven days ago gets no
            // mark.
            if (StringUtil.zeroConvert(listMap.get("regDt").replaceAll("-", "")) > StringUtil
                    .zeroConvert(DateUtil.addDay(DateUtil.getToday(), -7))) { // 최근
                                                                              // 테스트인지
                                                                              // 체크

                holder.listNew.setVisibility(View.VISIBLE);
            } else {
                holder.listNew.setVisibility(View.GONE);
            }

            // A zero repeat count shows the not-taken label in red; any other count shows the
            // taken label in black.
            if (StringUtil.zeroConvert(listMap.get("repeatTimes")) == 0) {
                holder.repeatTimes.setText("미응시");
                holder.repeatTimes.setTextColor(Color.RED);
            } else {
                holder.repeatTimes.setText("응시");
                holder.repeatTimes.setTextColor(Color.BLACK);
            }
        }

        /**
         * Holds one row's views, looked up once for each inflated row.
         */
        private class ViewHolder {
            /** 리스트 번호 */
            public TextView listIndex;

            /** 테스트 이름 */
            public TextView testNm;

            /** NEW 여부 */
            public View listNew;

            /** 문제수 */
            public TextView qtCnt;

            /** 테스트 기간 */
            public TextView regDt;

            /** 반복 횟수 */
            public TextView repeatTimes;

            public ViewHolder(View convertView) {
                listIndex = (TextView) convertView
                        .findViewById(R.id.list_number);
                testNm = (TextView) convertView
                        .findViewById(R.id.list_name);
                listNew = convertView.findViewById(R.id.list_new);
                qtCnt = (TextView) convertView
                        .findViewById(R.id.question_count);
                regDt = (TextView) convertView
                        .findViewById(R.id.question_date);
                repeatTimes = (TextView) convertView
                        .findViewById(R.id.repeat_times);
            }
        }
    }
}
