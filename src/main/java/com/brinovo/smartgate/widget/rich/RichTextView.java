/*
 * A TextView that shows String text with face codes drawn as images sized by the view's text size.
 * Before the codes are swapped for img markup, the text is escaped with STextUtils.escapeHtml.
 * Empty text, non-String text and text set in the layout editor go to TextView unchanged.
 */
package com.brinovo.smartgate.widget.rich;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brinovo.smartgate.utils.STextUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 富文本TextView(显示)
 * 
 */
public class RichTextView extends TextView {
	private RichImageGetter imageGetter;
	private FaceData[] faceDatas;

	public RichTextView(Context context) {
		this(context, null);
	}

	public RichTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The two shorter constructors both chain here, so init always runs once after TextView has
	 * applied the attributes.
	 */
	public RichTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (!isInEditMode()) {
			// getTextSize is read after super has applied attrs, so the getter gets the configured
			// size.
			this.imageGetter = new RichImageGetter(context, getTextSize());
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (TextUtils.isEmpty(text)) {
			super.setText(text, type);
		} else {
			super.setText(isInEditMode() ? text : handleText(text), type);
		}
	}

	@Deprecated
	public void append(CharSequence text, int start, int end) {
		super.append(isInEditMode() ? text : handleText(text), start, end);
	}

	private CharSequence handleText(CharSequence text) {
		if (!(text instanceof String)) {
			return text;
		}

		if (faceDatas == null) {
			return text;
		}

		// Escaping happens before the swaps, so the img tags added by the replacements are not
		// themselves escaped.
		text = STextUtils.escapeHtml(text);
		// <img src="drawable/1.png">
		String string = (String) text;
		for (FaceData faceData : faceDatas) {
			string = StringUtils.replaceEach(string, faceData.original, faceData.replacement);
		}
		text = Html.fromHtml(string, imageGetter, null);
		return text;
	}
}
