package com.solvito.tiku.http;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's pool of download threads: a few workers and a queue of waiting tasks, from which a
 * task that has not started yet can be taken out again.
 */
public class ThreadPoolWrap {
	private static ThreadPoolWrap instance;
	/**
	 * Core and maximum are both 3 with an unbounded queue: never more than 3 threads, extra tasks
	 * wait and are never refused for lack of room. Idle workers are not ended.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public static synchronized ThreadPoolWrap getThreadPool() {
		if (instance == null) {
			instance = new ThreadPoolWrap();
		}
		return instance;
	}

	/** Takes the task out of the queue if it is still waiting; a running task goes on. */
	public void removeTask(Runnable task) {
		// Finds only the same Runnable object that was queued.
		executor.remove(task);
	}
}
