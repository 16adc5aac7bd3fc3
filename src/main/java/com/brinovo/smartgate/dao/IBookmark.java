/*
 * Single-method contract for storing a string value under a string key.
 */
package com.brinovo.smartgate.dao;

public interface IBookmark {
	public void bookmark(String key, String val);
}
