package kti.xml.servlet.utils;

import java.util.Date;

// Logs the exceptions caught by the servlet, with the place they were caught

public class ExceptionHandler {

	public static void handleException(Exception e, String where) {
		System.err.println("[" + new Date() + "] " + where + ": " + e);
	}
}
