/*
 * Checks what WindowsEventLogger writes by polling the file named after the event log until enough
 * lines appear. Each line holds the log name, event type, category, source and message, separated
 * by tabs.
 */
package com.privivio.commons.windowseventlog;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;

import org.junit.After;
import org.junit.Test;

/**
 * Runs on the native stand-in, which writes the events to "<event log name>.log" in the working directory.
 */
public class WindowsEventLoggerTest {

	/**
	 * nanoTime makes each test's log name, and so its file, distinct from other tests and runs.
	 */
	private final String name = "test-" + System.nanoTime();

	private final Path file = Paths.get(name + ".log");

	private List<String> awaitLines(int count) throws Exception {
		// Polls up to 200 times at 50 ms, about ten seconds. After that it reads anyway, so the
		// assertion shows what did arrive, or a missing file throws.
		for (int n = 0; n < 200 && !(Files.exists(file) && Files.readAllLines(file).size() >= count); n++) {
			Thread.sleep(50);
		}
		return Files.readAllLines(file);
	}

	@After
	public void deleteFile() throws Exception {
		Files.deleteIfExists(file);
	}

	@Test
	public void logMapsLevelsToEventTypes() throws Exception {
		EventLogger logger = new WindowsEventLogger(name);
		logger.log("failed", Level.SEVERE, "source");
		logger.log("almost full", Level.WARNING, "source");
		logger.log("started", Level.INFO, "source");

		// SEVERE becomes ERROR, WARNING stays WARNING and INFO becomes INFORMATION, and the lines
		// come in the order of the calls.
		assertEquals(List.of(name + "\tERROR\tAPPLICATION\tsource\tfailed",
				name + "\tWARNING\tAPPLICATION\tsource\talmost full",
				name + "\tINFORMATION\tAPPLICATION\tsource\tstarted"), awaitLines(3));
	}

	@Test
	public void auditLogHasCategoryAudit() throws Exception {
		new WindowsEventLogger(name).auditLog("logged in", Level.WARNING, "source");

		// auditLog keeps the level's event type but writes category AUDIT instead of APPLICATION.
		assertEquals(List.of(name + "\tWARNING\tAUDIT\tsource\tlogged in"), awaitLines(1));
	}
}
