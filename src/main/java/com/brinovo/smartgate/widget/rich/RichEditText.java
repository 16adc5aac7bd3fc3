/*
 * An EditText that turns face codes in String input into inline images and can turn them back into
 * codes. handleText swaps each FaceData's original strings for its replacement HTML, then parses
 * the result with RichImageGetter supplying the images. getOriginalText runs the reverse: it
 * renders the content as HTML, swaps the replacements back and strips the markup. No faces are
 * converted while faceDatas is null.
 */
package com.brinovo.smartgate.widget.rich;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import org.apache.commons.lang.StringUtils;

/**
 * Rich text EditText
 * 
 */
public class RichEditText extends EditText {

	private static final String TAG = RichEditText.class.getSimpleName();
	private static final boolean DEBUG = false;
	private Context context;
	private RichImageGetter imageGetter;
	private FaceData[] faceDatas;

	public RichEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRichEditText(context);
	}

	public RichEditText(Context context) {
		super(context);
		initRichEditText(context);
	}

	/**
	 * In the layout editor no image getter is created, so imageGetter stays null there.
	 */
	private void initRichEditText(Context _context) {
		if (!isInEditMode()) {
			this.context = _context;
			this.imageGetter = new RichImageGetter(context);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(handleText(text), type);
	}

	/**
	 * Appends text to the current value, converting face codes to images.
	 * 
	 * Not recommended for use.
	 * 
	 * @see #appendOriginalText(CharSequence)
	 */
	public void append(CharSequence text, int start, int end) {
		// The start and end arguments are ignored; the whole converted sequence is appended.
		CharSequence sequence = handleText(text);
		super.append(sequence, 0, sequence.length());
	}

	/**
	 * Appends text to the current value as it is.
	 * 
	 * @param text
	 */
	public void appendOriginalText(CharSequence text) {
		super.append(text, 0, text.length());
	}

	private CharSequence handleText(CharSequence text) {
		// Only a plain String is converted, so an already styled Spanned, or empty text, passes
		// through unchanged.
		if (TextUtils.isEmpty(text) || !(text instanceof String) || faceDatas == null) {
			return text;
		}

		// <img src="drawable/1.png">
		String string = (String) text;
		for (FaceData faceData : faceDatas) {
			// replaceEach swaps every entry of original for the entry at the same index in
			// replacement, as in the img tag above.
			string = StringUtils.replaceEach(string, faceData.original, faceData.replacement);
		}
		text = Html.fromHtml(string, imageGetter, null);
		return text;
	}

	/**
	 * Returns the original text.
	 * 
	 * img => original value.
	 * 
	 * @return
	 */
	public String getOriginalText() {
		CharSequence text = getText();
		// The styled content, images included, is rendered back to HTML so the replacement strings
		// can be found again.
		String html = Html.toHtml(getText());
		if (faceDatas != null) {
			for (FaceData faceData : faceDatas) {
				html = StringUtils.replaceEach(html, faceData.replacement, faceData.original);
			}
		}
		// Parsing without an image getter and calling toString strips the leftover markup; trim
		// removes surrounding whitespace such as paragraph line breaks.
		text = html = Html.fromHtml(html).toString().trim();
		return (String) text;
	}
}
