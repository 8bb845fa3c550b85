package cc.garbelix.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The {@code UserTask} class allows to perform background operations and
 * publish results on the UI thread without having to manipulate threads and/or
 * handlers.
 * 
 */
public abstract class UserTask<Params, Progress, Result> {
	private static final String TAG = "UserTask";

	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 10;
	/**
	 * Threads beyond the core 5 exit after 5 idle seconds.
	 */
	private static final int KEEP_ALIVE = 5;

	/**
	 * The pool keeps 5 core threads and queues further tasks without a bound, so every queued
	 * task eventually runs and no task is dropped.
	 */
	private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>();

	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "UserTask #" + mCount.getAndIncrement());
		}
	};

	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			WORK_QUEUE, THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_POST_CANCEL = 0x3;

	/**
	 * Handler() binds to the Looper of the thread that first loads this class, so callbacks arrive
	 * there. The class must first be touched on the UI thread.
	 */
	private static final InternalHandler HANDLER = new InternalHandler();

	/**
	 * Volatile because execute writes it on the caller thread and finish writes it on the handler
	 * thread. It moves PENDING, then RUNNING, then FINISHED; a cancelled task stays RUNNING.
	 */
	private volatile Status status = Status.PENDING;

	/**
	 * Indicates the current status of the task. Each status will be set only
	 * once during the lifetime of a task.
	 */
	public enum Status {

		/**	 * 任务等待执行	 */
		PENDING,

		/**
		 * Indicates that the task is running.
		 */
		RUNNING,

		/**
		 * Indicates that {@link UserTask#onPostExecute} has finished.
		 */
		FINISHED,
	}

	/**
	 * Returns the current status of this task.
	 * 
	 * @return The current status.
	 */
	public final Status getStatus() {
		return status;
	}

	/**
	 * Override this method to perform a computation on a background thread. The
	 * specified parameters are the parameters passed to {@link #execute}. The
	 * result of the computation must be returned by this method.
	 * 
	 * @param params
	 *            The parameters of the task.
	 * 
	 * @return A result, defined by the subclass of this task.
	 * 
	 * @see #onPreExecute()
	 * @see #onPostExecute
	 * @see #publishProgress
	 */
	public abstract Result doInBackground(final Params... params);

	/**
	 * Runs on the calling thread before {@link #doInBackground}.
	 * 
	 * @see #onPostExecute
	 * @see #doInBackground
	 */
	public void onPreExecute() {
	}

	/**
	 * Runs on the UI thread after {@link #doInBackground}. The specified result
	 * is the value returned by {@link #doInBackground}.
	 * 
	 * @param result
	 *            The result of the operation computed by
	 *            {@link #doInBackground}.
	 * 
	 * @see #onPreExecute
	 * @see #doInBackground
	 */
	public void onPostExecute(Result result) {
	}

	/**
	 * Runs on the UI thread after {@link #publishProgress} is invoked. The
	 * specified values are the values passed to {@link #publishProgress}.
	 * 
	 * @param values
	 *            The values indicating progress.
	 * 
	 * @see #publishProgress
	 * @see #doInBackground
	 */
	public void onProgressUpdate(Progress... values) {

	}

	/**
	 * Hook for subclasses; this class itself never invokes it.
	 * 
	 * @see #cancel(boolean)
	 * @see #isCancelled()
	 */
	public void onCancelled() {
	}

	/**
	 * Returns <tt>true</tt> if this task was cancelled before it completed
	 * normally.
	 * 
	 * @return <tt>true</tt> if task was cancelled before it completed
	 * 
	 * @see #cancel(boolean)
	 */
	public final boolean isCancelled() {
		return future.isCancelled();
	}

	/**
	 * Attempts to cancel execution of this task. This attempt will fail if the
	 * task has already completed, already been cancelled, or could not be
	 * cancelled for some other reason. If successful, and this task has not
	 * started when <tt>cancel</tt> is called, this task should never run. If
	 * the task has already started, then the <tt>mayInterruptIfRunning</tt>
	 * parameter determines whether the thread executing this task should be
	 * interrupted in an attempt to stop the task.
	 * 
	 * <p>
	 * Calling this method guarantees that {@link #onPostExecute(Object)} is
	 * never invoked. After invoking this method, you should check the value
	 * returned by {@link #isCancelled()} periodically from
	 * {@link #doInBackground(Object[])} to finish the task as early as
	 * possible.
	 * 
	 * @param mayInterruptIfRunning
	 *            <tt>true</tt> if the thread executing this task should be
	 *            interrupted; otherwise, in-progress tasks are allowed to
	 *            complete.
	 * 
	 * @return <tt>false</tt> if the task could not be cancelled, typically
	 *         because it has already completed normally; <tt>true</tt>
	 *         otherwise
	 * 
	 * @see #isCancelled()
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}

	/**
	 * Waits if necessary for the computation to complete, and then retrieves
	 * its result.
	 * 
	 * @return The computed result.
	 * 
	 * @throws java.util.concurrent.CancellationException
	 *             If the computation was cancelled.
	 * @throws java.util.concurrent.ExecutionException
	 *             If the computation threw an exception.
	 * @throws InterruptedException
	 *             If the current thread was interrupted while waiting.
	 */
	public final Result get() throws InterruptedException,
			ExecutionException {
		return future.get();
	}

	/**
	 * Waits if necessary for at most the given time for the computation to
	 * complete, and then retrieves its result.
	 * 
	 * @param timeout
	 *            The maximum time to wait.
	 * @param unit
	 *            The time unit for the timeout.
	 * 
	 * @return The computed result.
	 * 
	 * @throws java.util.concurrent.CancellationException
	 *             If the computation was cancelled.
	 * @throws java.util.concurrent.ExecutionException
	 *             If the computation threw an exception.
	 * @throws InterruptedException
	 *             If the current thread was interrupted while waiting.
	 * @throws java.util.concurrent.TimeoutException
	 *             If the wait timed out.
	 */
	public final Result getWithTimeout(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException,
			TimeoutException {
		return future.get(timeout, unit);
	}

	/**
	 * Computes a result, in a background thread. The specified parameters are
	 * the parameters passed to this method and can be used as input by
	 * {@link UserTask#doInBackground}.
	 * 
	 * @param params
	 *            The parameters of the task.
	 * 
	 * @return A reference to this instance of UserTask.
	 * 
	 * @throws IllegalStateException
	 *             If {@link #getStatus()} returns either
	 *             {@link UserTask.Status#RUNNING} or
	 *             {@link UserTask.Status#FINISHED}.
	 * 
	 */
	public final UserTask<Params, Progress, Result> execute(final Params... params) {
		// A task runs at most once; any state but PENDING throws.
		if (status != Status.PENDING) {
			switch (status) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task:"
						+ " the task is already running.");
			case FINISHED:
				throw new IllegalStateException("Cannot execute task:"
						+ " the task has already been executed "
						+ "(a task can be executed only once)");
			default:
				break;
			}
		}

		status = Status.RUNNING;

		// Runs on the caller thread before anything is queued, so it may touch the UI when execute
		// is called from the UI thread.
		onPreExecute();

		// Params are stored before the hand-off to the executor, which makes them visible to the
		// pool thread.
		worker.params = params;
		EXECUTOR.execute(future);

		return this;
	}

	/**
	 * This method can be invoked from {@link #doInBackground} to publish
	 * updates on the UI thread while the background computation is still
	 * running. Each call to this method will trigger the execution of
	 * {@link #onProgressUpdate} on the UI thread.
	 * 
	 * @param values
	 *            The progress values to update the UI with.
	 * 
	 * @see #onProgressUpdate
	 * @see #doInBackground
	 */
	protected final void publishProgress(Progress... values) {
		// Each call posts one message; the values array is passed without copying here.
		HANDLER.obtainMessage(MESSAGE_POST_PROGRESS,
				new TaskResult<Progress>(this, values)).sendToTarget();
	}

	/**
	 * FINISHED is set only after onPostExecute returns, so getStatus reads RUNNING inside it.
	 */
	private void finish(Result result) {
		onPostExecute(result);
		status = Status.FINISHED;
	}

	private static class InternalHandler extends Handler {
		@Override
		@SuppressWarnings({ "unchecked", "RawUseOfParameterizedType" })
		public void handleMessage(Message msg) {
			TaskResult result = (TaskResult) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// The result arrives wrapped by varargs as a one-element array, so a null result
				// is {null}.
				result.task.finish(result.data[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				result.task.onProgressUpdate(result.data);
				break;

			case MESSAGE_POST_CANCEL:
				// The future is already cancelled, so this returns false and changes nothing.
				// onPostExecute is never posted for a cancelled task.
				result.task.cancel(true);
				break;
			}
		}
	}

	private static abstract class Worker<Params, Result>
			implements Callable<Result> {
		Params[] params;
	}

	private final Worker<Params, Result> worker = new Worker<Params, Result>() {
		@Override
		public Result call() throws Exception {
			// Lower priority so background work competes less with the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			return doInBackground(params);
		}
	};

	private final FutureTask<Result> future = new FutureTask<Result>(worker) {
		@Override
		protected void done() {
			Message message;
			Result result = null;

			try {
				// done() runs only after completion, so get() does not block here.
				result = get();
			} catch (InterruptedException e) {
				// After an interrupt the result stays null and is still posted.
				Log.w(TAG, e);
			} catch (ExecutionException e) {
				// Thrown on the pool thread. No result message is sent, so onPostExecute never
				// runs and status stays RUNNING.
				throw new RuntimeException("An error occured while executing "
						+ "doInBackground()", e.getCause());
			} catch (CancellationException e) {
				// The cast makes data null rather than {null}; the cancel branch never reads it.
				HANDLER.obtainMessage(MESSAGE_POST_CANCEL,new TaskResult(UserTask.this, (Object[]) null)).sendToTarget();
				return;
			} catch (Throwable t) {
				throw new RuntimeException("An error occured while executing "
						+ "doInBackground()", t);
			}

			message = HANDLER.obtainMessage(MESSAGE_POST_RESULT,
					new TaskResult<Result>(UserTask.this, result));
			message.sendToTarget();
		}
	};

	/**
	 * Pairs the task with its payload, because one static handler serves every task.
	 */
	private static class TaskResult<Data> {
		final UserTask task;
		final Data[] data;

		TaskResult(UserTask task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}
}
