/*
 * Writes plain messages to standard output and levelled messages, shaped as "LEVEL: message", to
 * standard error. The static debugMode flag, shared by every instance, enables debug lines and
 * exception stack traces. getLogger returns one shared instance, which it creates on its first
 * call.
 */
package com.sap.cdztools.helpers;

/**
 * Simple logging class
 */
public class Logger
{
	public static boolean debugMode = false;
	private static Logger rootLogger = null;

	public Logger()
	{
	}

	public void echo (String message)
	{
		System.out.println (message);
	}
	
	private void logMessage (String level, String message)
	{
		System.err.println (level + ": " + message);
	}

	public void info (String message)
	{
		logMessage ("INFO", message);
	}

	public void warn (String message)
	{
		logMessage ("WARNING", message);
	}

	public void error (String message)
	{
		logMessage ("ERROR", message);
	}

	public void error (Exception exc)
	{
		// Only the exception's message is logged, so an exception without one produces the line
		// "ERROR: null".
		logMessage ("ERROR", exc.getMessage());
		if (debugMode) exc.printStackTrace();
	}

	public void error (String prefix, String message)
	{
		logMessage ("ERROR", prefix + ": " + message);
	}

	public void error (String prefix, Exception exc)
	{
		error (prefix, exc.getMessage());
		if (debugMode) exc.printStackTrace();
	}

	public void debug (String message)
	{
		if (debugMode) logMessage ("DEBUG", message);
	}

	public static Logger getLogger()
	{
		if (rootLogger == null)
		{
			rootLogger = new Logger();
		}
		return rootLogger;
	}
}
