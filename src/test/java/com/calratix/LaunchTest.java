/*
 * Checks the launch path. The package's launcher intent must target LoadingActivity, which starts
 * nothing before the 2-second mark and then starts LoginActivity. The login screen shows "v1.0.8"
 * and, once the stub server answers, a spinner holding a placeholder and two academies.
 */
package com.calratix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.calratix.ac.LoadingActivity;
import com.calratix.ac.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {
	@Test
	public void launcherShowsSplashThenLoginWithAcademies() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calratix");
		assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();

		// Moving 1900 ms and then 100 ms brackets the splash delay: no started screen at 1.9 s,
		// one at 2.0 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(loading).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		LoginActivity login = follow(loading, LoginActivity.class);
		assertEquals("v1.0.8", text(login, R.id.version));
		Spinner academies = login.findViewById(R.id.select_academy);
		// A count of 3 means the "학원 선택" placeholder at position 0 plus the two academies from the
		// server.
		waitFor(() -> academies.getCount() == 3);
		assertEquals("학원 선택", academies.getItemAtPosition(0));
		assertEquals("샘플아카데미", academies.getItemAtPosition(1));
		assertEquals("두번째학원", academies.getItemAtPosition(2));
	}
}
