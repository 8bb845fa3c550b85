/*
 * Runs repeating tasks that are looked up by key. scheduleCountdown wraps a CountdownTask in an
 * ExecutorTimerTask and puts it on one daemon Timer. On each tick the wrapper only hands the real
 * task to a cached pool of daemon threads, so slow work does not hold up the Timer thread. Both
 * key maps are changed under the scheduledTasks lock. shutdown stops the pool and the timer and
 * sets the singleton to null, so getInstance returns null after it.
 */
package cc.garbelix.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 倒计时管理器，负责管理倒计时任务
 *
 */
public class CountdownManager {

	private static CountdownManager instance = new CountdownManager();

	/**
	 * Maps each key to the wrapper that is actually on the Timer; cancelling that wrapper stops
	 * further ticks for the key.
	 */
	private final Map<String, ExecutorTimerTask> scheduledTasks = new HashMap<String, CountdownManager.ExecutorTimerTask>();

	/**
	 * Maps each key to the original CountdownTask, which getTimerTask returns.
	 */
	private final Map<String, TimerTask> timerTasks = new HashMap<String, TimerTask>();

	/**
	 * A single daemon timer thread is shared by all countdowns.
	 */
	private Timer timer = new Timer("timer-countdown", true);

	/**
	 * The pool's threads are daemons, so queued countdown work does not keep the process alive.
	 * They are named pool-countdown1, pool-countdown2 and so on.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		final AtomicInteger counter = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread t = new Thread(Thread.currentThread().getThreadGroup(), r, "pool-countdown" + counter.getAndIncrement(), 0);
			t.setDaemon(true);
			if (t.getPriority() != Thread.NORM_PRIORITY) {
				t.setPriority(Thread.NORM_PRIORITY);
			}

			return t;
		}
	});

	private CountdownManager() {

	}

	public static CountdownManager getInstance() {
		return instance;
	}

	public Future<?> submit(Runnable runnable) {
		return executor.submit(runnable);
	}

	/**
	 * 安排一个倒计时任务
	 * 
	 * @param countdownTask
	 *            倒计时任务
	 * @param initialDelay
	 *            初始延迟(ms)
	 * @param period
	 *            倒计时周期(ms)
	 */
	public void scheduleCountdown(CountdownTask countdownTask, long initialDelay, long period) {
		ExecutorTimerTask task = new ExecutorTimerTask(countdownTask);

		synchronized(scheduledTasks) {
			// Reusing a key replaces both map entries and cancels the earlier wrapper.
			ExecutorTimerTask previous = scheduledTasks.put(countdownTask.getKey(), task);
			if (previous != null) {
				previous.cancel();
			}
			timerTasks.put(countdownTask.getKey(), countdownTask);
		}

		// Timer.schedule with a period runs at fixed delay. This call is made outside the lock.
		timer.schedule(task, initialDelay, period);
	}

	/**
	 * 取消指定Key的任务
	 * 
	 * @param key
	 */
	public void cancelCountdown(String key) {
		ExecutorTimerTask task = null;
		TimerTask origin = null;

		synchronized(scheduledTasks) {
			task = scheduledTasks.remove(key);
			origin = timerTasks.remove(key);
		}

		// Cancels the wrapper so no more ticks are queued, and also calls cancel on the original
		// task.
		if (task != null) {
			task.cancel();
			origin.cancel();
		}
	}
	
	/**
	 * 中止倒计时服务
	 */
	public void shutdown() {
		executor.shutdownNow();
		executor = null;

		timer.cancel();
		timer = null;
		
		instance = null;

		scheduledTasks.clear();
	}

	/**
	 * 获取指定key的任务
	 * 
	 * @param key
	 * @return
	 */
	public TimerTask getTimerTask(String key) {
		return this.timerTasks.get(key);
	}

	/**
	 * 定时触发时把原任务交给线程池执行
	 */
	private class ExecutorTimerTask extends TimerTask {

		private TimerTask task;

		public ExecutorTimerTask(TimerTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			// Runs on the Timer thread and returns right after queuing, so two runs of one task
			// can overlap when a run lasts longer than the period.
			executor.submit(task);
		}

	}

}
