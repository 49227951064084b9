package com.calratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calratix.ac.CheckTestActivity;
import com.calratix.model.CommonConstants;
import com.calratix.model.RequestTypeEnum;
import com.calratix.util.HttpConnection;
import com.calratix.util.SmartLearningPreference;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.AcademyApiServer;

/**
 * 테스트마다 학원 API 서버 대역을 시드 데이터로 새로 띄우고, 앱의 화면을 Robolectric으로 움직이는 도우미.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Replaced in every startServer, so each test talks to a server freshly loaded from the seed
	 * file.
	 */
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// The port comes from the api.port system property. The seed path is relative, so it
		// resolves against the working directory the tests run from.
		server = AcademyApiServer.start(Integer.getInteger("api.port"), Path.of("stubs/academy-seed.txt"));
		// 앞 테스트의 SharedPreferences를 붙잡고 있는 싱글턴을 비운다.
		Field prefs = SmartLearningPreference.class.getDeclaredField("mSharedPreferences");
		prefs.setAccessible(true);
		prefs.set(SmartLearningPreference.getInstance(), null);
	}

	@After
	public void stopServer() {
		// A delay of 0 stops at once, without waiting for exchanges still in progress.
		server.stop(0);
	}

	/** 서버가 내려가 다음 요청부터 실패하게 한다. */
	protected void serverDown() {
		server.stop(0);
	}

	/** 로그인이 남기는 값(usrSq, acdSq)을 넣는다. */
	protected static void signIn(String usrSq) {
		SmartLearningPreference preference = SmartLearningPreference.getInstance();
		preference.initSharedPreference(RuntimeEnvironment.getApplication());
		preference.setUsrSq(usrSq);
		preference.setAcdSq("1");
	}

	/** 메인 루퍼를 돌리며 서버 응답 등 조건이 설 때까지 기다린다. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time because the HTTP reply comes from another thread, not
		// from the paused main looper.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs main-thread work posted so far, such as the callback that delivers a server
			// reply; without it the condition could never become true.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			// The condition is checked once more after the deadline before this fails.
			assertTrue("기다리던 상태가 오지 않았습니다", System.currentTimeMillis() < end);
			// Gives the background request thread time to move on before the next check.
			Thread.sleep(20);
		}
	}

	/** 1초 타이머를 seconds번 돌린다. */
	protected static void tick(int seconds) {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** from이 마지막으로 띄운 화면이 expected인지 보고, 그 intent로 띄운다. */
	protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) throws InterruptedException {
		// The next screen may only be started after a server reply, so this waits instead of
		// reading at once.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent, so a later start from the same activity sees
		// only a newer one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
		return start(from, expected).get();
	}

	/** 앱의 HttpConnection으로 대역에 요청하고 답을 기다린다 (학생이 다른 화면에서 한 일을 미리 해 둘 때). */
	protected static Map request(RequestTypeEnum page, Map<String, String> params) throws InterruptedException {
		// A one-element array lets the callback lambda store the reply.
		Map[] answer = new Map[1];
		new HttpConnection().sendData(result -> answer[0] = result, CommonConstants.getApiUrl(page), params);
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** 대역에 등록된 학생 usrSq의 가장 최근 시험 결과 (결과 목록의 첫 줄). */
	protected static Map<String, String> latestResult(String usrSq) throws InterruptedException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("usrSq", usrSq);
		// Unchecked casts; throws IndexOutOfBoundsException if the student has no results.
		return (Map<String, String>) ((List) request(RequestTypeEnum.RESULT_LIST, params).get("testList")).get(0);
	}

	/** 학생 usrSq가 테스트 testSq의 단계 seq를 풀어 결과를 등록한 것으로 해 둔다. */
	protected static void registerAttempt(String usrSq, String testSq, String seq, String qtSq, String answer, String result) throws InterruptedException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("usrSq", usrSq);
		params.put("testSq", testSq);
		params.put("seq", seq);
		params.put("qtSq", qtSq);
		params.put("answer", answer);
		params.put("result", result);
		// Any reply other than "S" fails the calling test here, before its screen opens.
		assertEquals("S", request(RequestTypeEnum.REGISTER_TEST, params).get("result"));
	}

	/** 목록에서 누른 것처럼 CheckTestActivity로 단계를 열고, 그것이 띄운 단계 화면을 돌려준다. */
	protected static <T extends Activity> ActivityController<T> openStep(String testSq, String txbSq, String seq, Class<T> screen) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckTestActivity.class);
		intent.putExtra("testSq", testSq);
		intent.putExtra("txbSq", txbSq);
		intent.putExtra("seq", seq);
		// Returns the step screen that CheckTestActivity starts, not CheckTestActivity itself.
		return start(Robolectric.buildActivity(CheckTestActivity.class, intent).setup().get(), screen);
	}

	/** 폰의 TTS 엔진 대신, 마지막으로 만든 TextToSpeech에 준비가 끝났다고 알린다. */
	protected static void ttsReady() {
		// Only the most recently created TextToSpeech is notified, and only with SUCCESS.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	/** 단어 입력칸에 words를 넣고 칸마다 키패드의 다음을 누른다. */
	protected static void answer(Activity activity, String... words) {
		// Five boxes at most; passing more than five words throws ArrayIndexOutOfBoundsException.
		int[] boxes = {R.id.test_word1, R.id.test_word2, R.id.test_word3, R.id.test_word4, R.id.test_word5};
		for (int i = 0; i < words.length; i++) {
			((EditText) activity.findViewById(boxes[i])).setText(words[i]);
		}
		// Every box is filled before any NEXT action, so the action on the first box already sees
		// all the words.
		for (int i = 0; i < words.length; i++) {
			((EditText) activity.findViewById(boxes[i])).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		}
	}

	/** 알림창의 버튼을 누른다. */
	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs the work the click handler posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 화면의 목록(mytest_listview)에 count줄이 찰 때까지 기다린다. */
	protected static ListView listOf(Activity activity, int count) throws InterruptedException {
		ListView list = activity.findViewById(R.id.mytest_listview);
		// The count must match exactly; a list that grows past count never satisfies the wait, and
		// the wait times out.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** 목록 position줄의 id 칸 글자. */
	protected static String cell(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** 목록을 끝까지 내리고 손을 뗀다. */
	protected static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		int count = list.getAdapter().getCount();
		// firstVisible 0 with visible equal to total reports the last row as on screen.
		listener.onScroll(list, 0, count, count);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 로딩 창이 몇 번 떴는지 (요청을 보낸 횟수). */
	protected static long loadings() {
		// Counts every ProgressDialog shown since the test began, so compare a value taken before
		// with one taken after.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
	}

	/** 로딩이 아닌 알림창이 뜰 때까지 기다려 돌려준다. */
	protected static AlertDialog dialog() throws InterruptedException {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// ProgressDialog is a subclass of AlertDialog, so it has to be excluded by name.
			return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
