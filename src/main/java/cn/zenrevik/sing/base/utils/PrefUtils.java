/*
 * Reads and writes the default SharedPreferences with type recovery. Each getter first asks for
 * its own type. If the stored value has another type, the resulting ClassCastException starts
 * probing the other types in a fixed order, converting the first that matches or falling back to
 * defValue. The preferences and one editor are cached statically from the first Context seen, and
 * every put commits through apply, which updates memory at once and writes to disk in the
 * background.
 */
package cn.zenrevik.sing.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {
	/**
	 * Set on first use from whichever context arrives first; later contexts are ignored.
	 */
	private static SharedPreferences prefs = null;
	/**
	 * One editor is reused by every put, and each put applies its change immediately.
	 */
	private static SharedPreferences.Editor editor = null;
	
	public static String getString(Context context, String prefName, String defValue) {
		String result = null;
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		try {
			// A missing key returns defValue without an exception; only a value of another type
			// reaches the catch.
			result = prefs.getString(prefName, defValue);
		} catch (ClassCastException e) { // 如果类型错了，则有可能是原来定义的不对。需要将原来的key取出来，再存到defValue中去 
			boolean isLong = false;
			boolean isInt = false;
			boolean isBoolean = false;
			boolean isFloat = false;
			long longValue = 0;
			int intValue = 0;
			boolean booleanValue = false;
			float floatValue = 0;
			// 尝试取出原数值，测试属于哪一种
			try {
				// Probe order is long, int, boolean, float. Each typed getter throws unless the
				// stored value has exactly that type, so at most one probe succeeds.
				longValue = prefs.getLong(prefName, 0L);
				isLong = true;
			} catch (ClassCastException ex) {
				try {
					intValue = prefs.getInt(prefName, 0);
					isInt = true;
				} catch (ClassCastException ex2) {
					try {
						booleanValue = prefs.getBoolean(prefName, false);
						isBoolean = true;
					} catch (ClassCastException ex3) {
						try {
							floatValue = prefs.getFloat(prefName, 0.0f);
							isFloat = true;
						} catch (ClassCastException ex4) {
						}
					}
				}
			}
			// 保存结果， 并返回
			if (isLong) {
				result = Long.toString(longValue);
			} else if (isInt) {
				result = Integer.toString(intValue);
			} else if (isBoolean) {
				// Booleans become "1" or "0", which getBoolean accepts back as true or false.
				result = booleanValue ? "1" : "0";
			} else if(isFloat) {
				result = Float.toString(floatValue);
			} else {
				result = defValue;
			}
		}
		return result;
	}
	
	public static void putString(Context context, String prefName, String value) {
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		if (null == editor) {
			editor = prefs.edit();
		}
		editor.putString(prefName, value);
		editor.apply();
	}
	
	public static int getInt(Context context, String prefName, int defValue) {
		// Starting from defValue means a string that fails to parse leaves the default in place.
		int result = defValue;
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		try {
			result = prefs.getInt(prefName, defValue);
		} catch (ClassCastException e) {
			boolean isString = false;
			boolean isLong = false;
			boolean isBoolean = false;
			boolean isFloat = false;
			String stringValue = "";
			long longValue = 0;
			boolean booleanValue = false;
			float floatValue = 0.0f;
			try {
				// Probe order here is string, long, boolean, float.
				stringValue = prefs.getString(prefName, "");
				isString = true;
			} catch (ClassCastException ex) {
				try {
					longValue = prefs.getLong(prefName, 0L);
					isLong = true;
				} catch (ClassCastException ex2) {
					try {
						booleanValue = prefs.getBoolean(prefName, false);
						isBoolean = true;
					} catch (ClassCastException ex3) {
						try {
							floatValue = prefs.getFloat(prefName, 0.0f);
							isFloat = true;
						} catch (ClassCastException ex4) {
						}
					}
				}
			}
			if (isString) {
				try {
					// e.g. "42" gives 42, while " 42" or "4.2" keep defValue.
					result = Integer.parseInt(stringValue);
				} catch (NumberFormatException nfe) {
				}
			} else if (isLong) {
				// The cast keeps the low 32 bits: 4294967297L becomes 1.
				result = (int)longValue;
			} else if (isBoolean) {
				result = booleanValue ? 1 : 0;
			} else if (isFloat) {
				// Truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
				result = (int)floatValue;
			} else {
				result = defValue;
			}
		}
		return result;
	}
	
	public static void putInt(Context context, String prefName, int value) {
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		if (null == editor) {
			editor = prefs.edit();
		}
		editor.putInt(prefName, value);
		editor.apply();
	}
	
	public static float getFloat(Context context, String prefName, float defValue) {
		float result = defValue;
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		try {
			result = prefs.getFloat(prefName, defValue);
		} catch (ClassCastException e) {
			boolean isString = false;
			boolean isLong = false;
			boolean isInt = false;
			boolean isBoolean = false;
			String stringValue = "";
			long longValue = 0;
			int intValue = 0;
			boolean booleanValue = false;
			try {
				// Probe order here is string, long, int, boolean.
				stringValue = prefs.getString(prefName, "");
				isString = true;
			} catch (ClassCastException ex) {
				try {
					longValue = prefs.getLong(prefName, 0L);
					isLong = true;
				} catch (ClassCastException ex2) {
					try {
						intValue = prefs.getInt(prefName, 0);
						isInt = true;
					} catch (ClassCastException ex3) {
						try {
							booleanValue = prefs.getBoolean(prefName, false);
							isBoolean = true;
						} catch (ClassCastException ex4) {
						}
					}
				}
			}
			if (isString) {
				try {
					// e.g. "1.5" gives 1.5; text that won't parse keeps defValue.
					result = Float.parseFloat(stringValue);
				} catch (NumberFormatException nfe) {
				}
			} else if (isLong) {
				result = (float) longValue;
			} else if (isInt) {
				result = intValue;
			} else if (isBoolean) {
				result = booleanValue ? 1.0f : 0.0f;
			} else {
				result = defValue;
			}
		}
		return result;
	}
	
	public static void putFloat(Context context, String prefName, float value) {
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		if (null == editor) {
			editor = prefs.edit();
		}
		editor.putFloat(prefName, value);
		editor.apply();
	}
	
	public static boolean getBoolean(Context context, String prefName, boolean defValue) {
		boolean result = defValue;
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		try {
			result = prefs.getBoolean(prefName, defValue);
		} catch (ClassCastException e) {
			boolean isString = false;
			boolean isLong = false;
			boolean isInt = false;
			boolean isFloat = false;
			String stringValue = "";
			long longValue = 0;
			int intValue = 0;
			float floatValue = 0.0f;
			try {
				// Probe order here is string, long, int, float.
				stringValue = prefs.getString(prefName, "");
				isString = true;
			} catch (ClassCastException ex) {
				try {
					longValue = prefs.getLong(prefName, 0L);
					isLong = true;
				} catch (ClassCastException ex2) {
					try {
						intValue = prefs.getInt(prefName, 0);
						isInt = true;
					} catch (ClassCastException ex3) {
						try {
							floatValue = prefs.getFloat(prefName, 0.0f);
							isFloat = true;
						} catch (ClassCastException ex4) {
						}
					}
				}
			}
			if (isString) {
				// Case is ignored, so "TRUE" and "1" give true; anything else, "yes" included,
				// gives false.
				stringValue = stringValue.toLowerCase();
				result = (stringValue.equals("true")
						  || stringValue.equals("1")) ? true : false;
			} else if (isLong) {
				// Only exactly 1 is true; 2 or -1 give false.
				result = (longValue == 1) ? true : false;
			} else if (isInt) {
				result = (intValue == 1) ? true : false;
			} else if (isFloat) {
				// Any float below 1e-14 is false, negatives included: 0.5 is true and -3.0 is
				// false.
				result = (floatValue < 1e-14) ? false : true;
			} else {
				result = defValue;
			}
		}
		return result;
	}
	
	public static void putBoolean(Context context, String prefName, boolean value) {
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		if (null == editor) {
			editor = prefs.edit();
		}
		editor.putBoolean(prefName, value);
		editor.apply();
	}
}
