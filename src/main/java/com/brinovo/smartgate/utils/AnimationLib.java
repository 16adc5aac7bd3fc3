/*
 * Helpers for view animation: a toggle that slides a view vertically and adds or removes a shading
 * view beneath it, plus start/stop wrappers for frame animations that ignore null. The toggle
 * keeps its state in the view's tag as a Boolean, so each call reverses the direction of the next
 * one. Below Honeycomb it jumps by changing the top margin instead of animating, and calls the
 * listener with a null animator.
 */
package com.brinovo.smartgate.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 动画工具类
 */
public class AnimationLib {
	
	/**
	 * 上下移动的动画
	 * @param performView 执行动画的view
	 * @param upAndDownH  上下移动的高度
	 */
	public static void upAndDown(final Context context, final View performView, final int upAndDownH){
		// Passes a null listener, so no callbacks are reported.
		upAndDown(context, performView, upAndDownH, null);
	}
	
	/**
	 * 上下移动的动画
	 * @param performView 执行动画的view
	 * @param upAndDownH  上下移动的高度
	 */
	public static void upAndDown(final Context context, final View performView, final int upAndDownH, final Animator.AnimatorListener listener){
		// A missing tag counts as false, so the first call on a fresh view takes the else branch.
		Boolean isShow = (Boolean) performView.getTag();
		if(isShow != null && isShow){//如果已经显示
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){//2.x
				if(listener!=null)
					listener.onAnimationStart(null);
				// Needs MarginLayoutParams; a top margin of -upAndDownH pulls the view up by that
				// many pixels.
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) performView.getLayoutParams();
				layoutParams.topMargin=-upAndDownH;
				performView.setLayoutParams(layoutParams);
				if(listener!=null)
					listener.onAnimationEnd(null);
			}else{//3.x以上
				// Animates translationY from its current value back to 0 over 200 ms.
				ObjectAnimator oa = ObjectAnimator.ofFloat(performView, "translationY", new float[]{0}).setDuration(200);
				oa.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if(listener!=null)
							listener.onAnimationStart(animation);
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						//删除performView底下的遮光罩
						RelativeLayout rl = (RelativeLayout) performView.getParent();
						// Expects the shade added by the other branch to sit directly before
						// performView, at index - 1; the parent must be a RelativeLayout or the
						// cast fails.
						int index = rl.indexOfChild(performView);
						rl.removeViewAt(index - 1);
						if(listener!=null)
							listener.onAnimationEnd(animation);
					}
				});
				oa.start();
			}
		}else{//如果已经隐藏
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){//2.x
				if(listener!=null)
					listener.onAnimationStart(null);
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) performView.getLayoutParams();
				// A zero top margin puts the view back at its layout position.
				layoutParams.topMargin=0;
				performView.setLayoutParams(layoutParams);
				if(listener!=null)
					listener.onAnimationEnd(null);
			}else{//3.x以上
				// Moves the view down by upAndDownH; for example, 300 ends at translationY 300.
				ObjectAnimator oa = ObjectAnimator.ofFloat(performView, "translationY", new float[]{upAndDownH}).setDuration(200);
				oa.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if(listener!=null)
							listener.onAnimationStart(animation);
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						//在其底下设置一个灰色的遮光罩
						View v1 = new View(context);
						v1.setBackgroundColor(Color.parseColor("#4b000000"));//为View设置一个背景值
						RelativeLayout rl = (RelativeLayout) performView.getParent();
						int index = rl.indexOfChild(performView);
						// Inserting at performView's own index moves performView up one slot, so
						// the full-size shade is drawn beneath it and later sits at index - 1 when
						// the view is restored.
						rl.addView(v1, index, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
						if(listener!=null)
							listener.onAnimationEnd(animation);
					}
				});
				oa.start();
			}
		}
		// 每次点击属性取反
		performView.setTag(!(isShow != null && isShow));
	}
	
	/**
	 * 启动AnimationDrawable
	 * @param animationDrawable
	 */
	public static void animationShow(AnimationDrawable animationDrawable) {
		// Calls start only when not already running.
		if(animationDrawable!=null && !animationDrawable.isRunning()){
			animationDrawable.start();
		}
	}

	/**
	 * 停止AnimationDrawable
	 * @param animationDrawable
	 */
	public static void animationHide(AnimationDrawable animationDrawable) {
		// Calls stop only while running.
		if(animationDrawable!=null && animationDrawable.isRunning()){
			animationDrawable.stop();
		}
	}
}
