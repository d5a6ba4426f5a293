package com.example.ezh.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局线程池
 */
public class ThreadExecutorUtil {

	private static ExecutorService pool = Executors.newCachedThreadPool();

	public static ExecutorService getPool() {
		return pool;
	}
}
