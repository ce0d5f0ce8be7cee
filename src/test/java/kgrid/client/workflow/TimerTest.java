/*
 * Runs Timer.main with standard output captured. It checks for one printed line each in the HMS,
 * ISO and word formats of a duration, with each pattern matched against a whole line.
 */
package kgrid.client.workflow;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

import org.junit.Test;

public class TimerTest {

	@Test
	public void mainPrintsADurationInThreeFormats() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Timer.main(new String[0]);
		} finally {
			// Restored in finally, so a throwing main does not leave later output captured.
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, printed(text, "formatDurationHMS = \\d+:\\d\\d:\\d\\d\\.\\d{3}"));
		assertTrue(text, printed(text, "formatDurationISO = P.*S"));
		assertTrue(text, printed(text, "formatDurationWords = \\d+ days?( \\d+ hours?)?( \\d+ minutes?)?( \\d+ seconds?)?"));
	}

	private static boolean printed(String text, String line) {
		// MULTILINE makes ^ and $ match at each line break, so a pattern must fill an entire
		// printed line.
		return Pattern.compile("^" + line + "$", Pattern.MULTILINE).matcher(text).find();
	}
}
