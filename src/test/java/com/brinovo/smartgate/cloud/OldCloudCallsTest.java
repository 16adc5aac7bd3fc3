/*
 * Drives the cloud notice task and UserModel's static login calls straight against the stub
 * server, and checks that each reply parses into the values the stub's data holds. A single test
 * starts the stub, then makes the calls in order with the Robolectric application context, with no
 * screen involved.
 */
package com.brinovo.smartgate.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.model.ComMode;
import com.brinovo.smartgate.model.UserModel;
import com.brinovo.smartgate.network.httptask.GetCloundNotifyNewsHttpTask;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.utils.STextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The cloud notices and UserModel's calls, which no screen makes, get the replies their parsers read. */
@RunWith(RobolectricTestRunner.class)
public class OldCloudCallsTest {

	@Test
	public void noticesAndUserModelCallsAreAnswered() throws Exception {
		// Started first so that the requests below have a server to answer them.
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// isOk only confirms that the request succeeded; the notices themselves are read back
		// through ComMode.
		assertTrue(new GetCloundNotifyNewsHttpTask().request(app).isOk());
		assertEquals("智慧云升级", ComMode.getCloudNotifyCount(app).get(0).getTitle());

		assertEquals("http://127.0.0.1", UserModel.loginServer(app, "10001").getServerURL());
		assertEquals("城南职业技术学校", UserModel.loginServerByDomain(app, "http://localhost").getCommany_name());
		// loginValidate returns the string "true" for the right password and null for a wrong one,
		// not a boolean.
		assertEquals("true", UserModel.loginValidate(app, "zhangsan", STextUtils.AirEncode("123456"), "http://127.0.0.1", "10001"));
		assertNull(UserModel.loginValidate(app, "zhangsan", STextUtils.AirEncode("654321"), "http://127.0.0.1", "10001"));
		// ShadowLog holds every log line written so far, so this checks that none of the calls
		// above logged a password= parameter.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("password=")));

		VUser cloudUser = new VUser();
		cloudUser.setUserName("zhouba");
		cloudUser.setUser_pwd(STextUtils.AirEncode("wrong"));
		// upDateUserInfo returns the server's error text, here the wrong user name or password
		// refusal.
		assertEquals("用户名或密码错误", UserModel.upDateUserInfo(app, cloudUser, "zb"));
	}
}
