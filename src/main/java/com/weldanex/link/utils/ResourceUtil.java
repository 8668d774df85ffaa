/*
 * Android resource helpers that look up a drawable by its name and convert dp to pixels.
 */
package com.weldanex.link.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {
	
	/**
	 * 由drawable资源名获取Drawable，获取失败返回null
	 * @param context
	 * @param drawable
	 * @return
	 */
	public static Drawable getDrawable(Context context, String drawable){
		int resId = context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
		Drawable d = null;
		try{
			// An unknown name gives resId 0, whose lookup throws and leaves d null.
			d = context.getResources().getDrawable(resId);
		}catch(Throwable t){
			
		}
		return d;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转为为 px(像素)
	 */
	public static float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The added 0.5 makes a later int cast round to nearest: 10 dp at density 3.0 returns
		// 30.5, which casts to 30.
		return (dpValue * scale + 0.5f);
	}
	
	
}
