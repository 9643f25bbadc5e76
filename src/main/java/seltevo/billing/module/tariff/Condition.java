/*
 * Holds four time fields (hour, day of week, day of month, month) in an int array where 0 matches
 * any value. isEmpty is true when no field is positive, toString prints 0 as "*", and clone copies
 * the array so edits to the copy stay apart.
 */
package seltevo.billing.module.tariff;

/**
 * A time condition: hour, day of week, day of month, month; 0 is any.
 */
public class Condition implements Cloneable {
	private static final String[] NAMES = { "час", "день недели", "день месяца", "месяц" };
	int[] values;

	public Condition() {
		this(new int[4]);
	}

	public Condition(int[] values) {
		// The array is kept as given, so ConditionEditor's writes to values reach the caller's
		// array.
		this.values = values;
	}

	public int[] getValues() {
		return values;
	}

	public boolean isEmpty() {
		for(int i = 0; i < values.length; i++) if(values[i] > 0) return false;
		return true;
	}

	public Object clone() {
		return new Condition(values.clone());
	}

	public String toString() {
		StringBuffer result = new StringBuffer();
		for(int i = 0; i < values.length; i++) {
			result.append(i > 0 ? ", " : "").append(NAMES[i]).append(": ").append(values[i] == 0 ? "*" : String.valueOf(values[i]));
		}
		return result.toString();
	}
}
