package examserver;

/**
 * Test helper: starts the exam-service stand-in once and sends the JVM's http:// traffic to it
 * (http.proxyHost/http.proxyPort), so the app's own http://api.exam.example/... URLs reach it.
 */
public final class StandIn {
	private static ExamServer server;

	public static synchronized ExamServer start() {
		// Starts once per JVM; later calls return the same server and leave the proxy properties
		// as they are.
		if (server == null) {
			try {
				server = new ExamServer().start();
			} catch (java.io.IOException e) {
				// server stays null, so the next call tries again.
				throw new IllegalStateException(e);
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			// Empty, so every host goes through the proxy, including those the JVM's default list
			// exempts.
			System.setProperty("http.nonProxyHosts", "");
		}
		return server;
	}
}
