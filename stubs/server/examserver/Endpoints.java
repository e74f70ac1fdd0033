package examserver;

/**
 * Stand-in for the exam service (test code): one area of endpoints. An implementation
 * registers its routes with {@link ExamServer#on} / {@link ExamServer#under} and keeps the
 * state of its area in its own fields; data and accounts come from the shared {@link Store}.
 * To add an area, write the class and add one line to {@link ExamServer#ExamServer(java.io.File)}.
 */
public interface Endpoints {
	void routes(ExamServer server);
}
