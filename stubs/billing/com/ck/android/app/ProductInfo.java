/*
 * Stand-in for the product of the PB wallet SDK, which cannot be had here.
 */
package com.ck.android.app;

public class ProductInfo {
	final String desc;
	final String money;
	final String name;

	public ProductInfo(String desc, String money, String name) {
		this.desc = desc;
		this.money = money;
		this.name = name;
	}
}
