/*
 * Clicks each of MainActivity's three buttons in turn and checks that the next started intent
 * targets the paired screen. getNextStartedActivity removes each intent from the queue, so every
 * check sees only its own click.
 */
package com.calratix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.calratix.ac.CategoryListViewActivity;
import com.calratix.ac.MainActivity;
import com.calratix.ac.MyTestActivity;
import com.calratix.ac.ResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainMenuTest extends AppTestBase {
	@Test
	public void eachButtonOpensItsScreen() {
		signIn("101");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = {R.id.mytest_btn, R.id.totaltest_btn, R.id.result_btn};
		Class<?>[] screens = {MyTestActivity.class, CategoryListViewActivity.class, ResultActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
