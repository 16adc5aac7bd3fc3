/*
 * Tests the download connector against a file the stub server serves. The reported content length
 * must equal the number of bytes a whole GET returns. A GET from offset 10 and a GET of bytes 10
 * to 19 must answer with the matching slices of the whole file, the first with status 206.
 */
package com.zaltatro.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brinovo.smartgate.framework.TestApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectorTest {

	private static final String URL = "http://127.0.0.1/upload/home/bg0.png";

	private static byte[] read(KGHttpResponse response) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = response.getInputStream();
		byte[] buffer = new byte[256];
		// Reading stops when read returns 0 or -1, so a read that returns 0 ends the copy early.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void lengthWholeAndRangedGetsOfAServerFile() throws Exception {
		TestApp.setUp();
		IHttpConnector connector = DefaultHttpConnectorFactory.create(false);
		long length = connector.getContentLength(URL);
		byte[] whole = read(connector.getHttpResponse(URL));
		assertEquals(length, whole.length);

		KGHttpResponse tail = connector.getHttpResponse(URL, 10);
		assertEquals(206, tail.getResponseCode());
		assertArrayEquals(Arrays.copyOfRange(whole, 10, whole.length), read(tail));
		// The range end is inclusive: bytes 10 to 19 are ten bytes, the same as copyOfRange(whole,
		// 10, 20).
		assertArrayEquals(Arrays.copyOfRange(whole, 10, 20), read(connector.getHttpResponse(URL, 10, 19)));
		connector.close();
	}
}
