/*
 * Tests the choice-picking steps (ChooseTestActivity and MultipleChoiceActivity), the shuffle in
 * ListUtil.mixList and the step menu SubmenuActivity. Each screen test signs in student 101, opens
 * a step with openStep and fires the speech engine's init callback with ttsReady. It then reads
 * the visible choices from the five choice slots and clicks them by their text. tick moves the
 * main looper on one second at a time to get past the delays between questions, and the outcome is
 * read from the final alert's message.
 */
package com.calratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calratix.ac.CheckTestActivity;
import com.calratix.ac.ChooseTestActivity;
import com.calratix.ac.MultipleChoiceActivity;
import com.calratix.ac.SubmenuActivity;
import com.calratix.util.ListUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

/** 보기를 고르는 시험 화면들과, 단계 사이를 옮기는 메뉴. */
public class ChoiceScreensTest extends AppTestBase {
	/**
	 * The five choice slots in screen order. An index taken from shownChoices maps back into this
	 * array only while the visible slots are the leading ones.
	 */
	static final int[] CHOICES = {R.id.choicelist1, R.id.choicelist2, R.id.choicelist3, R.id.choicelist4, R.id.choicelist5};

	/**
	 * Collects the example_txt text of the visible slots in slot order and skips hidden ones, so a
	 * three-choice question yields three entries.
	 */
	static List<String> shownChoices(Activity activity) {
		List<String> texts = new ArrayList<String>();
		for (int id : CHOICES) {
			View choice = activity.findViewById(id);
			if (choice.getVisibility() == View.VISIBLE) texts.add(((TextView) choice.findViewById(R.id.example_txt)).getText().toString());
		}
		return texts;
	}

	/** 보기 중 text와 같은(same) 또는 다른 것을 누르고 그 보기를 돌려준다. */
	static View pick(Activity activity, String text, boolean same) {
		// Clicks the first visible slot whose text equality matches same. With same=true it picks
		// the choice equal to text; with same=false it picks the first different, wrong choice. An
		// AssertionError carrying text is thrown when no slot qualifies.
		for (int id : CHOICES) {
			View choice = activity.findViewById(id);
			if (choice.getVisibility() == View.VISIBLE && text.equals(((TextView) choice.findViewById(R.id.example_txt)).getText().toString()) == same) {
				choice.performClick();
				return choice;
			}
		}
		throw new AssertionError(text);
	}

	@Test
	public void chooseTestShowsTheAnswerAfterAWrongPickAndRegisters() throws Exception {
		signIn("101");
		ChooseTestActivity test = openStep("3", "3", "3", ChooseTestActivity.class).get();
		// This click comes before the speech engine reports ready, and the checks that follow
		// still expect the first question with all five choices.
		test.findViewById(R.id.choicelist1).performClick();
		ttsReady();
		assertEquals("사과", text(test, R.id.meanings));
		List<String> first = shownChoices(test);
		assertEquals(5, first.size());
		assertTrue(first.containsAll(List.of("apple", "banana", "grape", "melon", "peach")));
		View right = pick(test, "apple", true);
		assertEquals(View.VISIBLE, right.findViewById(R.id.check_answer).getVisibility());
		// Three seconds after the right pick, the screen moves to the second question ("책"), which
		// has only three choices.
		tick(3);

		assertEquals("책", text(test, R.id.meanings));
		assertEquals(3, shownChoices(test).size());
		// A wrong pick. After 3 seconds the correct "book" slot must show its check mark, and 3
		// seconds later comes the summary: one right (apple) out of two.
		pick(test, "book", false);
		tick(3);
		View answer = test.findViewById(CHOICES[shownChoices(test).indexOf("book")]);
		assertEquals(View.VISIBLE, answer.findViewById(R.id.check_answer).getVisibility());
		tick(3);
		assertEquals("2문제 중 1문제를 맞혔습니다.", message(dialog()));
	}

	/**
	 * For each of the four words, the English word is shown and spoken and its meaning is among
	 * the choices. A wrong pick comes first, then the right one, and tick(3) moves on. Ending step
	 * 3 offers the next step, and accepting it starts CheckTestActivity with seq "4".
	 */
	@Test
	public void findTheMeaningRetriesUntilRightThenOffersTheNextStep() throws Exception {
		signIn("101");
		MultipleChoiceActivity test = openStep("1", "1", "3", MultipleChoiceActivity.class).get();
		assertEquals("ENG", test.getIntent().getStringExtra("qtLangType"));
		ttsReady();
		assertEquals("뜻 찾기", text(test, R.id.test_type_txt));
		String[][] words = {{"apple", "사과"}, {"book", "책"}, {"school bus", "학교 버스"}, {"water", "물"}};
		for (String[] word : words) {
			assertEquals(word[0], text(test, R.id.meanings));
			assertEquals(word[0], shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
			assertTrue(shownChoices(test).contains(word[1]));
			pick(test, word[1], false);
			pick(test, word[1], true);
			tick(3);
		}
		AlertDialog done = dialog();
		assertEquals("수고하셨습니다!! 다음 학습으로 이동하시겠습니까?", message(done));
		press(done, AlertDialog.BUTTON_POSITIVE);
		assertEquals("4", follow(test, CheckTestActivity.class).getIntent().getStringExtra("seq"));
	}

	/**
	 * In step 4 the language type is KOR, so the meaning is asked and the English word is a
	 * choice. The choice and replay clicks made before ttsReady still leave the first question in
	 * place.
	 */
	@Test
	public void findTheWordAsksByMeaning() throws Exception {
		signIn("101");
		MultipleChoiceActivity test = openStep("1", "1", "4", MultipleChoiceActivity.class).get();
		assertEquals("KOR", test.getIntent().getStringExtra("qtLangType"));
		test.findViewById(R.id.choicelist1).performClick();
		test.findViewById(R.id.replay_btn).performClick();
		ttsReady();
		assertEquals("단어 찾기", text(test, R.id.test_type_txt));
		assertEquals("사과", text(test, R.id.meanings));
		assertTrue(shownChoices(test).contains("apple"));
	}

	/**
	 * Runs 300 shuffles of a new [1,2,3] list and copies each result, then expects all 3! = 6
	 * orders. If every order is equally likely, the chance that one never appears is below
	 * 6·(5/6)^300.
	 */
	@Test
	public void wrongAnswersAreMixedIntoEveryOrder() {
		Set<List<Integer>> orders = new HashSet<List<Integer>>();
		for (int i = 0; i < 300; i++) {
			orders.add(new ArrayList<Integer>(ListUtil.mixList(new ArrayList<Integer>(List.of(1, 2, 3)))));
		}
		assertEquals(6, orders.size());
	}

	@Test
	public void stepMenuJumpsToAnotherStepOrGoesBack() throws Exception {
		signIn("101");
		MultipleChoiceActivity test = openStep("1", "1", "3", MultipleChoiceActivity.class).get();
		ttsReady();
		test.findViewById(R.id.other_test_btn).performClick();
		// peek leaves the intent queued so follow can still consume it. The same intent is later
		// the request for receiveResult and the intent for a second menu.
		Intent menuIntent = shadowOf(test).peekNextStartedActivity();
		SubmenuActivity menu = follow(test, SubmenuActivity.class);
		String[] steps = {"단어 듣기", "단어 테스트", "뜻 찾기", "단어 찾기", "듣고 입력"};
		int[] buttons = {R.id.submenu_btn1, R.id.submenu_btn2, R.id.submenu_btn3, R.id.submenu_btn4, R.id.submenu_btn5};
		for (int i = 0; i < steps.length; i++) {
			assertEquals(steps[i], ((Button) menu.findViewById(buttons[i])).getText().toString());
			assertEquals(View.VISIBLE, menu.findViewById(buttons[i]).getVisibility());
		}
		// Button 3 is "뜻 찾기", the step already open (seq 3), and the menu is expected to stay
		// open.
		menu.findViewById(R.id.submenu_btn3).performClick();
		assertTrue(!menu.isFinishing());

		menu.findViewById(R.id.close_btn).performClick();
		// Closing returns actionType 7, which is passed back to the test screen as an OK result.
		assertEquals(7, shadowOf(menu).getResultIntent().getExtras().getInt("actionType"));
		shadowOf(test).receiveResult(menuIntent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		tick(1);

		// A second menu is built from the same intent. Its button 2 result must make the test
		// screen start CheckTestActivity with seq "2".
		SubmenuActivity again = Robolectric.buildActivity(SubmenuActivity.class, menuIntent).setup().get();
		again.findViewById(R.id.submenu_btn2).performClick();
		shadowOf(test).receiveResult(menuIntent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
		assertEquals("2", follow(test, CheckTestActivity.class).getIntent().getStringExtra("seq"));
	}
}
