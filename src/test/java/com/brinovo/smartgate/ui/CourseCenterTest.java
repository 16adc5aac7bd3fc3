/*
 * Exercises the course center reached through CourseScreens.menu(2): paging, the folder tree with
 * its breadcrumb grid, the search box, and the elect button on each row. Expected rows are strings
 * with '|' after each text shown in the row. setUp waits for the ten rows of the first page, and
 * every test starts from that state.
 */
package com.brinovo.smartgate.ui;

import static com.brinovo.smartgate.ui.CourseScreens.assertRows;
import static com.brinovo.smartgate.ui.CourseScreens.footer;
import static com.brinovo.smartgate.ui.CourseScreens.list;
import static com.brinovo.smartgate.ui.CourseScreens.position;
import static com.brinovo.smartgate.ui.CourseScreens.row;
import static com.brinovo.smartgate.ui.CourseScreens.rows;
import static com.brinovo.smartgate.ui.CourseScreens.tap;
import static com.brinovo.smartgate.ui.CourseScreens.text;
import static com.brinovo.smartgate.ui.CourseScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.CourseCenterActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The course center: pages, folders with the breadcrumb, search, electing. */
@RunWith(RobolectricTestRunner.class)
public class CourseCenterTest {

	private NavigationDrawerActivity main;
	private ListView courses;

	@Before
	public void setUp() {
		main = CourseScreens.menu(2);
		courses = list(main, R.id.pblv_course);
		// Tests index into this first page (rows 4, 6 and 7), so the page must be complete before
		// any test runs.
		TestApp.waitFor(() -> rows(courses).size() == 10);
	}

	private List<String> breadcrumb() {
		GridView navi = (GridView) main.findViewById(R.id.gv_course_navi);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < navi.getAdapter().getCount(); i++) {
			names.add(ExamScreens.texts(navi.getAdapter().getView(i, null, navi)));
		}
		return names;
	}

	@Test
	public void pagesAndFoldersNarrowTheListAndTheBreadcrumbFollows() {
		assertEquals("安全生产基础|3分|90分钟|2030-12-31|已选|", rows(courses).get(0));
		assertEquals("消防安全知识|2分|60分钟|无限制|已选|", rows(courses).get(1));
		// The last view of the list is the footer; clicking it loads the second page, which brings
		// the total to 12, after which the footer text reports that everything is loaded.
		view(courses, courses.getCount() - 1).performClick();
		TestApp.waitFor(() -> rows(courses).size() == 12);
		assertEquals("已经加载完全|", footer(courses));

		main.findViewById(R.id.ll_all_course).performClick();
		ListView folders = list(main, R.id.pblv_folder);
		// Folder counts add up: 4 + 8 = 12 at the top, and 2 + 2 = 4 inside the first folder.
		assertRows(folders, "全部|(12)|", "职业技能|(4)|", "通用素质|(8)|");
		tap(folders, "职业技能");
		assertRows(folders, "全部|(4)|", "安全生产|(2)|", "办公软件|(2)|");
		tap(folders, "办公软件");
		assertRows(courses, "Excel数据处理|4分|120分钟|2030-06-30|选课|", "Word排版技巧|2分|60分钟|无限制|已选|");
		// Choosing a leaf folder hides the folder panel and leaves a three-level breadcrumb.
		assertEquals(View.GONE, main.findViewById(R.id.ll_folder).getVisibility());
		assertEquals("[全部分类|, 职业技能|, 办公软件|]", breadcrumb().toString());

		// back up to 职业技能 and take its first entry, "全部": the breadcrumb keeps 职业技能 and the list is all of it
		((GridView) main.findViewById(R.id.gv_course_navi)).performItemClick(null, 1, 1);
		// Breadcrumb item 1 is the middle folder; going back to it shows that folder's sub-folders
		// again.
		assertRows(folders, "全部|(4)|", "安全生产|(2)|", "办公软件|(2)|");
		tap(folders, "全部");
		TestApp.waitFor(() -> rows(courses).size() == 4);
		assertEquals("[全部分类|, 职业技能|]", breadcrumb().toString());
		assertEquals("安全生产基础|3分|90分钟|2030-12-31|已选|", rows(courses).get(0));
	}

	@Test
	public void theSearchBoxFiltersTheCenterAndAKeywordWithoutCoursesEmptiesIt() {
		CourseScreens.search(main, "安全");
		assertRows(courses, "安全生产基础|3分|90分钟|2030-12-31|已选|", "消防安全知识|2分|60分钟|无限制|已选|");

		CourseScreens.search(main, "量子力学");
		assertRows(courses);
		assertEquals("没有课程数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void electingRecordsTheCourseAndTheRowShowsItsNewStatus() throws Exception {
		// The course in row 7 can be elected directly; electing it changes the row's button label
		// and adds an elected record to the store.
		row(courses, "团队协作").findViewById(R.id.btn_ok).performClick();
		TestApp.waitFor(() -> "选课成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("团队协作|1分|30分钟|无限制|已选|", rows(courses).get(7));
		assertEquals("已选修", CourseScreens.userLesson("L-008").getString("status"));

		row(courses, "时间管理").findViewById(R.id.btn_ok).performClick();
		// The course in row 6 needs approval, so the same button leaves it pending instead of
		// elected.
		TestApp.waitFor(() -> "选课申请已提交，等待审批".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("时间管理|1分|30分钟|无限制|审批中|", rows(courses).get(6));
	}

	@Test
	public void theGreyButtonOfARowRecycledFromAnElectableOneElectsNothing() {
		// row() returns the view built for an electable course; passing it as convertView makes
		// the adapter reuse it for a course that is already elected.
		View recycled = row(courses, "团队协作");
		View elected = courses.getAdapter().getView(position(courses, "安全生产基础"), recycled, courses);
		assertEquals("已选", text(elected, R.id.btn_ok));
		// View.performClick returns false when no click listener is attached, so the reused button
		// must no longer carry the listener it had as an elect button.
		assertFalse(elected.findViewById(R.id.btn_ok).performClick());
	}

	@Test
	public void aCourseThatCannotBeElectedIsRefusedAndAPaidOneOnlyShowsTheDialog() throws Exception {
		// The course in row 4 refuses election: the row keeps its elect label and the store gets
		// no record.
		row(courses, "商务沟通").findViewById(R.id.btn_ok).performClick();
		TestApp.waitFor(() -> "该课程不允许选修".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("商务沟通|2分|60分钟|无限制|选课|", rows(courses).get(4));
		assertNull(CourseScreens.userLesson("L-005"));

		row(courses, "Excel数据处理").findViewById(R.id.btn_ok).performClick();
		// A paid course only raises a dialog, and the store gets no record for it either.
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("该课程不是免费课程，请登录web端进行付费",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		assertNull(CourseScreens.userLesson("L-003"));
	}

	@Test
	public void theSearchIconOpensTheCourseSearchScreen() {
		// The search icon in the title bar starts a second CourseCenterActivity; next() builds it
		// so that its own list can be read.
		CourseScreens.bar(main, R.id.iv_find_search).performClick();
		Activity search = TestApp.next();
		assertEquals(CourseCenterActivity.class, search.getClass());
		ListView found = list(search, R.id.pblv_center);
		TestApp.waitFor(() -> rows(found).size() == 10);
		assertEquals("搜索结果", ((TextView) CourseScreens.bar(search, R.id.tv_commontitle_leftbacktitle)).getText().toString());

		// Clicked before search(), which then types into the search screen's own box.
		CourseScreens.bar(search, R.id.iv_commontitle_right).performClick();
		CourseScreens.search(search, "礼仪");
		assertRows(found, "商务礼仪|1分|30分钟|无限制|选课|");
	}
}
