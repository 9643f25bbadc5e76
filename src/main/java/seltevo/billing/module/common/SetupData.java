package seltevo.billing.module.common;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The client's settings file: server.url, user, pswd.
 */
public class SetupData {
	private final Properties values = new Properties();

	public SetupData(String fileName) {
		try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(fileName)), StandardCharsets.UTF_8)) {
			values.load(in);
		}
		catch(Exception ex) {
			System.err.println("Settings not read: " + fileName + " (" + ex + ")");
		}
	}

	public String getValue(String key, String def) {
		return values.getProperty(key, def);
	}
}
