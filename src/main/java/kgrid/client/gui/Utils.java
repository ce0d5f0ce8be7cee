package kgrid.client.gui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logging and file utilities of the client.
 * 
 */
public class Utils {

	/**
	 * A log line reads "yyyy.MM.dd HH:mm:ss message", with a 24-hour clock.
	 */
	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(
			"yyyy.MM.dd HH:mm:ss");

	/**
	 * Prints a time-stamped log line on the standard output.
	 * 
	 * @param s
	 *            the message
	 */
	public static void print(String s) {
		System.out.println(DATE_FORMATTER.format(new Date()) + " " + s);
	}

	/**
	 * Returns the text of a file.
	 * 
	 * @param path
	 *            the file path
	 * @return the text of the file, or the error met reading it
	 */
	public static String fileToString(String path) {
		try {
			// The bytes are decoded with the platform's default charset.
			return new String(Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			// Never throws: on a read error the caller receives the exception's text, such as a
			// NoSuchFileException line, in place of the file's text.
			return e.toString();
		}
	}
}
