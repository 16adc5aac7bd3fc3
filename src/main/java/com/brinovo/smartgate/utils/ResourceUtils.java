/*
 * Reads the number written for a resource value, ignoring its unit.
 */
package com.brinovo.smartgate.utils;

import android.content.Context;
import android.util.TypedValue;

/**资源工具类*/
public class ResourceUtils {

	/**
	 * 读取dimen资源在xml中定义的数值(不做单位换算)
	 */
	public static int getXmlDef(Context context, int id) {
		TypedValue value = new TypedValue();
		context.getResources().getValue(id, value, true);
		// complexToFloat strips the unit, so 16dp yields 16 on any screen; fractions are
		// truncated.
		return (int) TypedValue.complexToFloat(value.data);
	}
}
