// Stand-in for the Titanium runtime's logger (the host, which no registry serves): writes the
// tag, the message and the exception to standard error.
package org.appcelerator.kroll.common;

public class Log {
	public static void e(String tag, String msg, Throwable t) {
		System.err.println(tag + ": " + msg);
		// A null throwable would throw here, while the Titanium runtime's Log passes it to
		// Android's log, which accepts null.
		t.printStackTrace();
	}
}
