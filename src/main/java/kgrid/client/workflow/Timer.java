/*
 * Measures wall-clock time in milliseconds: start records the current time and stop stores the
 * elapsed span, so getDuration stays 0 until stop follows a start. A static helper turns
 * milliseconds into readable text.
 */
package kgrid.client.workflow;

import java.util.Date;

import org.apache.commons.lang3.time.DurationFormatUtils;

/**
* utility class for timing
*/
public class Timer {
	
	private long start;
	private long duration;
	
	public void start() {
		start = System.currentTimeMillis();
	}
	
	public void stop() {
		duration = System.currentTimeMillis() - start;
	}
	
	public long getStartingTime() {
		return start;
	}
	
	public long getDuration() {
		return duration;
	}
	
	public static String showTimeFromMilliSec(long milliSeconds) {
		String outputString;
		// Only whole units are kept. For example, 3725000 ms gives 3725 s, 1 hour, 62 - 60 = 2
		// minutes and 5 seconds, printed as "1 hours 2 minutes and 5 seconds (3725 seconds)".
		long seconds = milliSeconds / 1000;
		long hours = seconds / 3600;
		long minutes = seconds / 60 - hours * 60;
		long sec = seconds - (minutes * 60 + hours * 3600);
		if (hours != 0) {
			outputString = hours + " hours " + minutes + " minutes and " + sec + " seconds (" + seconds + " seconds)";
		} else {
			if (minutes != 0) {
				outputString = minutes + " minutes " + sec + " seconds (" + seconds + " seconds)";
			} else {
				outputString = sec + " seconds";
			}
		}
		return outputString;
	}
	
	public static void main(String[] args) {
		System.out.println("formatDurationHMS = " + DurationFormatUtils.formatDurationHMS(new Date().getTime()));
		System.out.println("formatDurationISO = " + DurationFormatUtils.formatDurationISO(new Date().getTime()));
		System.out.println("formatDurationWords = " + DurationFormatUtils.formatDurationWords(new Date().getTime(),true, true));
	}
}
