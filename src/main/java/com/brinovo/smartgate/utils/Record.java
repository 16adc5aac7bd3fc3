/*
 * Maps a horizontal coordinate to a grade from 2 to 10 that is highest at either edge of the given
 * width and falls toward the middle.
 */
package com.brinovo.smartgate.utils;

public class Record {
	// 按 x 落在宽度前四分之一或后四分之一中的位置映射出等级，其余位置按默认值处理
	public int getDegrees(float x,float mWidth){
		// Each band is a tenth of a quarter wide, which is 0.025 of mWidth.
		int value = 2;
		// With mWidth 400, x 15 is not below 10 but is below 20, so it gives 9.
		if (x < 0.25f * mWidth / 10){
			value = 10;
			return value;
		} else if (x < 0.25f * mWidth / 5){
			value = 9; 
			return value;
		}
		else if (x < 0.25f * mWidth *3 / 10){
			value = 8;
			return value;
		} 
		else if (x < 0.25f * mWidth *2/ 5){
			value = 7;
			return value;
		} 
		else if (x < 0.25f * mWidth *5/ 10){
			value = 6;
			return value;
		}
		else if (x < 0.25f * mWidth * 3/ 5){
			value = 5;
			return value;
		}
		else if (x < 0.25f * mWidth *7/ 10){
			value = 4;
			return value;
		}
		else if (x < 0.25f * mWidth * 4/ 5){
			value = 3;
			return value;
		}
		else if (x < 0.25f * mWidth * 9 /10 ){
			value = 2;
			return value;
		}
		else if (x < 0.25f * mWidth ){
			value = 2;
			return value;
		}
		else if (x - 0.75f * mWidth > 0.25f *mWidth * 9/10 ){
			value = 10;
			return value;
		}
		else if (x - 0.75f * mWidth > 0.25f *mWidth * 4/5 ){
			value = 9;
			return value;
		}
		else if (x - 0.75f * mWidth > 0.25f *mWidth * 7/10 ){
			value = 8;
			return value;
		}
		else if (x - 0.75f * mWidth > 0.25f *mWidth * 3/5 ){
			value = 7;
			return value;
		}
		else if (x - 0.75f * mWidth > 0.25f *mWidth * 5/10 ){
			value = 6;
			return value;
		}
		else if (x - 0.75f * mWidth > 0.25f *mWidth * 2/5 ){
			value = 5;	
			return value;
	   }
		else if (x - 0.75f * mWidth > 0.25f *mWidth * 3/10 ){
			value = 4;
			return value;
		}
		else if (x - 0.75f * mWidth > 0.25f *mWidth /5 ){
			value = 3;
			return value;
		}
		else if (x - 0.75f * mWidth > 0.25f *mWidth /10 ){
			value = 2;
			return value;
		}
		// Reached only for x from a quarter to 0.775 of the width.
		value = 2;
		return value;
	}

}
