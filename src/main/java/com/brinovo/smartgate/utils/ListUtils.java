/*
 * Copies a slice of a photo list into a new ArrayList.
 */
package com.brinovo.smartgate.utils;

import com.brinovo.smartgate.entity.PhotoMessage;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
	/**
	 * 
	 * @param start 从第几个开始
	 * @param size  截止的位置（不包含），超过 list 长度时截到末尾
	 */
	public static List<PhotoMessage> subList(List<PhotoMessage> list,int start,int size){
		List<PhotoMessage> listPhoto=null;
		// The end index is capped at list.size(). For 5 items, start 2 and size 10 copy items 2 to
		// 4. A start at or past the end gives an empty list.
		if (size<=list.size()) {
			listPhoto=new ArrayList<>();
			for (int i = start; i < size; i++) {
				listPhoto.add(list.get(i));
			}
		}else {
			listPhoto=new ArrayList<>();
			for (int i = start; i < list.size(); i++) {
				listPhoto.add(list.get(i));
			}
		}
		return listPhoto;
	}
	
	
}
