package com.calratix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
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
	static String daysAgo(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	static ListView listOf(MyTestActivity activity, int count) throws InterruptedException {
		ListView list = activity.findViewById(R.id.mytest_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		int count = list.getAdapter().getCount();
		listener.onScroll(list, 0, count, count);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void rowsShowTheTestsAndScrollingLoadsPagesUpToTheTotal() throws Exception {
		signIn("101");
		MyTestActivity activity = Robolectric.buildActivity(MyTestActivity.class).setup().get();
		assertEquals("나의 테스트", text(activity, R.id.menu_title));
		ListView list = listOf(activity, 5);

		View recent = list.getAdapter().getView(0, null, list);
		assertEquals("1", ((TextView) recent.findViewById(R.id.list_number)).getText().toString());
		assertEquals("영어 단어 1", ((TextView) recent.findViewById(R.id.list_name)).getText().toString());
		assertEquals("20", ((TextView) recent.findViewById(R.id.question_count)).getText().toString());
		assertEquals(daysAgo(1), ((TextView) recent.findViewById(R.id.question_date)).getText().toString());
		TextView repeat = recent.findViewById(R.id.repeat_times);
		assertEquals("미응시", repeat.getText().toString());
		assertEquals(Color.RED, repeat.getCurrentTextColor());
		assertEquals(View.VISIBLE, recent.findViewById(R.id.list_new).getVisibility());
		View older = list.getAdapter().getView(3, null, list);
		assertEquals(daysAgo(10), ((TextView) older.findViewById(R.id.question_date)).getText().toString());
		assertEquals(View.GONE, older.findViewById(R.id.list_new).getVisibility());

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
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("테스트 목록이 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOpensTheFirstStepThroughCheckTest() throws Exception {
		signIn("101");
		MyTestActivity activity = Robolectric.buildActivity(MyTestActivity.class).setup().get();
		ListView list = listOf(activity, 5);
		list.performItemClick(null, 0, 0);
		CheckTestActivity check = follow(activity, CheckTestActivity.class);
		assertEquals("1", check.getIntent().getStringExtra("testSq"));
		assertEquals("1", check.getIntent().getStringExtra("seq"));
		ListenRepeatlyActivity step = follow(check, ListenRepeatlyActivity.class);
		assertEquals("1", step.getIntent().getStringExtra("seq"));
	}
}
