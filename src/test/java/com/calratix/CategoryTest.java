/*
 * Drives the category path for student 101. It waits for two categories, clicks the second, and
 * follows the TestForCategoryActivity that starts, checking its catSq extra, its title and its
 * four rows. Clicking the first row must start CheckTestActivity with testSq "2" and skipYn "N".
 * An attempt is then posted straight to the stub server, and a pause/resume of the same controller
 * should turn that row's status from "미응시" to "응시".
 */
package com.calratix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calratix.ac.CategoryListViewActivity;
import com.calratix.ac.CheckTestActivity;
import com.calratix.ac.TestForCategoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CategoryTest extends AppTestBase {
	@Test
	public void categoryTestsOpenAndRefreshOnReturn() throws Exception {
		signIn("101");
		CategoryListViewActivity categories = Robolectric.buildActivity(CategoryListViewActivity.class).setup().get();
		ListView categoryList = listOf(categories, 2);
		assertEquals("영어 단어", categoryList.getAdapter().getItem(0));
		assertEquals("중국어와 문장", categoryList.getAdapter().getItem(1));

		categoryList.performItemClick(null, 1, 1);
		ActivityController<TestForCategoryActivity> controller = start(categories, TestForCategoryActivity.class);
		TestForCategoryActivity tests = controller.get();
		assertEquals("12", tests.getIntent().getStringExtra("catSq"));
		assertEquals("전체 테스트", text(tests, R.id.menu_title));
		ListView list = listOf(tests, 4);
		assertEquals("중국어 단어 1", cell(list, 0, R.id.list_name));
		assertEquals("미응시", cell(list, 0, R.id.repeat_times));
		// Row 0's view is passed as convertView for row 2, so this checks that list_new is hidden
		// even when row 2 is drawn into a reused view.
		View recycled = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.GONE, recycled.findViewById(R.id.list_new).getVisibility());

		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(tests).getNextStartedActivity();
		assertEquals(CheckTestActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("testSq"));
		assertEquals("N", intent.getStringExtra("skipYn"));

		// The attempt goes to the stub server outside the screen. Nothing on screen changes until
		// the pause/resume below, after which waitFor polls the row's text.
		registerAttempt("101", "2", "1", "2001!2002!2003", "ni hao@!@xie@!@shu", "Y@!@N@!@Y");
		controller.pause().resume();
		waitFor(() -> "응시".equals(cell(list, 0, R.id.repeat_times)));
	}
}
