/*
 * Declares audit and ordinary logging of a message at a level from a named source.
 */
package com.privivio.commons.windowseventlog;

import java.util.logging.Level;

public interface EventLogger {

	void auditLog(String message, Level logLevel, String source);

	void log(String message, Level logLevel, String source);
}
