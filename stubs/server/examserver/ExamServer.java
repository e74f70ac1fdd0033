package examserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the exam service (test code, not part of the app). An HTTP server on a loopback
 * port; the app's http://api.exam.example/... URLs reach it through the JVM's
 * http.proxyHost/http.proxyPort. Each request goes by its path to the handler that an area's
 * {@link Endpoints} class registered.
 */
public class ExamServer {
	public static final String HOST = "api.exam.example";
	public static final String BASE = "http://" + HOST;

	private final Store store;
	private final Map<String, Handler> exact = new HashMap<String, Handler>();
	private final Map<String, Handler> prefixes = new LinkedHashMap<String, Handler>();
	private HttpServer http;
	private ExecutorService executor;

	/** With the data in stubs/server/data (or the system property examserver.data). */
	public ExamServer() {
		this(new File(System.getProperty("examserver.data", "stubs/server/data")));
	}

	public ExamServer(File dataDir) {
		store = new Store(dataDir);
		// One line per area of endpoints.
		add(new AccountEndpoints(store));
		add(new PracticeEndpoints(store));
		add(new CollectionEndpoints(store));
		add(new CommunityEndpoints(store));
		add(new PurchaseEndpoints(store));
		add(new ProfileEndpoints(store));
		add(new AnalysisEndpoints(store));
		add(new PaperEndpoints(store));
		add(new NewerEndpoints(store));
		add(new HomeEndpoints(store));
		add(new UpdateEndpoints(store));
	}

	private void add(Endpoints endpoints) {
		endpoints.routes(this);
	}

	/** Routes requests for exactly PATH to the handler. */
	public void on(String path, Handler handler) {
		exact.put(path, handler);
	}

	/** Routes requests for exactly PATH on another HOST (a service outside api.exam.example) to the handler. */
	public void on(String host, String path, Handler handler) {
		exact.put(host.toLowerCase() + path, handler);
	}

	/** Routes requests for paths that start with PREFIX (and have no exact route) to the handler. */
	public void under(String prefix, Handler handler) {
		prefixes.put(prefix, handler);
	}

	public Store store() {
		return store;
	}

	public synchronized ExamServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::dispatch);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "exam-stand-in");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.start();
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public synchronized void stop() {
		http.stop(0);
		executor.shutdown();
	}

	private void dispatch(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Request req = new Request(ex);
			Handler h = HOST.equalsIgnoreCase(req.host) ? route(req.path) : exact.get(req.host.toLowerCase() + req.path);
			reply = h == null ? Reply.notFound(req.host + req.path) : h.handle(req);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
		}
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Handler route(String path) {
		Handler h = exact.get(path);
		if (h != null)
			return h;
		for (Map.Entry<String, Handler> e : prefixes.entrySet())
			if (path.startsWith(e.getKey()))
				return e.getValue();
		return null;
	}
}
