/*
 * Shows a menu of up to five other test types and reports the choice back to the caller through
 * the result intent. Each entry in testTpCds fills the button slot named by its seq value with its
 * codeNm label, and tapping the current test's slot does nothing. Picking a test and closing both
 * finish with RESULT_OK, so the caller tells them apart by the actionType and seq extras.
 */
package com.calratix.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calratix.R;
import com.calratix.base.BaseActivity;
import com.calratix.model.CommonConstants;
import com.calratix.util.SmartLearningPreference;
import com.calratix.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubmenuActivity extends BaseActivity implements View.OnClickListener {
	SmartLearningPreference mStLearningPreference;
	private List<HashMap> testTpCds = null;
	private int seq = -1;
	private Button[] mOtherTestBtns = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

		setContentView(R.layout.activity_submenu);
		
		Intent intent = getIntent();
		// Five fixed slots; each seq in testTpCds must be 1 to 5, since seq - 1 is used directly
		// as the slot index.
		mOtherTestBtns = new Button[5];
		testTpCds = (ArrayList<HashMap>) intent.getSerializableExtra("testTpCds");
		seq = StringUtil.zeroConvert(intent.getStringExtra("seq"));

		initView();
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the exit animation after finishing, matching the enter animation set in
		// onCreate.
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	private void initView() {
		mOtherTestBtns[0] = (Button) findViewById(R.id.submenu_btn1);
        mOtherTestBtns[1] = (Button) findViewById(R.id.submenu_btn2);
        mOtherTestBtns[2] = (Button) findViewById(R.id.submenu_btn3);
        mOtherTestBtns[3] = (Button) findViewById(R.id.submenu_btn4);
        mOtherTestBtns[4] = (Button) findViewById(R.id.submenu_btn5);
        
        for(int i = 0; i < testTpCds.size(); i++ ) {
        	final int index = StringUtil.zeroConvert(testTpCds.get(i).get("seq"));

        	mOtherTestBtns[index - 1].setText((String) testTpCds.get(i).get("codeNm"));
        	mOtherTestBtns[index - 1].setVisibility(View.VISIBLE);
        	mOtherTestBtns[index - 1].setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// index is captured per loop pass, so each listener compares and reports its
        			// own slot against the current seq.
        			if(index != seq) {
        				close(CommonConstants.GO_OTHER_TEST, index);
        			}
        		}
        	});
        }
        
        findViewById(R.id.close_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.close_btn) {
			close(CommonConstants.CANCEL, -1);
		}
	}
	
	/**
	 * The seq parameter shadows the field; CANCEL passes -1.
	 */
	private void close(int actionType, int seq) {
		Intent intent = new Intent();
		Bundle pack = new Bundle();
		pack.putInt("actionType", actionType);
		pack.putInt("seq", seq);

		intent.putExtras(pack);
		setResult(RESULT_OK, intent);

		finish();
	}
}
