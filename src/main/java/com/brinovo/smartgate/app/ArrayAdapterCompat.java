/*
 * An ArrayAdapter preset to the platform's single-line text item layout, built from a context
 * alone.
 */
package com.brinovo.smartgate.app;

import android.content.Context;
import android.widget.ArrayAdapter;

public class ArrayAdapterCompat<T> extends ArrayAdapter<T> {

	public ArrayAdapterCompat(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}
}
