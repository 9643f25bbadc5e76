package seltevo.billing.common;

public class CommonUtils {
	/**
	 * A new instance of the named class, or null when it cannot be made.
	 */
	public static Object classByName(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch(Exception ex) {
			System.err.println("Class not loaded: " + className + " (" + ex + ")");
			return null;
		}
	}

	public static int parseIntString(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		}
		catch(Exception ex) {
			return def;
		}
	}

	public static float parseFloatString(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		}
		catch(Exception ex) {
			return def;
		}
	}
}
