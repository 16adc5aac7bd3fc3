/*
 * Provides a message input box that caps its content by a weighted length and can show emoticon
 * tags as images. A single InputFilter, installed by both constructors through init, measures each
 * edit with calculateLength against MAX_BYTE_LEGTH and rejects edits that would exceed it.
 * canAddByte reports the remaining room using the same count. The appendExpression methods turn a
 * known tag into an ImageSpan and record it in imageSpans. getTargetImageSpan later uses that list
 * to find the emoticon ending at the cursor.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;

public class MessageEditText extends EditText{
	@SuppressWarnings("unused")
	private static final String TAG = "MessageEditText";
	/**
	 * Spans are added here only by the appendExpression methods and removed only by
	 * getTargetImageSpan, so the list can still hold spans whose text has since been deleted.
	 */
	ArrayList<ImageSpan> imageSpans = new ArrayList<ImageSpan>();  //存储imageSpan的数组
	/**
	 * Limit in weighted units as counted by calculateLength, not in characters; the filter reads
	 * it on every edit.
	 */
	public int MAX_BYTE_LEGTH = 2000;
	public MessageEditText(Context context) {
		super(context, null);
		init();
	}
	public MessageEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		setFilters(new InputFilter[] { inputFilter });

	}
	
	/**
	 * 设置最大输入字数
	 * @param length
	 */
	public void setTextLength(int length){
		// Affects only later edits, because the filter reads the field each time; text already
		// present is not trimmed.
		MAX_BYTE_LEGTH = length;
	}

	private InputFilter inputFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence sequence, int srtart, int end, Spanned dest, int dstart, int dend) {
			for (;;) {
				boolean overLimit = false;
				// Builds the text as it would be after the edit, replacing dest[dstart, dend) with
				// the new piece, so replacements and deletions are measured correctly.
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(dest).replace(dstart, dend, sequence
						.subSequence(srtart, end));
				int len = calculateLength(spannableStringBuilder.toString());
				// For example, with a limit of 2000 and 1999 units already present, inserting one
				// Chinese character (2 units) gives 2001, so the edit is rejected.
				overLimit = len > MAX_BYTE_LEGTH;
				if (!overLimit)
					break;
				// 超出最大长度时丢弃本次输入的内容
				end = srtart;
				sequence = sequence.subSequence(srtart, end);
				break;
			}
			return sequence;
		}
	};
	
	/**
	 * 可添加的字节数
	 * @return
	 */
	public int canAddByte(){
		Editable editable = getText();
		if(editable == null){
			return MAX_BYTE_LEGTH;
		}else{
			// May be negative if the limit was lowered below the current content.
			int maxNum = MAX_BYTE_LEGTH - calculateLength(editable.toString());
			return maxNum;
		}
	}

	/**
	 * Counts each char in 1..126 as one unit and every other char, including 0 and 127, as two, so
	 * "ab中" gives 1 + 1 + 2 = 4.
	 */
	public static int calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 1;
			} else {
				len += 2;
			}
		}
		return (int) Math.round(len);
	}

	public void append(String str) {
		SpannableString sp = new SpannableString(str); // 将字符转为Spannable
		sp.setSpan(new ForegroundColorSpan(Color.BLUE), 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		super.append(str);
		getEditableText().getSpanEnd(sp);
	}
	
	/**
	 * 添加表情符
	 * @param expressions 表情标签（非图片描述）
	 */
	public void appendExpression(String expressions){
		int resourceId = findResIdByText(expressions);
		if (resourceId > 0) {
			SpannableString sp = new SpannableString(expressions); // 将字符转为Spannable
			Drawable drawable = getContext().getResources().getDrawable(resourceId);			
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); //画出图形控制大小
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			sp.setSpan(span, 0, expressions.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Inserts at the cursor instead of at the end, so an emoticon picked mid-text lands
			// where the user is typing.
			super.getEditableText().insert(getSelectionStart(), sp);//在光标处添加表情符
			imageSpans.add(span);//存储表情符对应的ImageSpan
		} else
			super.append(expressions);
	}
	
	/**
	 * 添加表情符
	 * @param expressions 表情标签（非图片描述）
	 */
	public void appendExpression(String expressions, int index){
		int resourceId = findResIdByText(expressions);
		if (resourceId > 0) {
			SpannableString sp = new SpannableString(expressions); // 将字符转为Spannable
			Drawable drawable = getContext().getResources().getDrawable(resourceId);			
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); //画出图形控制大小
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			sp.setSpan(span, 0, expressions.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			super.append(sp);//在文本末尾添加表情符
			imageSpans.add(span);//存储表情符对应的ImageSpan
		} else
			super.append(expressions);
	}
	
	/**
	 * 根据文本去匹配对应的表情图片res值
	 * @param text
	 * @return
	 */
	private int findResIdByText(String text){
		int resImageId = -1;		
		for(int i = 0; i< ExpressionKeyBoard.expressionIexts.length; i++){
			if(text.equals(ExpressionKeyBoard.expressionIexts[i])){
				resImageId = i;
				break;
			}
		}			
		// Returns 0 both when the tag is unknown and when its index has no matching image, which
		// callers test with resourceId > 0.
		return resImageId != -1 && resImageId < ExpressionKeyBoard.expressionImages.length ? ExpressionKeyBoard.expressionImages[resImageId] : 0;
	}
	
	/**
	 * 获得当前选中项对应的表情图片对象
	 * @return
	 */
	public ImageSpan getTargetImageSpan(){		
		ImageSpan targetSpan = null;
		
		int targetLocation = getSelectionStart();
		
		Iterator<ImageSpan> iterator = imageSpans.iterator();
		while(iterator.hasNext()){
			ImageSpan span = iterator.next();
			if(getEditableText().getSpanEnd(span) == targetLocation){
				targetSpan = span;
				// Removing inside the loop is allowed only because the loop breaks right after;
				// only the first match is taken, and null comes back when none ends at the cursor.
				imageSpans.remove(span);
				break;
			}
		}
		
		return targetSpan;		
	}
}
