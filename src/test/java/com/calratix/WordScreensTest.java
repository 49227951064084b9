package com.calratix;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calratix.ac.CheckTestActivity;
import com.calratix.ac.ListenNPronounceWriteActivity;
import com.calratix.ac.ListenNWriteActivity;
import com.calratix.ac.ResultDetailActivity;
import com.calratix.ac.WordPronounceTestActivity;
import com.calratix.ac.WordTestActivity;
import com.calratix.ac.WriteTestActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** 단어를 입력하는 시험 화면들: 맞고 틀리고 시간이 다 되고, 끝에서 결과가 대역에 등록된다. */
public class WordScreensTest extends AppTestBase {
	static final String SAVE_FAILED = "결과 등록 중 오류가 발생하였습니다. 관리자에게 문의하세요.[0]";

	@Test
	public void wordTestChecksEachWordAndGoesToTheNextStep() throws Exception {
		signIn("101");
		WordTestActivity test = openStep("1", "1", "2", WordTestActivity.class).get();
		assertEquals("4", text(test, R.id.total_count));
		assertEquals("사과", text(test, R.id.meanings));
		assertEquals("a", ((EditText) test.findViewById(R.id.test_word1)).getHint().toString());

		answer(test, "Apple");
		assertEquals("책", text(test, R.id.meanings));
		assertEquals("2", text(test, R.id.question_count));

		answer(test, "");
		assertEquals(View.VISIBLE, test.findViewById(R.id.answer).getVisibility());
		assertEquals("book", text(test, R.id.answer));
		tick(2);
		assertEquals("책", text(test, R.id.meanings));
		tick(1);
		assertEquals("학교 버스", text(test, R.id.meanings));
		assertEquals(View.VISIBLE, test.findViewById(R.id.test_word2).getVisibility());

		answer(test, "school", "bus");
		assertEquals("물", text(test, R.id.meanings));
		tick(20);
		assertEquals("0", text(test, R.id.timer));
		assertEquals("water", text(test, R.id.answer));
		tick(3);

		AlertDialog done = dialog();
		assertEquals("4문제 중 2문제를 맞혔습니다.", message(done));
		press(done, AlertDialog.BUTTON_POSITIVE);
		CheckTestActivity next = follow(test, CheckTestActivity.class);
		assertEquals("3", next.getIntent().getStringExtra("seq"));
	}

	@Test
	public void timerStopsWithTheScreen() throws Exception {
		signIn("101");
		ActivityController<WordTestActivity> screen = openStep("1", "1", "2", WordTestActivity.class);
		tick(1);
		String left = text(screen.get(), R.id.timer);
		screen.pause().stop().destroy();
		tick(2);
		assertEquals(left, text(screen.get(), R.id.timer));
	}

	@Test
	public void wordPronounceTestAsksThePinyin() throws Exception {
		signIn("101");
		WordPronounceTestActivity test = openStep("2", "2", "1", WordPronounceTestActivity.class).get();
		assertEquals("병음테스트", text(test, R.id.test_type_txt));
		assertEquals("你好", text(test, R.id.meanings));
		answer(test, "ni", "hao");
		assertEquals("谢谢", text(test, R.id.meanings));
		answer(test, "xie", "xia");
		assertEquals("xie xie", text(test, R.id.answer));
		tick(3);
		answer(test, "shu");
		assertEquals("3문제 중 2문제를 맞혔습니다.", message(dialog()));
	}

	@Test
	public void wordPronounceSkipAfterAWrongAnswerRegistersEachQuestionOnce() throws Exception {
		signIn("101");
		WordPronounceTestActivity test = openStep("2", "2", "1", WordPronounceTestActivity.class).get();
		answer(test, "ni", "ha");
		assertEquals("ni hao", text(test, R.id.answer));
		test.findViewById(R.id.other_test_btn).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		follow(test, CheckTestActivity.class);

		Map<String, String> row = latestResult("101");
		assertEquals("병음 테스트", row.get("testTpNm"));
		assertEquals("0점", row.get("mark"));
	}

	@Test
	public void wordPronounceAllRightButNotSavedSaysSo() throws Exception {
		signIn("101");
		WordPronounceTestActivity test = openStep("2", "2", "1", WordPronounceTestActivity.class).get();
		answer(test, "ni", "hao");
		answer(test, "xie", "xie");
		serverDown();
		answer(test, "shu");
		assertEquals(SAVE_FAILED, message(dialog()));
	}

	@Test
	public void listenAndWriteRegistersAndOpensTheResultOfThisAttempt() throws Exception {
		signIn("101");
		ListenNWriteActivity test = openStep("1", "1", "5", ListenNWriteActivity.class).get();
		answer(test, "apple");
		ttsReady();
		assertEquals("사과", text(test, R.id.meanings));
		answer(test, "apple");
		answer(test, "");
		tick(3);
		answer(test, "school", "bus");
		answer(test, "wat");
		tick(3);

		AlertDialog done = dialog();
		assertEquals("4문제 중 2문제를 맞혔습니다.", message(done));
		press(done, AlertDialog.BUTTON_NEGATIVE);
		ResultDetailActivity detail = follow(test, ResultDetailActivity.class);
		assertEquals("1", detail.getIntent().getStringExtra("repeatTimes"));
		waitFor(() -> text(detail, R.id.question_count_textview).endsWith("2/4"));
		assertEquals("테스트유형 :듣고 입력", text(detail, R.id.test_type_textview));
		ListView rows = detail.findViewById(R.id.mytest_listview);
		assertEquals("", cell(rows, 1, R.id.user_answer));
		assertEquals("X", cell(rows, 1, R.id.answer_yn));
		assertEquals("1/1", cell(rows, 1, R.id.answer_count));
	}

	@Test
	public void listenAndWriteAllRightButNotSavedSaysSo() throws Exception {
		signIn("101");
		ListenNWriteActivity test = openStep("1", "1", "5", ListenNWriteActivity.class).get();
		ttsReady();
		answer(test, "apple");
		answer(test, "book");
		answer(test, "school", "bus");
		serverDown();
		answer(test, "water");
		assertEquals(SAVE_FAILED, message(dialog()));
	}

	@Test
	public void listenAndPronounceWriteChecksThePinyin() throws Exception {
		signIn("101");
		ListenNPronounceWriteActivity test = openStep("2", "2", "2", ListenNPronounceWriteActivity.class).get();
		answer(test, "ni", "hao");
		ttsReady();
		assertEquals("你好", text(test, R.id.meanings));
		answer(test, "ni", "hao");
		answer(test, "xi", "xi");
		assertEquals("xie xie", text(test, R.id.answer));
		tick(3);
		answer(test, "shu");
		assertEquals("3문제 중 2문제를 맞혔습니다.", message(dialog()));
	}

	@Test
	public void writeTestFillsTheBlankAndRegisters() throws Exception {
		signIn("101");
		WriteTestActivity test = openStep("3", "3", "2", WriteTestActivity.class).get();
		assertEquals("I (***) a student.", text(test, R.id.meanings));
		answer(test, "am");
		assertEquals("She (***) to school.", text(test, R.id.meanings));
		answer(test, "go");
		assertEquals("goes", text(test, R.id.answer));
		tick(3);
		assertEquals("수고하셨습니다!!", message(dialog()));

		Map<String, String> row = latestResult("101");
		assertEquals("빈칸 쓰기", row.get("testTpNm"));
		assertEquals("50점", row.get("mark"));
	}

	@Test
	public void writeTestNotSavedSaysSo() throws Exception {
		signIn("101");
		WriteTestActivity test = openStep("3", "3", "2", WriteTestActivity.class).get();
		answer(test, "am");
		serverDown();
		answer(test, "go");
		tick(3);
		assertEquals(SAVE_FAILED, message(dialog()));
	}
}
