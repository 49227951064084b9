/*
 * Tests the login screen. open() builds LoginActivity and waits until the academy spinner holds
 * more than its placeholder. fill selects an academy, lets the looper run once and types the id
 * and password. The tests check the local validation messages with no request sent, the server's
 * message for a wrong password, and a login through the keyboard's search action that stores usrSq
 * and acdSq and restores the saved fields on the next open.
 */
package com.calratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.calratix.ac.LoginActivity;
import com.calratix.ac.MainActivity;
import com.calratix.util.SmartLearningPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {
	private LoginActivity open() throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Spinner academies = login.findViewById(R.id.select_academy);
		waitFor(() -> academies.getCount() > 1);
		return login;
	}

	private static void fill(LoginActivity login, int academy, String id, String password) throws InterruptedException {
		((Spinner) login.findViewById(R.id.select_academy)).setSelection(academy);
		// A condition that is already true still idles the main looper once, so the spinner's
		// selection handling runs before the fields are typed.
		waitFor(() -> true);
		((EditText) login.findViewById(R.id.id_edit)).setText(id);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
	}

	@Test
	public void missingAcademyIdOrPasswordIsAskedForWithoutRequest() throws Exception {
		LoginActivity login = open();
		// loadings counts the ProgressDialogs shown. The same count after all three attempts means
		// none of them sent a request.
		long before = loadings();
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("학원을 선택해주세요.", message(dialog()));

		fill(login, 1, "", "");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("아이디를 입력해주세요.", message(dialog()));

		fill(login, 1, "student1", "");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("비밀번호를 입력해주세요.", message(dialog()));
		assertEquals(before, loadings());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginActivity login = open();
		fill(login, 1, "student1", "wrong");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", message(dialog()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void searchActionLogsInAndNextStartRestoresSavedFields() throws Exception {
		LoginActivity login = open();
		fill(login, 1, "student1", "pass1");
		((CheckBox) login.findViewById(R.id.id_check)).setChecked(true);
		((CheckBox) login.findViewById(R.id.pw_check)).setChecked(true);
		((CheckBox) login.findViewById(R.id.phonics_chk)).setChecked(true);
		((EditText) login.findViewById(R.id.password_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		// start waits for the MainActivity intent and launches it. No signIn is used here, so
		// usrSq "101" and acdSq "1" must have been stored by the login itself for student1 at
		// academy position 1.
		start(login, MainActivity.class);
		assertEquals("101", SmartLearningPreference.getInstance().getUsrSq());
		assertEquals("1", SmartLearningPreference.getInstance().getAcdSq());

		// A fresh LoginActivity must refill the id, the password and the three checkboxes, and
		// reselect academy position 1, from what the previous login saved.
		LoginActivity again = open();
		assertEquals("student1", text(again, R.id.id_edit));
		assertEquals("pass1", text(again, R.id.password_edit));
		assertTrue(((CheckBox) again.findViewById(R.id.id_check)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.pw_check)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.phonics_chk)).isChecked());
		assertEquals("샘플아카데미", ((Spinner) again.findViewById(R.id.select_academy)).getSelectedItem());
	}
}
