package kti.xml.servlet.template;

// A file of a template cannot be read

public class ServerUnaccessibleException extends Exception {

	public ServerUnaccessibleException(String message) {
		super(message);
	}
}
