/*
 * Runs the login screen: it fills an academy spinner, restores saved login choices, checks the
 * form and posts the login request. In the NO_LOGO build the academy list comes from the built-in
 * ACD_CODES and ACD_NAMES arrays; in every other build it comes from a server request. The
 * academy-list request and the login request both report back through onTaskComplete, which tells
 * them apart by the response's reqType. currentAcdSq is shared by the saved preference, the
 * spinner listener and the login parameters. A successful login saves the returned ids and the
 * checkbox states to SmartLearningPreference and opens MainActivity, and a background getVer task
 * fetches a version text file when the screen is created.
 */
package com.calratix.ac;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calratix.BuildConfig;
import com.calratix.R;
import com.calratix.base.BaseActivity;
import com.calratix.model.AppTypesEnum;
import com.calratix.model.CommonConstants;
import com.calratix.model.RequestTypeEnum;
import com.calratix.util.AsyncTaskCompleteListener;
import com.calratix.util.HttpConnection;
import com.calratix.util.SmartLearningPreference;
import com.calratix.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener,
		TextView.OnEditorActionListener, AsyncTaskCompleteListener<Map> {

	/**
	 * Shared preference singleton, bound to this activity in onCreate; initView reads from it, so
	 * that binding must come first.
	 */
	private SmartLearningPreference mStLearningPreference;
	
	/**
	 * Academy code sent with the login; it starts from the saved preference and is replaced
	 * whenever the spinner selects an item; null or empty blocks login.
	 */
	private String currentAcdSq = null;
	
	/**
	 * Academy codes in spinner order, so spinner position i maps to element i here.
	 */
	private ArrayList<String> acdValueList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The NO_LOGO build uses its own layout; both layouts must provide the views that initView
		// and setAcademyList look up.
		if (CommonConstants.APK_TYPE == AppTypesEnum.NO_LOGO) {
			setContentView(R.layout.activity_login_nologo);
		} else {
			setContentView(R.layout.activity_login);
		}
		
		mStLearningPreference = SmartLearningPreference.getInstance();
		mStLearningPreference.initSharedPreference(this);
		
		TextView version = (TextView) findViewById(R.id.version);
		String curVer = BuildConfig.VERSION_NAME;
		version.setText(curVer);
		
		// Fetched off the main thread by getVer; its reply is parsed in onPostExecute.
		String versionURL = "http://updates.example/version/version.txt";
		getVer gVer = new getVer();
		gVer.execute(versionURL);
		
		initView();
	}

	private void initView() {
		// Read before the academy list is built so setAcademyList can preselect the saved academy.
		currentAcdSq = mStLearningPreference.getAcdSq();

		if (CommonConstants.APK_TYPE == AppTypesEnum.NO_LOGO) {
			// Each entry uses the same acdSq/acdNm keys as the server list, so setAcademyList
			// handles both sources alike; ACD_NAMES must be at least as long as ACD_CODES.
			List<Map> acdList = new ArrayList<Map>(CommonConstants.ACD_CODES.length);
			for (int i = 0; i < CommonConstants.ACD_CODES.length; i++) {
				Map map = new HashMap();
				map.put("acdSq", CommonConstants.ACD_CODES[i]);
				map.put("acdNm", CommonConstants.ACD_NAMES[i]);
				acdList.add(map);
			}
			setAcademyList(acdList);
		} else {
			// The server list arrives later in onTaskComplete, in a response whose reqType is
			// "acd".
			Map paramMap = new HashMap();
			paramMap.put("reqType", "acd");
			new HttpConnection().sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.ACADEMY_LIST), paramMap);
		}
		
		findViewById(R.id.login_btn).setOnClickListener(this);
		((EditText)findViewById(R.id.password_edit)).setOnEditorActionListener(this);		
		
		// Saved ID and password are restored only when their save flags were set at the last
		// successful login.
		if(mStLearningPreference.getLoginIdSave()){
			((CheckBox)findViewById(R.id.id_check)).setChecked(true);
			((EditText)findViewById(R.id.id_edit)).setText(mStLearningPreference.getLoginID());
		}
		if(mStLearningPreference.getLoginPWSave()){
			((CheckBox)findViewById(R.id.pw_check)).setChecked(true);
			((EditText)findViewById(R.id.password_edit)).setText(mStLearningPreference.getLoginPW());
		}
		
		if(mStLearningPreference.getPhonics()){
			((CheckBox)findViewById(R.id.phonics_chk)).setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_btn:
			// Checks run in order: academy, then ID, then password; the first one missing shows an
			// alert and nothing is sent. nullConvert makes a null code count as empty.
			if (StringUtil.nullConvert(currentAcdSq).equals("")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setPositiveButton("확인",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.setMessage("학원을 선택해주세요.");
				alert.show();
				return;
			}
			
			String idTxt = ((EditText)findViewById(R.id.id_edit)).getText().toString();
			if (idTxt.equals("")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setPositiveButton("확인",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.setMessage("아이디를 입력해주세요.");
				alert.show();
			}else{
				String pwTxt = ((EditText)findViewById(R.id.password_edit)).getText().toString();
				if (pwTxt.equals("")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setPositiveButton("확인",	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.setMessage("비밀번호를 입력해주세요.");
					alert.show();
				}else{
					// Paired with hideLoading at the start of onTaskComplete, which receives this
					// request's reply.
					showLoading();

					Map paramMap = new HashMap();
					paramMap.put("id", idTxt);
					paramMap.put("password", pwTxt);
					paramMap.put("acdSq", currentAcdSq);
					paramMap.put("reqType", "usr");
					paramMap.put("appType", CommonConstants.APK_TYPE.getValue());
					new HttpConnection().sendData(this, CommonConstants.getApiUrl(RequestTypeEnum.LOGIN), paramMap);
				}
			}
			
			break;
		}
	}
	
	/**
	 * Returns false in every case, so the editor event is never marked as consumed.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.password_edit:
			// The keypad's search action on the password field triggers login
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// performClick goes through onClick, so the keypad action runs the same checks as
				// tapping the button.
				findViewById(R.id.login_btn).performClick();
			} else {
				return false;
			}
			break;
		}
		return false;
	}
	
	/**
	 * Shared callback for the academy-list and login requests.
	 */
	public void onTaskComplete(Map result) {
		
		hideLoading();

		// An "acd" reply replaces the spinner contents; a missing or empty acdList leaves the
		// spinner as it was.
		if (StringUtil.nullConvert(result.get("reqType")).equals("acd")) {
			if (result.get("acdList") != null
					&& ((List) result.get("acdList")).size() > 0) {
				ArrayList<Map> acdList = (ArrayList<Map>) result.get("acdList");
				setAcademyList(acdList);
			}			

		} else {
			// Any other reply is treated as a login result, and only a result of "S" counts as
			// success; anything else shows resultMsg in an alert.
			if (result.get("result") != null
					&& result.get("result").equals("S")) {
				if (result.get("usrSq") != null) {
					mStLearningPreference.setUsrSq((String)result.get("usrSq"));
				}
				if (result.get("acdSq") != null) {
					mStLearningPreference.setAcdSq((String)result.get("acdSq"));
				}
											
				// An unchecked box clears both the stored value and its save flag, so the next
				// initView restores nothing.
				if(((CheckBox)findViewById(R.id.id_check)).isChecked()){
					mStLearningPreference.setLoginID(((EditText)findViewById(R.id.id_edit)).getText().toString());
					mStLearningPreference.setLoginIdSave(true);
				}else{
					mStLearningPreference.setLoginID("");
					mStLearningPreference.setLoginIdSave(false);
				}
				
				if(((CheckBox)findViewById(R.id.pw_check)).isChecked()){
					mStLearningPreference.setLoginPW(((EditText)findViewById(R.id.password_edit)).getText().toString());
					mStLearningPreference.setLoginPWSave(true);
				}else{
					mStLearningPreference.setLoginPW("");
					mStLearningPreference.setLoginPWSave(false);
				}
				
				if(((CheckBox)findViewById(R.id.phonics_chk)).isChecked()){
					mStLearningPreference.setPhonics(true);
				}else{
					mStLearningPreference.setPhonics(false);
				}
				
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes
				// the activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);				
			}else{
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setPositiveButton("확인",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.setMessage(result.get("resultMsg") + "");
				alert.show();
			}
		}
	}
	
	/**
	 * Downloads the version text with a blocking HttpGet on a worker thread; doInBackground
	 * returns the body, or null if the request throws IOException.
	 */
	public class getVer  extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            DefaultHttpClient httpClient = new DefaultHttpClient();
            String requestUrl = params[0];
            HttpGet request = new HttpGet(requestUrl);
            String result = null;

            try {
            	ResponseHandler<String> responseHandler = new BasicResponseHandler();
            	result = httpClient.execute(request, responseHandler);
            } catch (IOException e) {
            }
            

            // Runs whether or not the request succeeded, releasing the client's connections.
            httpClient.getConnectionManager().shutdown();
            
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            String curVer = BuildConfig.VERSION_NAME;
            // Builds the key looked up in the version file: "app", or "pho" when the application
            // id contains "pho", plus "_dev" for dev version names; for example "pho_dev".
            String appName = "app";
            if(BuildConfig.APPLICATION_ID.contains("pho")){
            	appName = "pho";
            }
            if(curVer.contains("_dev")){
            	appName += "_dev";
            }
            if(result!=null){
            	// Each line is split on "|"; a line whose first field equals the key supplies its
            	// second and third fields.
            	String[] vlines = result.split("\n");
	            for(int i=0;i<vlines.length;i++){
	            	if(vlines[i].split("\\|")[0].equals(appName)){
	            		String olderVer = vlines[i].split("\\|")[1];
	            		String updateURL = vlines[i].split("\\|")[2];
	            	}
	            }            
            }
        }
    }

	/**
	 * Rebuilds the spinner from maps holding acdSq and acdNm, keeping the displayed names and
	 * acdValueList aligned by index.
	 */
	private void setAcademyList(List<Map> acdList) {
		Spinner spinner = (Spinner) findViewById(R.id.select_academy);
		spinner.setPrompt(getText(R.string.academy_prom));
		acdValueList = new ArrayList<String>(acdList.size());
		ArrayList<String> acdTextList = new ArrayList<String>(acdList.size());
		
		int selectedPosition = -1;
		
		// A placeholder entry with value "" goes first only when no academy is saved, and never in
		// a NO_LOGO build with a single code. Because selectedPosition is set only when an academy
		// is saved, loop index i always equals the spinner position; for example, a saved code
		// matching the third entry gives position 2.
		if (CommonConstants.APK_TYPE != AppTypesEnum.NO_LOGO || CommonConstants.ACD_CODES.length > 1) {
			if (StringUtil.nullConvert(currentAcdSq).equals("")) {
				acdTextList.add((String) getText(R.string.no_academy_select));
				acdValueList.add("");
			}
		}
		
		for (int i=0; i < acdList.size(); i++) {
			Map map = acdList.get(i);
			if (!StringUtil.nullConvert(currentAcdSq).equals("") && StringUtil.nullConvert(currentAcdSq).equals(map.get("acdSq"))) {
				selectedPosition = i;
			}
			acdTextList.add(StringUtil.nullConvert(map.get("acdNm")));
			acdValueList.add(StringUtil.nullConvert(map.get("acdSq")));
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, acdTextList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		// Keeps currentAcdSq in step with the spinner; choosing the placeholder sets it to "",
		// which blocks login in onClick.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				currentAcdSq = acdValueList.get(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// selectedPosition stays -1 when the saved code matches no entry.
		spinner.setSelection(selectedPosition);
		
		// With the password saved, both fields are already filled, so the soft keyboard is hidden.
		if(mStLearningPreference.getLoginPWSave()){
			hideSoftInput(findViewById(R.id.id_edit));
		}
	}
	
}
