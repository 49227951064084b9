/*
 * Tests MyTestActivity. For student 101 it checks the five-row first page, row text, colour and
 * new marker, and loading by scrolling up to seven rows with no request past that. Student 102
 * must get a "no tests" toast, and tapping a row must go through CheckTestActivity to the first
 * step's screen.
 */
package com.calratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calratix.ac.CheckTestActivity;
import com.calratix.ac.ListenRepeatlyActivity;
import com.calratix.ac.MyTestActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyTestTest extends AppTestBase {
	/**
	 * Formats today minus days as yyyy-MM-dd from the device clock, so row dates are compared with
	 * dates relative to the day the test runs.
	 */
	static String daysAgo(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	@Test
	public void rowsShowTheTestsAndScrollingLoadsPagesUpToTheTotal() throws Exception {
		signIn("101");
		// This attempt is registered before the screen loads, so the first page already reflects
		// it.
		registerAttempt("101", "4", "2", "1001", "apple", "Y");
		MyTestActivity activity = Robolectric.buildActivity(MyTestActivity.class).setup().get();
		assertEquals("나의 테스트", text(activity, R.id.menu_title));
		ListView list = listOf(activity, 5);

		View recent = list.getAdapter().getView(0, null, list);
		assertEquals("1", cell(list, 0, R.id.list_number));
		assertEquals("영어 단어 1", cell(list, 0, R.id.list_name));
		assertEquals("20", cell(list, 0, R.id.question_count));
		assertEquals(daysAgo(1), cell(list, 0, R.id.question_date));
		TextView repeat = recent.findViewById(R.id.repeat_times);
		assertEquals("미응시", repeat.getText().toString());
		// Row 0 (dated yesterday) is untaken: its status reads "미응시" in red and the new marker is
		// shown. Row 3, dated 10 days ago, hides the marker.
		assertEquals(Color.RED, repeat.getCurrentTextColor());
		assertEquals(View.VISIBLE, recent.findViewById(R.id.list_new).getVisibility());
		View older = list.getAdapter().getView(3, null, list);
		assertEquals(daysAgo(10), cell(list, 3, R.id.question_date));
		assertEquals(View.GONE, older.findViewById(R.id.list_new).getVisibility());
		// Row 0's view is reused for row 3, and the same repeat TextView object now reads "응시" and
		// is no longer red. This shows the adapter rewrites both the text and the colour of a
		// reused view.
		View recycled = list.getAdapter().getView(3, recent, list);
		assertEquals(View.GONE, recycled.findViewById(R.id.list_new).getVisibility());
		assertEquals("응시", repeat.getText().toString());
		assertTrue(repeat.getCurrentTextColor() != Color.RED);

		// Scrolling to the end loads the next page (5 to 7 rows). A second scroll at 7 shows no
		// new loading dialog, so no request is sent past the total.
		scrollToEnd(list);
		listOf(activity, 7);
		long requests = loadings();
		scrollToEnd(list);
		assertEquals(requests, loadings());
	}

	@Test
	public void studentWithoutTestsIsTold() throws Exception {
		signIn("102");
		Robolectric.buildActivity(MyTestActivity.class).setup();
		// Waits until any toast appears, since the message follows the server's reply.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("테스트 목록이 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOpensTheFirstStepThroughCheckTest() throws Exception {
		signIn("101");
		MyTestActivity activity = Robolectric.buildActivity(MyTestActivity.class).setup().get();
		ListView list = listOf(activity, 5);
		// Tapping row 0 must start CheckTestActivity with testSq "1" and seq "1", which in turn
		// starts ListenRepeatlyActivity for seq "1".
		list.performItemClick(null, 0, 0);
		CheckTestActivity check = follow(activity, CheckTestActivity.class);
		assertEquals("1", check.getIntent().getStringExtra("testSq"));
		assertEquals("1", check.getIntent().getStringExtra("seq"));
		ListenRepeatlyActivity step = follow(check, ListenRepeatlyActivity.class);
		assertEquals("1", step.getIntent().getStringExtra("seq"));
	}
}
