/*
 * Shows message text with emoticon tags drawn as images. appendText scans the text with a compiled
 * pattern of known tags, appends the plain text before each tag, renders the tag through
 * appendExpression, and recurses on the rest. appendExpression maps a tag to a drawable through
 * the ExpressionKeyBoard arrays, falling back to the raw tag text. Only the (Context,
 * AttributeSet) constructor is public, which is the one used when the view is inflated from a
 * layout.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageTextView extends TextView {
	Context mContext = null;
	private Pattern p;
	private Matcher matcher;

	/**
	 * Alternation of literal tag strings, with regex metacharacters such as parentheses, pipes and
	 * dollar signs escaped so they match literally.
	 */
	private static String reg = "/::\\)|/::D|/::P|/::L|/:,@P|/:bye|/:xx|/:wipe|/:pig|/:rose|/:D-\\(|/::'\\(|/:,@x|/:H-\\(|/::Q|/:P-\\(|/:shit|/:bome|/:pd|/:,@-D|/::B|/::\\$|/:8-\\)|/::T|/::X|/::@|/::-\\||/::!|/:--b|/:heart|/:&\\(|/::d|/:,@o|/::\\(|/::O|/:\\?|/::Z|/::\\*|/::j|/:love|/:,@!|/::~|/:X-\\)|/:,@f|/::\\||/:@\\(|/:hug|/:B-\\(|/:C-\\(";

	private boolean calculatedLines = false;

	private MessageTextView(Context context) {
		super(context);
		mContext = context;
		p = Pattern.compile(reg);
	}

	public MessageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		p = Pattern.compile(reg);
	}

	private MessageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		p = Pattern.compile(reg);
	}

	public void append(String str) {
		SpannableString sp = new SpannableString(str); // 将字符转为Spannable
		sp.setSpan(new ForegroundColorSpan(Color.BLUE), 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		super.append(str);
	}

	/**
	 * 添加文本，其中的表情标签显示为表情图片
	 * 
	 * @param text
	 *            文本内容
	 */
	public void appendText(String text) {
		if (p == null) {
			return;
		}

		/**
		 * 如果整个text已经不含有表情标签，就结束递归
		 */
		boolean IscanFind = true;

		// The shared matcher is replaced at each recursion level, so the tag is read with group()
		// before the recursive call.
		matcher = p.matcher(text);
		// 匹配正则表达式，看text中是否含有表情标签
		if (matcher.find()) {
			IscanFind = false;
			String str = matcher.group();
			// 表情标签之前的文本
			String textone = text.substring(0, text.indexOf(str));
			// 表情标签之后的文本
			String texttwo = text.substring(text.indexOf(str) + str.length());
			if (!"".equals(textone)) {
				append(textone);

			}
			appendExpression(str);
			// Recursion depth equals the number of tags; for "hi/::)yo" it appends "hi", the
			// "/::)" image, then recurses on "yo", which has no tag and is appended whole.
			appendText(texttwo);
		}

		if (IscanFind) {
			append(text);
		}

	}

	public void appendExpression(String expressions) {
		int resourceId = findResIdByText(expressions);
		if (resourceId > 0) {
			SpannableString sp = new SpannableString(expressions); // 将字符转为Spannable
			Drawable drawable = getContext().getResources().getDrawable(resourceId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); // 画出图形控制大小
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			sp.setSpan(span, 0, expressions.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			super.append(sp);
		} else
			super.append(expressions);
	}

	/**
	 * 根据文本查找匹配的表情图片
	 * 
	 * @param text
	 * @return
	 */
	private int findResIdByText(String text) {
		int resImageId = -1;
		for (int i = 0; i < ExpressionKeyBoard.expressionIexts.length; i++) {
			if (text.equals(ExpressionKeyBoard.expressionIexts[i])) {
				resImageId = i;
				break;
			}
		}
		// A 0 result sends appendExpression to its plain-text fallback.
		return resImageId != -1 && resImageId < ExpressionKeyBoard.expressionImages.length ? ExpressionKeyBoard.expressionImages[resImageId]
				: 0;
	}

}
