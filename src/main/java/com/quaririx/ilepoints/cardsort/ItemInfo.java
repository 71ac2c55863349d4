/*
 * Pairs one item's display value, of any type, with its drag image.
 */
package com.quaririx.ilepoints.cardsort;

import android.widget.ImageView;

/**
 * 用来存放需要显示项目中的图片或字符串
 */

public class ItemInfo {
	
	public Object nameView = null;
	
	public ImageView dragImgView = null;
}
