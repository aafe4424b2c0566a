package org.mivaro.and.essentials.util;

public class StringUtils {
	
	/**
	 * <pre>
	 * Checks if an object's string form has any data or not
	 * Also does Safe Null Check
	 * </pre>
	 * @param object Argument
	 * @return True if object is NULL or its string form is Empty, else False
	 */
	public static boolean isEmpty(Object object) {
		if (object != null) {
			// Any object whose toString() is empty counts as empty, not only strings.
			return object.toString().isEmpty();
		}
		return true;
	}
}
