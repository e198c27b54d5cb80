/*
 * Serializable entry record that uses default serialization. HotJsonParser fills most fields and
 * sets groupId and tableId from the enclosing group and tab.
 */
package com.braberio.box.models;

import java.io.Serializable;

/**
 * 栏目项
 */
public class Item implements Serializable {

	public int id;

	public String name;

	public String icon;

	public String iconbig;

	public String url;
	
	/**
	 * 图片地址
	 */
	public String image;
	
	/**
	 * 描述
	 */
	public String desc;

	public int rank;
	
	/**
	 * 类型
	 */
	public int type;
	
	/**
	 * 页面列数
	 */
	public int cols;

	public int groupId;

	public int tableId;

	public int hot;

	public long accessedAt;
}
