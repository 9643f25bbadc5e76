/*
 * Loads the settings file as UTF-8 properties once. Keys are looked up with a caller-supplied
 * default.
 */
package seltevo.billing.module.common;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * The client's settings file: server.url, user, pswd.
 */
public class SetupData {
	private final Properties values = new Properties();

	public SetupData(String fileName) {
		try {
			Reader in = new InputStreamReader(new FileInputStream(fileName), "UTF-8");
			try {
				values.load(in);
			}
			finally {
				in.close();
			}
		}
		catch(Exception ex) {
			// If the file cannot be read, the settings stay empty and every `getValue` returns its
			// default.
			System.err.println("Settings not read: " + fileName + " (" + ex + ")");
		}
	}

	public String getValue(String key, String def) {
		return values.getProperty(key, def);
	}
}
