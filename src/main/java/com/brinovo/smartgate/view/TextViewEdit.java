/*
 * An EditText that turns short codes starting with "/:" into inline images as text is appended.
 * appendText splits text at each code the pattern matches, appends the plain parts through append,
 * and hands each code to appendExpression. That method looks up a drawable through the parallel
 * arrays in ExpressionKeyBoard and falls back to plain text when none is found.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewEdit extends EditText {
	/**
	 * Alternatives separated by "|", with regex metacharacters such as ")" "(" "$" "?" "*" "|"
	 * escaped so that each code matches literally.
	 */
	private static String reg = "/::\\)|/::D|/::P|/::L|/:,@P|/:bye"
			+ "|/:xx|/:wipe|/:pig|/:rose|/:D-\\(|/::'\\(|/:,@x"
			+ "|/:H-\\(|/::Q|/:P-\\(|/:shit|/:bome|/:pd|/:,@-D|/::B" + "|/::\\$|/:8-\\)|/::T|/::X|/::@|/::-\\||/::!"
			+ "|/:--b|/:heart|/:&\\(|/::d|/:,@o|/::\\(|/::O" + "|/:\\?|/::Z|/::\\*|/::j|/:love|/:,@!|/::~"
			+ "|/:X-\\)|/:,@f|/::\\||/:@\\(|/:hug|/:B-\\(|/:C-\\(";

	Context mContext = null;
	private Pattern p;
	private Matcher matcher;
	private int off = 0;

	public TextViewEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		p = Pattern.compile(reg);
	}

	public TextViewEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		p = Pattern.compile(reg);
	}

	public TextViewEdit(Context context) {
		super(context);
		mContext = context;
		p = Pattern.compile(reg);
	}

	public void append(String text) {
		SpannableString spannable = new SpannableString(text);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
		spannable.setSpan(colorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		super.append(text);
	}

	/**
	 * Works recursively, one code per call. For example, "hi/:rose!" appends "hi", then the code
	 * "/:rose", then recurses on "!", which has no match and is appended as plain text.
	 */
	public void appendText(String text) {
		if (p != null) {
			boolean flag = true;
			matcher = p.matcher(text);
			if (matcher.find()) {
				flag = false;
				String tem = matcher.group();
				// indexOf gives the match start, because find returns the leftmost match and any
				// earlier copy of the same code would itself have matched first.
				String str1 = text.substring(0, text.indexOf(tem));
				String str2 = text.substring(text.indexOf(tem) + tem.length());
				if (!"".equals(str1)) {
					append(str1);
				}
				appendExpression(tem);
				appendText(str2);
			}

			if (flag) {
				append(text);
			}
		}
	}

	public void appendExpression(String text) {
		int resId = findResIdByText(text);
		if (resId > 0) {
			SpannableString spannable = new SpannableString(text);
			Drawable drawable = getContext().getResources().getDrawable(resId);
			// An ImageSpan draws nothing unless its drawable has bounds, so they are set to the
			// image's natural size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			// The code's characters stay in the text and are only displayed as the image.
			spannable.setSpan(imgSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			super.append(spannable);
		} else {
			super.append(text);
		}
	}

	/**
	 * Returns 0 when the text is not listed or its index has no matching image entry, and
	 * appendExpression treats 0 as "append as plain text".
	 */
	private int findResIdByText(String text) {
		int pos = -1;
		for (int i = 0; i < ExpressionKeyBoard.expressionIexts.length; i++) {
			if (text.equals(ExpressionKeyBoard.expressionIexts[i])) {
				pos = i;
				break;
			}
		}
		if (pos == -1 || pos >= ExpressionKeyBoard.expressionImages.length) {
			return 0;
		}
		return ExpressionKeyBoard.expressionImages[pos];
	}

	@Override
	public boolean onTextContextMenuItem(int id) {// 粘贴的内容
		if (id == android.R.id.paste) {
			ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// Rewrites the clipboard with its own text before the default paste handling reads it.
			clip.setText(clip.getText());
		}
		return super.onTextContextMenuItem(id);
	}
}
