package examserver;

/**
 * Stand-in for the exam service (test code): answers one route of the stand-in.
 */
public interface Handler {
	Reply handle(Request req) throws Exception;
}
