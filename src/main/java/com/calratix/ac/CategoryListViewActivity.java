/*
 * Loads the category list from the server and shows the names in a list, and opens
 * TestForCategoryActivity for the tapped category. onCreate sends usrSq, acdSq and appType and
 * shows a loading indicator. The reply handler fills mListData and the adapter rows in the same
 * order, so a tapped row's position is also the index of its map in mListData. The skipYn value
 * from the launching intent is passed on unchanged.
 */
package com.calratix.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

/**
 * 카테고리 목록. 카테고리를 누르면 그 카테고리의 테스트 목록(TestForCategoryActivity)으로 이동한다.
 */
public class CategoryListViewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AsyncTaskCompleteListener<Map> {
	/**
	 * Raw category maps, one per list row, in display order; onItemClick reads catSq from here by
	 * row position.
	 */
	private List<Map<String, String>> mListData = null;
	private String mSkipYn;
	private SmartLearningPreference mStLearningPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		mStLearningPreference = SmartLearningPreference.getInstance();
		mStLearningPreference.initSharedPreference(this);
		// Becomes "N" when the extra is missing or empty, because the two-argument nullConvert
		// swaps in the default for both.
		mSkipYn = StringUtil.nullConvert(getIntent().getStringExtra("skipYn"), "N");
		mListData = new ArrayList<Map<String, String>>();

		findViewById(R.id.home_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.menu_title)).setText("전체 테스트");

		showLoading();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("usrSq", mStLearningPreference.getUsrSq());
		paramMap.put("acdSq", mStLearningPreference.getAcdSq());
		paramMap.put("appType", CommonConstants.APK_TYPE.getValue());
		// This activity is passed as the AsyncTaskCompleteListener<Map>, so the reply is handled
		// in onTaskComplete, which also hides the loading indicator.
		new HttpConnection().sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.CATEGORY), paramMap);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.home_btn) {
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and finishes the
			// activities above it, including this one, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onTaskComplete(Map map) {
		hideLoading();
		// If categoryList is absent or is not a List, only the loading indicator is hidden and the
		// list stays empty.
		if (map.get("categoryList") instanceof List) {
			List<String> names = new ArrayList<String>();
			for (Map item : (List<Map>) map.get("categoryList")) {
				mListData.add(item);
				// A category without catNm is shown as an empty row, but it keeps its place so the
				// positions stay aligned.
				names.add(StringUtil.nullConvert(item.get("catNm")));
			}
			ListView listView = (ListView) findViewById(R.id.mytest_listview);
			listView.setAdapter(new ArrayAdapter<String>(this, R.layout.category_list_row, R.id.list_name, names));
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, TestForCategoryActivity.class);
		// Passes a null catSq if the tapped category map has no such key.
		intent.putExtra("catSq", mListData.get(position).get("catSq"));
		intent.putExtra("skipYn", mSkipYn);
		startActivity(intent);
	}
}
