/*
 * Resolves resources of the calling app by name through Resources.getIdentifier, which returns 0
 * for an unknown name. Every identifier getter takes the package from the Context and returns 0
 * when the Context is null. getString chains getStringId with Resources.getString, and the
 * styleable array lookup reads the generated R class by reflection.
 */
package com.gs.android.base.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtil {

	/**
	 * This is also what getIdentifier returns for a missing name, so callers see the same value
	 * for a null Context and for an unknown name.
	 */
	private static final int DEFAULT_RES_VALUE = 0;
	
	public static int getLayoutId(Context context, String name) {
		if (context != null)
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
		else return DEFAULT_RES_VALUE;
	}
	
	public static int getStringId(Context context, String name) {
		if (context != null)
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
		else return DEFAULT_RES_VALUE;
	}
	
	/**
	 * An unknown name resolves to id 0, and Resources.getString then throws
	 * Resources.NotFoundException. A null Context returns the text "0" instead.
	 */
	public static String getString(Context context, String name) {
		if (context != null)
		return context.getResources().getString(getStringId(context, name));
		else return "0";
	}
	
	public static int getDrawableId(Context context, String name) {
		if (context != null)
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		else return DEFAULT_RES_VALUE;
	}

	public static int getStyleId(Context context, String name) {
		if (context != null)
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
		else return DEFAULT_RES_VALUE;
	}

	public static int getStyleableId(Context context, String name) {
		if (context != null)
		return context.getResources().getIdentifier(name, "styleable", context.getPackageName());
		else return DEFAULT_RES_VALUE;
	}
	
	public static int getAnimId(Context context, String name) {
		if (context != null)
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
		else return DEFAULT_RES_VALUE;
	}
	
	public static int getId(Context context, String name) {
		if (context != null)
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
		else return DEFAULT_RES_VALUE;
	}
	
	public static int getColorId(Context context, String name) {
		if (context != null)
		return context.getResources().getIdentifier(name, "color", context.getPackageName());
		else return DEFAULT_RES_VALUE;
	}

	public static int getDimenId(Context context, String name) {
		if (context != null)
			return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
		else return DEFAULT_RES_VALUE;
	}

	public static int getAttrId(Context context, String name) {
		if (context != null)
			return context.getResources().getIdentifier(name, "attr", context.getPackageName());
		else return DEFAULT_RES_VALUE;
	}

	/**
	 * 多个方面无法通过普通方法获取资源id，需要通过反射查找R.declareStyleable中定义的int数组的值
	 */
	public static int[] getResourceDeclareStyleableIntArray(Context context, String key) {
		// Loads <package>.R$styleable and scans its public fields for an exact name match. A null
		// Context, a missing class or any other Throwable falls through to null.
		try {
			Class<?> styleableClass = Class.forName(context.getPackageName() + ".R$styleable");
			Field[] fields = styleableClass.getFields();
			for (Field f : fields) {
				if (f.getName().equals(key)) {
					return (int[]) f.get(null);
				}
			}
		} catch (Throwable t) { }
		return null;
	}

	public static int getColor(Context context, int color) {
		// Passes a null Theme to the two-argument getColor, which needs API 23 or later.
		return context.getResources().getColor(color,null);
	}

}
