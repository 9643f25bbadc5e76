/*
 * Reads the file as UTF-8 and parses it one line per piece. The delimiter splits on either CR or
 * LF, so blank lines vanish. An unreadable file is reported and gives empty settings, so every
 * getter returns its default.
 */
package seltevo.billing.server.util;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The server's settings file.
 */
public class SetupData extends DefaultServerSetup {
	public SetupData(String fileName) {
		super(read(fileName), "\r\n");
	}

	private static String read(String fileName) {
		try {
			return new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
		}
		catch(Exception ex) {
			System.err.println("Settings not read: " + fileName + " (" + ex + ")");
			return null;
		}
	}
}
