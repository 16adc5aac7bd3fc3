/*
 * Checks four framework pieces under Robolectric: the worker activity's background and UI message
 * queues, parceling a VUser with nested menus, the AirEncode/AirDecode round trip, and the DAO's
 * insert, find and delete cycle. The tests share no state, and each builds what it needs. Only the
 * threading test relies on TestApp.waitFor, which idles the main looper between polls.
 */
package com.brinovo.smartgate.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.brinovo.smartgate.dao.CourseRecordBeanDaoImpl;
import com.brinovo.smartgate.entity.AppInfoMessage;
import com.brinovo.smartgate.entity.CourseRecordBean;
import com.brinovo.smartgate.entity.MenuMessage;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.utils.STextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

	/**
	 * Records the thread each handler ran on; start() begins a chain of one background message
	 * that answers with one UI message.
	 */
	public static class WorkerActivity extends BaseWorkerFragmentActivity {
		/**
		 * Written by the handlers and read by the test; uiThread stays null until the UI message
		 * is handled, which tells the test that both handlers have run.
		 */
		Thread backgroundThread, uiThread;

		void start() {
			sendEmptyBackgroundMessage(1);
		}

		@Override
		protected void handleBackgroundMessage(Message msg) {
			backgroundThread = Thread.currentThread();
			// Answers with what + 1, so message 1 from start() comes back as UI message 2.
			sendEmptyUiMessage(msg.what + 1);
		}

		@Override
		protected void handleUiMessage(Message msg) {
			uiThread = Thread.currentThread();
		}
	}

	@Test
	public void backgroundMessagesRunOffTheMainThreadAndAnswerOnIt() {
		WorkerActivity activity = Robolectric.buildActivity(WorkerActivity.class).setup().get();
		activity.start();
		// waitFor idles the main looper between polls, which lets the queued UI message reach
		// handleUiMessage.
		TestApp.waitFor(() -> activity.uiThread != null);
		assertNotSame(Looper.getMainLooper().getThread(), activity.backgroundThread);
		assertSame(Looper.getMainLooper().getThread(), activity.uiThread);
	}

	@Test
	public void userSurvivesParcelWithMenus() {
		VUser user = new VUser();
		user.setUid("u1");
		user.setServiceUrl("http://127.0.0.1");
		user.setPositionType(3);
		user.setSucess(true);
		AppInfoMessage app = new AppInfoMessage();
		app.setMenuChildtName("课程中心");
		app.setMenuFlag("3");
		MenuMessage menu = new MenuMessage();
		menu.setMenuName("学习");
		menu.setAppInfo(Collections.singletonList(app));
		Map<Integer, MenuMessage> menus = new HashMap<Integer, MenuMessage>();
		menus.put(0, menu);
		user.setAPPInfo(menus);

		Parcel parcel = Parcel.obtain();
		user.writeToParcel(parcel, 0);
		// Writing leaves the position at the end of the data, so it must be rewound to 0 before
		// CREATOR reads it back.
		parcel.setDataPosition(0);
		VUser copy = VUser.CREATOR.createFromParcel(parcel);

		assertEquals("u1", copy.getUid());
		assertEquals("http://127.0.0.1", copy.getServiceUrl());
		assertEquals(3, copy.getPositionType());
		assertTrue(copy.isSucess());
		// Reads through map key 0 and then the first AppInfoMessage of its list, so the nested map
		// and list must both survive the parcel.
		assertEquals("课程中心", copy.getAPPInfo().get(0).getAppInfo().get(0).getMenuChildtName());
		assertEquals("3", copy.getAPPInfo().get(0).getAppInfo().get(0).getMenuFlag());
	}

	@Test
	public void airDecodeInvertsAirEncode() {
		// Mixes CJK characters, a space and the characters + / = so the round trip covers
		// multi-byte text and symbols.
		String password = "密码 Pass+/=1";
		String encoded = STextUtils.AirEncode(password);
		// Rules out an encoder that returns its input unchanged, which would pass the round trip
		// trivially.
		assertNotEquals(password, encoded);
		assertEquals(password, STextUtils.AirDecode(encoded));
	}

	@Test
	public void daoSupportInsertsFindsAndDeletesRows() {
		CourseRecordBeanDaoImpl dao = new CourseRecordBeanDaoImpl(RuntimeEnvironment.getApplication());
		CourseRecordBean record = new CourseRecordBean();
		record.setUser_uid("u1");
		record.setLessonUid("lesson1");
		record.setCoursePosition("00:01:30");
		dao.insert(record);

		String where = "user_uid = ? AND lesson_uid = ?";
		String[] args = { "u1", "lesson1" };
		// The same where clause and arguments select the row for reading, deleting and the final
		// check; the position must read back exactly as it was inserted.
		assertEquals("00:01:30", dao.findByCondition(null, where, args).get(0).getCoursePosition());
		// Expects exactly one deleted row, the record inserted above.
		assertEquals(1, dao.deleteByCondition(where, args));
		assertTrue(dao.findByCondition(null, where, args).isEmpty());
	}
}
