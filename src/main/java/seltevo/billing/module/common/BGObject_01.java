package seltevo.billing.module.common;

/**
 * A table cell for a number from min to max in steps of step; 0 stands for "not set".
 */
public class BGObject_01 {
	private final long value;

	public BGObject_01(int min, int max, int step, String value) {
		this(min, max, step, parse(value));
	}

	public BGObject_01(int min, int max, int step, long value) {
		this.value = value;
	}

	private static long parse(String value) {
		try {
			return Long.parseLong(value.trim());
		}
		catch(Exception ex) {
			return 0;
		}
	}

	public long getValue() {
		return value;
	}

	public String toString() {
		return value == 0 ? "*" : String.valueOf(value);
	}
}
