/*
 * Tests the questionnaire menu's three ways in: the open list, the finished list reached from the
 * action bar, and a search typed into the bar. setUp opens the menu through
 * ExamScreens.questionnaireMenu() before each test. Rows are found by title, and the expected
 * strings give a row's texts in order, each followed by "|". Tapping an attended questionnaire is
 * refused with the same toast in the open list and in the search results.
 */
package com.brinovo.smartgate.ui;

import static com.brinovo.smartgate.ui.ExamScreens.row;
import static com.brinovo.smartgate.ui.ExamScreens.text;
import static com.brinovo.smartgate.ui.ExamScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.activity.QuestionnaireDoingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

	private NavigationDrawerActivity main;

	@Before
	public void setUp() {
		main = ExamScreens.questionnaireMenu();
	}

	/**
	 * The finished and search controls sit in the action bar's custom view, not in the activity's
	 * content.
	 */
	private View bar(int id) {
		return main.getActionBar().getCustomView().findViewById(id);
	}

	@Test
	public void openListStartsAQuestionnaireAndRefusesOneAlreadyAttended() {
		ListView list = ExamScreens.list(main, R.id.content_frame);
		// The open list holds four questionnaires, including one already attended.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("教学满意度调查|截止时间：2030-06-30|参加调查|", texts(row(list, "教学满意度调查")));

		row(list, "食堂满意度调查").findViewById(R.id.rl_right).performClick();
		assertEquals("你已经参加过了", ShadowToast.getTextOfLatestToast());
		// A refused row starts no activity.
		assertNull(TestApp.started());

		row(list, "教学满意度调查").findViewById(R.id.rl_right).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The doing screen is started for a result with request code 98 and receives the
		// questionnaire as a parcelable extra named examAndQuestionnaire.
		assertEquals(98, started.requestCode);
		assertEquals(QuestionnaireDoingActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("qn-teach", ((ExamAndQuestionnaire) started.intent.getParcelableExtra("examAndQuestionnaire")).getQuesnaireUid());
	}

	@Test
	public void finishedListOpensTheAnswersTheServerKept() {
		bar(R.id.iv_commontitle_finished).performClick();
		// The finished list opens in its own activity, with its list under new_best.
		ListView list = ExamScreens.list((FragmentActivity) TestApp.next(), R.id.new_best);
		View canteen = row(list, "食堂满意度调查");
		assertEquals("食堂满意度调查|截止时间：2030-03-31|已结束|查看结果|", texts(canteen));

		canteen.findViewById(R.id.rl_right).performClick();
		Activity result = TestApp.next();
		// The result page fills its fields later, so the test waits for the submit time before
		// reading.
		TestApp.waitFor(() -> text(result, R.id.tv_result_time).length() > 0);
		assertEquals("食堂满意度调查", text(result, R.id.tv_result_title));
		assertEquals("提交时间：2024-05-20 12:30:00", text(result, R.id.tv_result_time));
		// The answers block lists the section, then each question and the answer given; a score
		// answer carries its unit.
		assertEquals("一、食堂评价|1、您对食堂饭菜满意吗？|你的回答：一般|2、请为食堂卫生打分|你的回答：85分|"
				+ "3、您对食堂的建议|你的回答：希望增加面食窗口|", texts(result.findViewById(R.id.ll_result)));
	}

	@Test
	public void searchFromTheQuestionnaireMenuListsTheMatchingOnes() {
		bar(R.id.iv_find_search).performClick();
		TextView keys = (TextView) bar(R.id.tv_search_keys);
		keys.setText("满意度");
		// Sending the search action to the field starts the search as the keyboard's search key
		// would.
		keys.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = ExamScreens.list((FragmentActivity) TestApp.next(), R.id.new_best);
		assertEquals(3, list.getAdapter().getCount());
		// Three titles contain the keyword; the library survey does not, so it is absent from the
		// results.
		assertEquals(-1, ExamScreens.position(list, "图书馆服务调查"));
		row(list, "食堂满意度调查").findViewById(R.id.rl_right).performClick();
		assertEquals("你已经参加过了", ShadowToast.getTextOfLatestToast());
	}
}
