/*
 * Shows a rating as five star images. setRanking rounds the value to a whole count, gives the
 * first count images the star1 drawable and gives the rest star2. Only the two-argument
 * constructor, the one used when inflating from XML, inflates the layout and looks up the images.
 * Views built with the other constructors leave the fields null, so setRanking throws a
 * NullPointerException on them.
 */
package com.brinovo.smartgate.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinovo.smartgate.R;

public class RankingView extends LinearLayout {

	private ImageView iv_star1;
	private ImageView iv_star2;
	private ImageView iv_star3;
	private ImageView iv_star4;
	private ImageView iv_star5;
	public RankingView(Context context) {
		super(context);
	}
	public RankingView(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ranking_view, this);
		iv_star1 = (ImageView) findViewById(R.id.iv_star1);
		iv_star2 = (ImageView) findViewById(R.id.iv_star2);
		iv_star3 = (ImageView) findViewById(R.id.iv_star3);
		iv_star4 = (ImageView) findViewById(R.id.iv_star4);
		iv_star5 = (ImageView) findViewById(R.id.iv_star5);
	}
	
	@SuppressLint("NewApi") public RankingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setRanking(double num){
		// Math.rint rounds halves to the even neighbour: 2.5 gives 2, 3.5 gives 4 and 4.6 gives 5.
		int count = (int) Math.rint(num);
		switch (count) {
		case 1:
			iv_star1.setImageResource(R.drawable.star1);
			iv_star2.setImageResource(R.drawable.star2);
			iv_star3.setImageResource(R.drawable.star2);
			iv_star4.setImageResource(R.drawable.star2);
			iv_star5.setImageResource(R.drawable.star2);
			break;
		case 2:
			iv_star1.setImageResource(R.drawable.star1);
			iv_star2.setImageResource(R.drawable.star1);
			iv_star3.setImageResource(R.drawable.star2);
			iv_star4.setImageResource(R.drawable.star2);
			iv_star5.setImageResource(R.drawable.star2);
			break;
		case 3:
			iv_star1.setImageResource(R.drawable.star1);
			iv_star2.setImageResource(R.drawable.star1);
			iv_star3.setImageResource(R.drawable.star1);
			iv_star4.setImageResource(R.drawable.star2);
			iv_star5.setImageResource(R.drawable.star2);
			break;
		case 4:
			iv_star1.setImageResource(R.drawable.star1);
			iv_star2.setImageResource(R.drawable.star1);
			iv_star3.setImageResource(R.drawable.star1);
			iv_star4.setImageResource(R.drawable.star1);
			iv_star5.setImageResource(R.drawable.star2);
			break;
		case 5:
			iv_star1.setImageResource(R.drawable.star1);
			iv_star2.setImageResource(R.drawable.star1);
			iv_star3.setImageResource(R.drawable.star1);
			iv_star4.setImageResource(R.drawable.star1);
			iv_star5.setImageResource(R.drawable.star1);
			break;
		// Any count outside 1 to 5 lands here with all five images set to star2. For example, 0.4
		// rounds to 0 and 5.5 rounds to 6, and NaN casts to 0 and lands here too.
		default:
			iv_star1.setImageResource(R.drawable.star2);
			iv_star2.setImageResource(R.drawable.star2);
			iv_star3.setImageResource(R.drawable.star2);
			iv_star4.setImageResource(R.drawable.star2);
			iv_star5.setImageResource(R.drawable.star2);
			break;
		}
	}

}
