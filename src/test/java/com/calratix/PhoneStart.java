package com.calratix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.calratix.ac.LoadingActivity;
import com.calratix.ac.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * 앱을 폰처럼 띄운다(README의 시작 명령): 학원 API 서버 대역을 띄우고, 런처 화면(LoadingActivity)을 열어 2초를 보낸 뒤
 * 이어지는 로그인 화면이 보여주는 글자와 학원 목록을 찍는다. 테스트 명령(mvn test)은 이 클래스를 돌리지 않는다.
 */
public class PhoneStart extends AppTestBase {
	/**
	 * Runs through the JUnit runner like a test, to show the app as it starts on a phone.
	 */
	@Test
	public void start() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Two seconds, so the splash screen starts the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginActivity login = follow(loading, LoginActivity.class);
		Spinner academies = login.findViewById(R.id.select_academy);
		waitFor(() -> academies.getCount() > 1);

		System.out.println("==== 로그인 화면 ====");
		print(login.getWindow().getDecorView());
		for (int i = 0; i < academies.getCount(); i++) {
			System.out.println("학원 목록: " + academies.getItemAtPosition(i));
		}
	}

	private static void print(View view) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty field prints its hint in brackets instead.
			System.out.println(textView.getText().length() > 0 ? textView.getText() : "[" + textView.getHint() + "]");
		} else if (view instanceof ViewGroup && !(view instanceof Spinner)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
