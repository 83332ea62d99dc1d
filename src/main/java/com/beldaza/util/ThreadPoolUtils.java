/*
 * One shared cached pool: each task reuses an idle thread or starts a new one, with no cap on
 * threads and no shutdown here.
 */
package com.beldaza.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs network tasks on a shared background pool. */
public class ThreadPoolUtils {
	private static final ThreadPoolUtils instance = new ThreadPoolUtils();
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static ThreadPoolUtils getInstance() {
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
