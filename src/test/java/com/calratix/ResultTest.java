package com.calratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calratix.ac.CheckTestActivity;
import com.calratix.ac.ResultActivity;
import com.calratix.ac.ResultDetailActivity;
import com.calratix.ac.WordTestActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 테스트 결과 목록, 첫 응시만 보기, 결과 상세와 오답 테스트. */
public class ResultTest extends AppTestBase {
	@Test
	public void listShowsAttemptsNewestFirstPagesAndFiltersFirstAttempts() throws Exception {
		signIn("102");
		// Three identical attempts at test 1, step 2, each with one of two right.
		for (int i = 0; i < 3; i++) registerAttempt("102", "1", "2", "1001!1002", "apple@!@-", "Y@!@N");
		registerAttempt("102", "3", "3", "3005!3006", "apple@!@book", "Y@!@Y");
		registerAttempt("102", "2", "1", "2001", "ni hao", "Y");
		registerAttempt("102", "2", "1", "2001", "ni", "N");

		ResultActivity results = Robolectric.buildActivity(ResultActivity.class).setup().get();
		// Six attempts are registered, and only the first page of five loads.
		ListView list = listOf(results, 5);
		assertEquals("중국어 단어 1", cell(list, 0, R.id.list_name));
		assertEquals("병음 테스트", cell(list, 0, R.id.test_type));
		// The newest attempt ("ni", N) scores 0 and the one before it ("ni hao", Y) scores 100.
		// Only the 100 is red.
		assertEquals("0점", cell(list, 0, R.id.mark));
		assertEquals("100점", cell(list, 1, R.id.mark));
		assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mark)).getCurrentTextColor() != Color.RED);
		assertEquals(Color.RED, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.mark)).getCurrentTextColor());
		// Row 1's red view is reused for row 0, so this checks that the color is reset.
		View recycled = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertTrue(((TextView) recycled.findViewById(R.id.mark)).getCurrentTextColor() != Color.RED);

		scrollToEnd(list);
		listOf(results, 6);
		long requests = loadings();
		scrollToEnd(list);
		assertEquals(requests, loadings());

		((CheckBox) results.findViewById(R.id.checkBox)).setChecked(true);
		// First attempts only: one each for tests 1, 3 and 2, so three rows.
		ListView firstOnly = listOf(results, 3);
		assertEquals("영어 단어 1", cell(firstOnly, 2, R.id.list_name));
	}

	@Test
	public void detailShowsTheAttemptAndRetestsOnlyTheWrongWords() throws Exception {
		signIn("102");
		// Four words, two right (apple and school bus).
		registerAttempt("102", "1", "2", "1001!1002!1003!1004", "apple@!@-@!@school bus@!@wat", "Y@!@N@!@Y@!@N");
		ResultActivity results = Robolectric.buildActivity(ResultActivity.class).setup().get();
		listOf(results, 1).performItemClick(null, 0, 0);
		ResultDetailActivity detail = follow(results, ResultDetailActivity.class);
		ListView rows = listOf(detail, 4);
		assertEquals("테스트명 :영어 단어 1", text(detail, R.id.test_name_textview));
		assertEquals("테스트유형 :단어 테스트", text(detail, R.id.test_type_textview));
		assertEquals("맞은개수/전체문제수 :2/4", text(detail, R.id.question_count_textview));
		assertEquals("book", cell(rows, 1, R.id.correct_answer));
		assertEquals("책", cell(rows, 1, R.id.question_txt));
		assertEquals("-", cell(rows, 1, R.id.user_answer));
		assertEquals("X", cell(rows, 1, R.id.answer_yn));
		assertEquals("O", cell(rows, 0, R.id.answer_yn));
		assertEquals("1/1", cell(rows, 1, R.id.answer_count));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.wrong_word_test_btn).getVisibility());

		detail.findViewById(R.id.wrong_word_test_btn).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		CheckTestActivity check = follow(detail, CheckTestActivity.class);
		// The retest covers only wrong words, so "N" here, and it opens the same step, 2.
		assertEquals("N", check.getIntent().getStringExtra("allQuestionsYn"));
		assertEquals("2", check.getIntent().getStringExtra("seq"));
		WordTestActivity retest = follow(check, WordTestActivity.class);
		// Two wrong words make up the retest, starting with book ("책").
		assertEquals("2", text(retest, R.id.total_count));
		assertEquals("책", text(retest, R.id.meanings));

		detail.findViewById(R.id.close_btn).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void detailListWithoutResultInfoStillShowsItsRows() throws Exception {
		signIn("102");
		// Built without intent extras; the reply is fed straight to onTaskComplete without
		// resultInfo, and the rows must still show.
		ResultDetailActivity detail = Robolectric.buildActivity(ResultDetailActivity.class).setup().get();
		Map<String, String> row = new HashMap<String, String>();
		row.put("question", "book");
		row.put("translationText", "책");
		row.put("userAnswer", "-");
		row.put("answerYn", "N");
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("resultDetailList", new ArrayList<Map>(List.of(row)));
		detail.onTaskComplete(answer);
		assertEquals("book", cell(listOf(detail, 1), 0, R.id.correct_answer));
	}
}
