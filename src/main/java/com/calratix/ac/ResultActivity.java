/*
 * Shows the signed-in student's test results as a paged list that grows as the user scrolls.
 * onCreate resets the paging state, and initView then sends the first request. getDataFromServer
 * posts the user, academy and current offset. onTaskComplete appends the returned rows to
 * mListData, which the inner adapter reads directly. The first page installs the adapter, the
 * item-click listener and the scroll listener. The scroll listener then asks for more rows when
 * the list comes to rest at its bottom, until the server offset reaches the total. Toggling the
 * checkbox adds a filter and restarts from an empty list. Tapping a row opens its detail screen.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.util.Map;

public class ResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AsyncTaskCompleteListener<Map> {
    /**
     * Rows collected across every page; MyTestAdapter reads this list directly, so appending and
     * notifying is enough to show new rows.
     */
    private List<Map<String, String>> mListData;
    private int mTotalCount;
    /**
     * Rows received so far, with -1 as a marker that no adapter or scroll listener has been
     * installed for the current list.
     */
    private int mListCount;
    /**
     * Paging offset sent as recordIdx; after each response it is replaced by the value the server
     * returns rather than computed locally.
     */
    private int mRecordIdx;
    /**
     * Set by onScroll when the last row is on screen, and read by onScrollStateChanged to decide
     * whether to load the next page.
     */
    private boolean lastItemVisibleFlag = false;
    private SmartLearningPreference mStLearningPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        mStLearningPreference = SmartLearningPreference.getInstance();
        mStLearningPreference.initSharedPreference(this);
        mListData = new ArrayList<Map<String, String>>();
        mTotalCount = 0;
        mListCount = -1;
        mRecordIdx = 0;
        initView();
    }

    private void initView() {
        findViewById(R.id.home_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.menu_title)).setText("테스트 결과");
        CheckBox repeatChkBx = (CheckBox) findViewById(R.id.checkBox);
        repeatChkBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Resets the paging state and installs an empty adapter, so the old rows disappear
                // while the filtered request is in flight. Setting mListCount back to -1 makes the
                // next response reinstall the adapter and listeners.
                mRecordIdx = 0;
                mListCount = -1;
                mListData.clear();
                ListView mytest_listview = (ListView) findViewById(R.id.mytest_listview);
                mytest_listview.setAdapter(new MyTestAdapter(ResultActivity.this));
                getDataFromServer();
            }

        });
        getDataFromServer();
    }

    private void getDataFromServer() {
        showLoading();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("usrSq", mStLearningPreference.getUsrSq());
        paramMap.put("acdSq", mStLearningPreference.getAcdSq());
        paramMap.put("userType", "S");
        paramMap.put("recordIdx", String.valueOf(mRecordIdx));
        paramMap.put("appType", CommonConstants.APK_TYPE.getValue());

        // The checkbox state is read on every request, so later pages keep the same filter as the
        // first one.
        CheckBox repeatChkBx = (CheckBox) findViewById(R.id.checkBox);
        if (repeatChkBx.isChecked()) {
            paramMap.put("repeatTimes", "ONE");
        }

        HttpConnection task = new HttpConnection();
        task.sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.RESULT_LIST), paramMap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_btn:
                goMain();
                break;
            default:
                break;
        }
    }

    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task and removes
        // the activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onTaskComplete(Map map) {
        hideLoading();
        // A missing or zero resultCnt leaves every field and the list untouched. After a checkbox
        // toggle, this means the list stays empty.
        if(StringUtil.zeroConvert(map.get("resultCnt")) > 0) {
            mTotalCount = Integer.valueOf(String.valueOf(map.get("resultCnt")));
            // Example: resultCnt 45 with a returned recordIdx of 20 leaves 45 > 20, so reaching
            // the bottom fetches again. Once recordIdx reaches 45, no further request is sent.
            mRecordIdx = Integer.valueOf(String.valueOf(map.get("recordIdx")));
            ListView mytest_listview = (ListView) findViewById(R.id.mytest_listview);

            List<Map<String, String>> arrTestData = new ArrayList<Map<String, String>>();
            List<Map> testList = (ArrayList) map.get("testList");
            for(Map item : testList){
                arrTestData.add(item);
            }
            mListData.addAll(arrTestData);
            if(mListCount == -1) {
                mytest_listview.setAdapter(new MyTestAdapter(this));
                mytest_listview.setOnItemClickListener(this);
                mytest_listview.setOnScrollListener(new AbsListView.OnScrollListener(){
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        // The totalItemCount guard keeps an empty list from counting as scrolled
                        // to the end. Example: first 15 plus 6 visible is at least 20 total, so
                        // the flag is true.
                        lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Loading is triggered only when scrolling settles, not on every scroll
                        // frame.
                        if((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && lastItemVisibleFlag) {
                            if(mTotalCount > mRecordIdx) {
                                getDataFromServer();
                            }
                        }
                    }

                });
                mListCount = arrTestData.size();
            } else {
                // Later pages reuse the installed adapter, because it already points at mListData.
                MyTestAdapter myTestAdapter = (MyTestAdapter) mytest_listview.getAdapter();
                myTestAdapter.notifyDataSetChanged();
                mListCount += arrTestData.size();
            }
        }
    }

    /**
     * Adapter over the activity's mListData; it keeps no copy of the rows.
     */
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
            public TextView testNm;
            public TextView testType;
            public TextView regDt;
            public TextView mark;

            public ViewHolder(View convertView) {
                listIndex = (TextView) convertView.findViewById(R.id.list_number);
                testNm = (TextView) convertView.findViewById(R.id.list_name);
                testType = (TextView) convertView.findViewById(R.id.test_type);
                regDt = (TextView) convertView.findViewById(R.id.reg_dt);
                mark = (TextView) convertView.findViewById(R.id.mark);
            }
        }
        /**
         * The displayed number is position + 1, so numbering follows list order rather than any
         * server field.
         */
        private void updateValues(ViewHolder holder, int position) {
            Map<String, String> data = mListData.get(position);
            holder.listIndex.setText(String.valueOf(position+1));
            holder.testNm.setText(data.get("txbNm"));
            holder.testType.setText(data.get("testTpNm"));
            holder.regDt.setText(data.get("studyCompletedDt"));
            holder.mark.setText(data.get("mark"));

            // Rows with repeatTimes "1" are drawn in red. The else branch must reset to black,
            // because a recycled row view would otherwise keep the red from an earlier row.
            if("1".equals(data.get("repeatTimes"))){
                holder.mark.setTextColor(Color.RED);
                holder.listIndex.setTextColor(Color.RED);
                holder.testNm.setTextColor(Color.RED);
                holder.testType.setTextColor(Color.RED);
                holder.regDt.setTextColor(Color.RED);
            } else {
                holder.mark.setTextColor(Color.BLACK);
                holder.listIndex.setTextColor(Color.BLACK);
                holder.testNm.setTextColor(Color.BLACK);
                holder.testType.setTextColor(Color.BLACK);
                holder.regDt.setTextColor(Color.BLACK);
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled view is offered, and caches the looked-up children in
            // the tag so later binds skip findViewById.
            if (convertView == null) {
                inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_middle_result, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }
            holder = (ViewHolder) convertView.getTag();

            if (holder != null) {
                updateValues(holder, position);
            }
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks whose position is past the loaded rows.
        if(mListData.size() > position) {
            Map<String, String> item = mListData.get(position);

            // Forwards the row's keys; ResultDetailActivity sends them back to the server to load
            // the detail.
            Intent intent = new Intent(this, ResultDetailActivity.class);
            intent.putExtra("txbSq", item.get("txbSq"));
            intent.putExtra("testSq", item.get("testSq"));
            intent.putExtra("repeatTimes", item.get("repeatTimes"));
            intent.putExtra("testTpCd", item.get("testTpCd"));
            intent.putExtra("qtTypeCd", item.get("qtTypeCd"));
            startActivity(intent);
        }

    }
}
