/*
 * Holds a shared UTF-8 Charset constant for byte and string conversions.
 */
package com.brinovo.smartgate;

import java.nio.charset.Charset;

public class VConstance {

	public static final Charset UTF_8 = Charset.forName("UTF-8");
}
