/*
 * Examples: convert(7, 1) gives 7.0, convert("2.5", 1) gives 2.5, convert("x", 1) gives null and
 * convert(7, 2) gives "7"; any type other than 1 yields a String.
 */
package ny0k;

import com.solvavo.vm.LuaNil;

public final class ValueConverter
{
	/**
	 * Converts a script value to the Java type asked for: 2 a String, 1 a Double. Nil and null,
	 * and a value that is no number when one is asked for, give null.
	 */
	public static Object convert(Object value, int type)
	{
		if (value == null || value == LuaNil.nil) {
			return null;
		}
		if (type == 1) {
			if (value instanceof Number) {
				return Double.valueOf(((Number) value).doubleValue());
			}
			try {
				return Double.valueOf(value.toString());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return value.toString();
	}
}
