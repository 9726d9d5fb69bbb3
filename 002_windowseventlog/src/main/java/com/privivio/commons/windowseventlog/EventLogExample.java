package com.privivio.commons.windowseventlog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;

/**
 * Example: logs one event at each of SEVERE, WARNING and INFO and one audit event, and ends once they are written.
 * Through the native stand-in, they land in Privivio.log in the working directory.
 */
public class EventLogExample {

	public static void main(String[] args) throws Exception {
		EventLogger logger = new WindowsEventLogger("Privivio");
		Path file = Paths.get("Privivio.log");
		// The file is appended to, so lines from earlier runs are counted and skipped.
		int before = Files.exists(file) ? Files.readAllLines(file).size() : 0;

		logger.log("Service failed", Level.SEVERE, "example");
		logger.log("Disk almost full", Level.WARNING, "example");
		logger.log("Service started", Level.INFO, "example");
		logger.auditLog("User admin logged in", Level.INFO, "example");

		List<String> lines;
		// Events are written on the logger's own thread, so poll until all four new lines are
		// there.
		do {
			Thread.sleep(50);
			lines = Files.exists(file) ? Files.readAllLines(file) : List.of();
		} while (lines.size() < before + 4);
		// Print only the lines written by this run.
		lines.subList(before, lines.size()).forEach(System.out::println);
		// the logger's thread never ends by itself
		System.exit(0);
	}
}
