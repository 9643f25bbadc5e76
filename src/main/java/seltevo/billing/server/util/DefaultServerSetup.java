/*
 * Splits the text into pieces on any delimiter character and stores each key=value piece, trimmed,
 * in values. A later duplicate key overwrites the earlier one.
 */
package seltevo.billing.server.util;

import seltevo.billing.common.CommonUtils;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Settings as key=value lines.
 */
public class DefaultServerSetup {
	protected Properties values = new Properties();

	public DefaultServerSetup() {
	}

	public DefaultServerSetup(String data, String delimiter) {
		if(data == null) return;
		StringTokenizer st = new StringTokenizer(data, delimiter);
		while(st.hasMoreTokens()) {
			String line = st.nextToken().trim();
			int eq = line.indexOf('=');
			// eq > 0 skips pieces with no '=' or an empty key. For a=b=c the key is a and the
			// value is b=c.
			if(eq > 0) values.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
	}

	public int getIntValue(String key, int def) {
		// A missing value is handed to CommonUtils.parseIntString with def as the fallback.
		return CommonUtils.parseIntString(values.getProperty(key), def);
	}

	public String getStringValue(String key, String def) {
		return values.getProperty(key, def);
	}

	public Object getValue(String key, String def) {
		return values.getProperty(key, def);
	}
}
