/*
 * Runs submitted tasks on one shared thread pool.
 */
package com.garlelin.puremic.devmgr.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具类
 *
 */
public class BackgroundExecutor {
	/**
	 * The cached pool reuses idle threads and adds threads when all are busy, so queued tasks run
	 * concurrently.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	
	/**
	 * 执行异步任务
	 * @param runnable 任务
	 */
	public static void runInBackground(Runnable runnable) {
		executor.execute(runnable);
	}
}
