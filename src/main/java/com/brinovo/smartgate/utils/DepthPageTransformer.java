/*
 * Animates ViewPager page changes so the page leaving to the left slides normally while the
 * incoming page fades and grows in place from behind.
 */
package com.brinovo.smartgate.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页时下一页从后面浮现的效果
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		if (position <= -1 || position >= 1) {
			view.setAlpha(0);
		} else if (position <= 0) {
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else {
			view.setAlpha(1 - position);
			// Translating by minus its own offset cancels the pager's scroll so the page stays
			// put; at position 0.5 it is half transparent at scale 0.875.
			view.setTranslationX(view.getWidth() * -position);
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		}
	}
}
