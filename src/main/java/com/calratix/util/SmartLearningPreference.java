/*
 * Stores login details and app settings in the default shared preferences through one eagerly
 * created singleton. initSharedPreference must be called with a Context before anything is stored.
 * Until then every getter returns its default ("", false or "NO_KEY"), and every setter does
 * nothing. Each setter commits at once. dpToPx is a standalone helper that converts
 * density-independent pixels to pixels.
 */
package com.calratix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;

public class SmartLearningPreference {
	private static SmartLearningPreference mPreference = new SmartLearningPreference();
	
	private SharedPreferences mSharedPreferences;
	/**
	 * One editor is created with the preferences and reused for every write.
	 */
	private SharedPreferences.Editor mEditor;

	public static SmartLearningPreference getInstance() {
		return mPreference;
	}

	public void initSharedPreference(Context aContext) {
		// Only the first call binds the preferences; contexts passed in later are ignored.
		if (mSharedPreferences == null) {
			mSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);
			mEditor = mSharedPreferences.edit();
		}
	}

	public String getLoginID() {
		String value = "";
		if (mSharedPreferences == null) {
			return value;
		}

		value = mSharedPreferences.getString("LOGIN_ID", "");
		return value;
	}

	public void setLoginID(String aValue) {
		if (mEditor != null) {
			mEditor.putString("LOGIN_ID", aValue);
			// commit writes synchronously and returns whether it succeeded; that result is
			// discarded here and in every other setter.
			mEditor.commit();
		}
	}

	public boolean getLoginIdSave() {
		boolean value = false;
		if (mSharedPreferences == null) {
			return value;
		}

		value = mSharedPreferences.getBoolean("LOGIN_ID_SAVE", false);
		return value;
	}

	public void setLoginIdSave(boolean aValue) {
		if (mEditor != null) {
			mEditor.putBoolean("LOGIN_ID_SAVE", aValue);
			mEditor.commit();
		}
	}

	public String getLoginPW() {
		String value = "";
		if (mSharedPreferences == null) {
			return value;
		}
		value = mSharedPreferences.getString("LOGIN_PW", "");
		return value;
	}

	public void setLoginPW(String aValue) {
		if (mEditor != null) {
			mEditor.putString("LOGIN_PW", aValue);
			mEditor.commit();
		}
	}

	public String getUsrSq() {
		String value = "";
		if (mSharedPreferences == null) {
			return value;
		}
		value = mSharedPreferences.getString("USR_SQ", "");
		return value;
	}

	public void setUsrSq(String aValue) {
		if (mEditor != null) {
			mEditor.putString("USR_SQ", aValue);
			mEditor.commit();
		}
	}

	public String getAcdSq() {
		String value = "";
		if (mSharedPreferences == null) {
			return value;
		}
		value = mSharedPreferences.getString("ACD_SQ", "");
		return value;
	}

	public void setAcdSq(String aValue) {
		if (mEditor != null) {
			mEditor.putString("ACD_SQ", aValue);
			mEditor.commit();
		}
	}

	public boolean getLoginPWSave() {
		boolean value = false;
		if (mSharedPreferences == null) {
			return value;
		}

		value = mSharedPreferences.getBoolean("LOGIN_PW_SAVE", false);
		return value;
	}

	public void setLoginPWSave(boolean aValue) {
		if (mEditor != null) {
			mEditor.putBoolean("LOGIN_PW_SAVE", aValue);
			mEditor.commit();
		}
	}
	
	public String getServerKey(){
		if(null == mSharedPreferences){
			return "NO_KEY";
		} else {
			// "NO_KEY" comes back both before initialization and when no key was ever stored, so
			// callers cannot tell these cases apart.
			return mSharedPreferences.getString("AUTH_SERVER_KEY", "NO_KEY");
		}
	}
	
	public void setServerKey(String serverKey) {
		if (mEditor != null) {
			mEditor.putString("AUTH_SERVER_KEY", serverKey);
			mEditor.commit();
		}
	}
	
	public void setPhonics(boolean aValue) {
		if (mEditor != null) {
			mEditor.putBoolean("PHONICS", aValue);
			mEditor.commit();
		}
	}
	
	public boolean getPhonics() {
		if (null == mSharedPreferences) {
			return false;
		} else {
			return mSharedPreferences.getBoolean("PHONICS", false);
		}
	}
	
	public static int dpToPx(float dp, Context context){
	    // Scales dp by the screen density and truncates toward zero: 16 dp at density 2.0 gives
	    // 32, and 1.5 dp at density 1.0 gives 1.
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
