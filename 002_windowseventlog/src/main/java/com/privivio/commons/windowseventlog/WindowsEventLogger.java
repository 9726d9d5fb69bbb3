/*
 * Writes messages to the Windows event log through a native library picked at class load from the
 * JVM's data model. Both public methods tag the call with a category and queue it on one worker
 * thread, which maps the Level to an event type and calls reportEvent. Name, size and retention
 * are only stored for the getters.
 */
package com.privivio.commons.windowseventlog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WindowsEventLogger implements EventLogger {
	private static Logger log = Logger.getLogger(WindowsEventLogger.class.getName());
	/**
	 * One thread: events are written in queue order, and callers never wait on the native call.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);
	private final String eventlogName;
	private final int eventlogSize;
	private final int eventlogRetention;
	private static boolean is64;
	public static final int APPLICATION = 0x01;
	/**
	 * Category and event type are separate arguments, so the reused values do not collide.
	 */
	public static final int AUDIT = 0x00;
	public static final int WARNING = 0x02;
	public static final int ERROR = 0x01;
	public static final int INFORMATION = 0x00;
	
	// Load the native library matching the JVM's data model
	static {
		String property = System.getProperty("sun.arch.data.model");
		// A missing property falls back to the 32-bit library.
		if(property!=null && property.equalsIgnoreCase("64")){
			System.loadLibrary("WindowsEventLogger64");
			is64 = true;
		} else {
			System.loadLibrary("WindowsEventLogger32");
			is64 = false;
		}
		initIDs();
	}
	
	public WindowsEventLogger(String eventlogName, int eventlogSize, int eventlogRetention) {
		this.eventlogName = eventlogName;
		this.eventlogSize = eventlogSize;
		this.eventlogRetention = eventlogRetention;
	}
	
	public WindowsEventLogger(String eventlogName){
		this(eventlogName, 16777216, 15552000);
	}
	
	@Override
	public void auditLog(final String message, final Level logLevel, final String source) {
		queueLog(message, logLevel, AUDIT, source);
	}

	@Override
	public void log(final String message, final Level logLevel, final String source) {
		queueLog(message, logLevel, APPLICATION, source);
	}
	
	// Writes the event asynchronously, mapping the java.util.logging level to an event type
	private void queueLog(final String message, final Level logLevel, final int category, final String source) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Compared by intValue: SEVERE (1000) and above give ERROR, WARNING (900) and
					// above give WARNING, and lower levels such as INFO (800) give INFORMATION.
					if(Level.SEVERE.intValue()<=logLevel.intValue()){
						reportEvent(message, ERROR, category, source);
					} else if(Level.WARNING.intValue()<=logLevel.intValue()){
						reportEvent(message, WARNING, category, source);
					} else {
						reportEvent(message, INFORMATION, category, source);
					}
				} catch (Throwable e) {
					log.log(Level.SEVERE, "An error occured while logging to the Windows Event Log", e);
				}
			}
		});
	}
	
	private native void reportEvent(String message, int level, int category, String source);
	private static native void initIDs();

	public String getEventlogName() {
		return eventlogName;
	}

	public int getEventlogSize() {
		return eventlogSize;
	}

	public int getEventlogRetention() {
		return eventlogRetention;
	}
}
