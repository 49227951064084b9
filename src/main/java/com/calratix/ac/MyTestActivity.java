/*
 * Shows the current user's tests in a list that is fetched page by page from the MY_TEST API.
 * getDataFromServer posts the user, academy and current recordIdx, and HttpConnection passes the
 * reply to onTaskComplete. onTaskComplete appends the rows to mListData, which MyTestAdapter reads
 * directly. The first reply attaches the adapter and a scroll listener, and scrolling to the end
 * while idle requests the next page until recordIdx reaches the total. Tapping a row opens that
 * test's first step.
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

public class MyTestActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AsyncTaskCompleteListener<Map>
{
	/**
	 * Paging cursor taken from each server reply and sent back with the next request.
	 */
	private int mRecordIdx = 0;
	private Map<String, String> mPaginationInfo = null;
	/**
	 * -1 until the first non-empty page arrives and the adapter is attached; after that it counts
	 * the rows received.
	 */
	private int mListCount;
	/**
	 * Total number of tests reported by the server as resultCnt.
	 */
	private int mTotalCount;
	/**
	 * Backing data for MyTestAdapter, which grows with each page.
	 */
	private List<Map<String, String>> mListData = null;
	/**
	 * Set by onScroll when the last row is on screen, and read once scrolling stops.
	 */
	private boolean lastItemVisibleFlag = false;
	private SmartLearningPreference mStLearningPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytest);

		mStLearningPreference = SmartLearningPreference.getInstance();
		mStLearningPreference.initSharedPreference(this);
		mListData = new ArrayList<Map<String, String>>();
		mTotalCount = 0;
		mListCount = -1;
		mRecordIdx = 0;
		initView();
	}

	private void initView()
	{
		findViewById(R.id.home_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.menu_title)).setText("나의 테스트");

		getDataFromServer();
	}

	private void getDataFromServer()
	{
		showLoading();

		Map paramMap = new HashMap();
		paramMap.put("usrSq", mStLearningPreference.getUsrSq());
		paramMap.put("acdSq", mStLearningPreference.getAcdSq());
		// Sending the cursor makes the server return the page after the rows already shown.
		paramMap.put("recordIdx", mRecordIdx);
		paramMap.put("appType", CommonConstants.APK_TYPE.getValue());
		new HttpConnection().sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.MY_TEST), paramMap);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.home_btn:
				goMain();
				break;
		}
	}

	private void goMain()
	{
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Handles each page reply. Rows are added only when resultCnt is above zero and testList is
	 * not the empty-list text "[]".
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onTaskComplete(Map map)
	{
		hideLoading();
		if (StringUtil.zeroConvert(map.get("resultCnt")) > 0)
		{
			mTotalCount = Integer.valueOf(String.valueOf(map.get("resultCnt")));
			// Example: a total of 25 with a returned recordIdx of 10 means more pages remain.
			mRecordIdx = Integer.valueOf(String.valueOf(map.get("recordIdx")));

			ListView mytest_listview = (ListView) findViewById(R.id.mytest_listview);
			List<Map<String, String>> arrTestData = new ArrayList<Map<String, String>>();

			if (!map.get("testList").equals("[]"))
			{
				List<Map> testList = (ArrayList) map.get("testList");

				for (Map item : testList)
				{
					arrTestData.add(item);
				}

				mListData.addAll(arrTestData);

				// The first page wires up the adapter and listeners; later pages only append rows
				// and refresh.
				if (mListCount == -1)
				{
					mytest_listview.setAdapter(new MyTestAdapter(this));
					mytest_listview.setOnItemClickListener(this);
					mytest_listview.setOnScrollListener(new AbsListView.OnScrollListener()
					{
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
						{
							lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
						}

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState)
						{
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
							{
								// Requests the next page only when the list is idle at its end and
								// rows remain; once recordIdx reaches mTotalCount, paging stops.
								if (lastItemVisibleFlag && mTotalCount > mRecordIdx)
								{
									getDataFromServer();
								}
							}
						}
					});

					mListCount = arrTestData.size();
				}
				else
				{
					((MyTestAdapter) mytest_listview.getAdapter()).notifyDataSetChanged();
					mListCount += arrTestData.size();
				}
			}
		}

		// The toast appears only if no page has ever filled the list.
		if (mListCount == -1)
		{
			Toast.makeText(getApplicationContext(), "테스트 목록이 없습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (mListData.size() > position)
		{
			Map<String, String> item = mListData.get(position);
			Intent intent = new Intent(this, CheckTestActivity.class);
			intent.putExtra("txbSq", item.get("txbSq"));
			intent.putExtra("testSq", item.get("testSq"));
			// Every test opened from this list starts at step "1".
			intent.putExtra("seq", "1");
			startActivity(intent);
		}
	}

	/**
	 * Shows rows from the outer mListData, so notifyDataSetChanged must follow each append.
	 */
	private class MyTestAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater inflater;

		public MyTestAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount()
		{
			return mListData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mListData.get(position);
		}

		@Override
		public long getItemId(int index)
		{
			return index;
		}

		/**
		 * Reuses recycled rows and inflates list_middle only when convertView is null; the
		 * ViewHolder tag saves repeated view lookups.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			if (convertView == null)
			{
				inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.list_middle, parent, false);
				convertView.setTag(new ViewHolder(convertView));
			}

			holder = (ViewHolder) convertView.getTag();

			if (holder != null)
			{
				updateValues(holder, position);
			}

			return convertView;
		}

		/**
		 * Fills one row with a 1-based number, name, question count and date, a "new" badge and a
		 * taken or not-taken label.
		 */
		private void updateValues(ViewHolder holder, int position)
		{
			Map<String, String> data = mListData.get(position);

			holder.listIndex.setText(String.valueOf(position + 1));
			holder.testNm.setText(data.get("txbNm"));
			holder.qtCnt.setText(data.get("qtCnt"));
			holder.regDt.setText(data.get("regDt"));

			// Removes dashes from regDt and compares it as a number with DateUtil's value for
			// seven days before today; a later date shows the badge.
			if (StringUtil.zeroConvert(data.get("regDt").replaceAll("-", "")) > StringUtil.zeroConvert(DateUtil.addDay(DateUtil.getToday(), -7)))
			{
				holder.listNew.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.listNew.setVisibility(View.GONE);
			}

			// repeatTimes of 0, or a value zeroConvert reads as 0, gets the red not-taken label;
			// any other value gets the black taken label.
			if (StringUtil.zeroConvert(data.get("repeatTimes")) == 0)
			{
				holder.repeatTimes.setText("미응시");
				holder.repeatTimes.setTextColor(Color.RED);
			}
			else
			{
				holder.repeatTimes.setText("응시");
				holder.repeatTimes.setTextColor(Color.BLACK);
			}
		}

		private class ViewHolder
		{
			public TextView listIndex;
			public TextView testNm;
			public TextView qtCnt;
			public TextView regDt;
			public TextView repeatTimes;
			public View listNew;

			public ViewHolder(View convertView)
			{
				listIndex = (TextView) convertView.findViewById(R.id.list_number);
				testNm = (TextView) convertView.findViewById(R.id.list_name);
				listNew = convertView.findViewById(R.id.list_new);
				qtCnt = (TextView) convertView.findViewById(R.id.question_count);
				regDt = (TextView) convertView.findViewById(R.id.question_date);
				repeatTimes = (TextView) convertView.findViewById(R.id.repeat_times);
			}
		}
	}
}
