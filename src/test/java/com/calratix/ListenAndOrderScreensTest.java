/*
 * Covers the listen-repeatedly step (ListenRepeatlyActivity) and the word-order step
 * (SequenceTestActivity). Before a listen screen opens, ShadowTextToSpeech is told which locales
 * are available. ttsReady is then called twice, so onInit fires twice on the most recently created
 * TextToSpeech. Time is moved with tick, and spoken returns the last text handed to that instance.
 */
package com.calratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.calratix.ac.FlowLayout;
import com.calratix.ac.ListenRepeatlyActivity;
import com.calratix.ac.SequenceTestActivity;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

/** 단어 듣기와 어순 배열 화면. */
public class ListenAndOrderScreensTest extends AppTestBase {
	static String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	/**
	 * Words advance every 3 seconds: apple, then book. Switching eng_kor_btn to "영/한" makes the
	 * meaning spoken too, so "학교 버스" is heard for "school bus". After autoplay_on_btn is pressed,
	 * 10 seconds bring no new word. restart_btn steps forward by hand, and pressing it on the last
	 * word brings the end dialog.
	 */
	@Test
	public void listenRepeatlyPlaysWordsWithMeaningsAndEndsOnDemand() throws Exception {
		signIn("101");
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		ShadowTextToSpeech.addLanguageAvailability(Locale.KOREAN);
		ListenRepeatlyActivity test = openStep("1", "1", "1", ListenRepeatlyActivity.class).get();
		ttsReady();
		ttsReady();
		assertEquals("apple", text(test, R.id.question));
		assertEquals("사과", text(test, R.id.meanings));
		assertEquals("영어", text(test, R.id.eng_kor_btn));
		tick(3);
		assertEquals("book", text(test, R.id.question));

		test.findViewById(R.id.eng_kor_btn).performClick();
		assertEquals("영/한", text(test, R.id.eng_kor_btn));
		tick(3);
		assertEquals("school bus", text(test, R.id.question));
		assertEquals("학교 버스", spoken());

		test.findViewById(R.id.autoplay_on_btn).performClick();
		assertEquals(View.VISIBLE, test.findViewById(R.id.autoplay_off_btn).getVisibility());
		tick(10);
		assertEquals("school bus", text(test, R.id.question));
		test.findViewById(R.id.restart_btn).performClick();
		assertEquals("water", text(test, R.id.question));
		test.findViewById(R.id.restart_btn).performClick();
		assertEquals("수고하셨습니다!! 다음 학습으로 이동하시겠습니까?", message(dialog()));
	}

	@Test
	public void listenRepeatlyGoesOnAfterTheStepMenuAndEndsAfterTheLastWord() throws Exception {
		signIn("101");
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		ShadowTextToSpeech.addLanguageAvailability(Locale.KOREAN);
		ListenRepeatlyActivity test = openStep("1", "1", "1", ListenRepeatlyActivity.class).get();
		// replay_btn is pressed before ttsReady, and the later checks still expect playback to
		// start from the first word.
		test.findViewById(R.id.replay_btn).performClick();
		ttsReady();
		ttsReady();
		test.findViewById(R.id.other_test_btn).performClick();
		// Delivers RESULT_CANCELED with no data to the step menu request, as if the menu were
		// backed out. Playback must then go on: book after 3 seconds and water after 8 more.
		shadowOf(test).receiveResult(shadowOf(test).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		tick(3);
		assertEquals("book", text(test, R.id.question));
		tick(8);
		assertEquals("water", text(test, R.id.question));

		// With autoplay toggled on, replay keeps the last word, "water". Turning autoplay back off
		// and waiting 2 seconds ends the step with the dialog.
		test.findViewById(R.id.autoplay_on_btn).performClick();
		tick(3);
		test.findViewById(R.id.replay_btn).performClick();
		assertEquals("water", text(test, R.id.question));
		test.findViewById(R.id.autoplay_off_btn).performClick();
		tick(2);
		assertEquals("수고하셨습니다!! 다음 학습으로 이동하시겠습니까?", message(dialog()));
	}

	/**
	 * Only English is made available, so readiness of the voices should end in the dialog asking
	 * to check the speech setting.
	 */
	@Test
	public void listenRepeatlyWithoutTheSecondVoiceAsksToCheckTheSetting() throws Exception {
		signIn("101");
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		openStep("1", "1", "1", ListenRepeatlyActivity.class);
		ttsReady();
		ttsReady();
		assertEquals("음성으로 읽어주기 설정을 확인해주세요.", message(dialog()));
	}

	/**
	 * Clicks the first visible piece button whose label is word, skipping hidden ones. It throws
	 * an AssertionError with the word when none matches.
	 */
	static void tap(FlowLayout pieces, String word) {
		for (int i = 0; i < pieces.getChildCount(); i++) {
			Button button = (Button) pieces.getChildAt(i);
			if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(word)) {
				button.performClick();
				return;
			}
		}
		throw new AssertionError(word);
	}

	@Test
	public void sequenceTestBuildsTheSentenceFromPieces() throws Exception {
		signIn("101");
		SequenceTestActivity test = openStep("3", "3", "1", SequenceTestActivity.class).get();
		// Pressing check before ttsReady still leaves the first question ("나는 사과를 좋아한다", three
		// pieces) in place.
		test.findViewById(R.id.check_answer).performClick();
		ttsReady();
		FlowLayout pieces = test.findViewById(R.id.sequence_list);
		assertEquals("나는 사과를 좋아한다", text(test, R.id.meanings));
		assertEquals(3, pieces.getChildCount());
		// One second of looper time lets the pieces lay out. A non-zero right edge on the third
		// piece shows layout ran, and the loop requires each piece to start right of or below the
		// one before it.
		tick(1);
		assertTrue(pieces.getChildAt(2).getRight() > 0);
		for (int i = 1; i < pieces.getChildCount(); i++) {
			View before = pieces.getChildAt(i - 1), piece = pieces.getChildAt(i);
			assertTrue(piece.getLeft() >= before.getRight() || piece.getTop() >= before.getBottom());
		}

		tap(pieces, "I");
		tap(pieces, "like");
		assertEquals("I like", text(test, R.id.user_answer));
		test.findViewById(R.id.reset_one).performClick();
		assertEquals("I", text(test, R.id.user_answer));
		test.findViewById(R.id.reset_all).performClick();
		assertEquals("", text(test, R.id.user_answer));
		tap(pieces, "I");
		tap(pieces, "like");
		tap(pieces, "apples");
		test.findViewById(R.id.check_answer).performClick();
		assertEquals("I like apples", spoken());

		// The second question has four pieces. reset_one on an empty answer leaves it empty. The
		// pieces are tapped in the wrong order, the correct sentence is then shown in answer, and
		// 3 seconds later the summary reports one right out of two.
		assertEquals(4, pieces.getChildCount());
		test.findViewById(R.id.reset_one).performClick();
		assertEquals("", text(test, R.id.user_answer));
		for (String word : new String[] {"is", "She", "my", "sister"}) tap(pieces, word);
		test.findViewById(R.id.check_answer).performClick();
		assertEquals("She is my sister", text(test, R.id.answer));
		tick(3);
		AlertDialog done = dialog();
		assertEquals("2문제 중 1문제를 맞혔습니다.", message(done));
	}
}
