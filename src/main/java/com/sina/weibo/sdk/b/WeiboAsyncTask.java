/*
 * Runs a subclass's doInBackground() on whatever thread executes the FutureTask future, and
 * delivers the result to onPostExecute on the main thread. The caller hands future to an executor.
 * worker's call sets the thread priority from threadPriority and invokes doInBackground(). When
 * future completes, done() wraps the task and its result in an AsyncResult and posts it to
 * handler. The handler then calls onPostExecute and sets status to Status.FINISHED. Only message
 * code 1, sent on normal completion and, with a null result, when doInBackground() throws, reaches
 * onPostExecute; cancellation sends code 3, which the handler ignores.
 */
package com.sina.weibo.sdk.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Base class of background tasks whose result is delivered on the main thread.
 */
public abstract class WeiboAsyncTask<Params, Progress, Result> {

    /**
     * Indicates the current status of the task.
     */
    public static final class Status {
        /**
         * PENDING, RUNNING and FINISHED are compile-time constants, so VALUES holds 1, 2, 3 even
         * though it is declared before them.
         */
        private static final int[] VALUES = { Status.PENDING, Status.RUNNING, Status.FINISHED};
        
        /**
         * Indicates that the task has not been executed yet.
         */
        public static final int PENDING = 1;

        /**
         * Indicates that the task is running.
         */
        public static final int RUNNING = 2;

        /**
         * Indicates that {@link WeiboAsyncTask#onPostExecute(Object)} has finished.
         */
        public static final int FINISHED = 3;

        /**
         * Returns a copy so callers cannot change the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }
        protected Status() {
        }
    }

    /**
     * Status of this task
     */
    volatile int status = Status.PENDING;
    
    /**
     * Priority of the thread when the task executes
     */
    int threadPriority = 5;
    
    /**
     * Parameters of the task
     */
    Params[] params;

    /**
     * Uses the main looper so onPostExecute runs on the main thread no matter which thread done()
     * ran on.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public final void handleMessage(Message message) {
            // data[0] is the single result that done() packed through the varargs constructor.
            AsyncResult result = (AsyncResult) message.obj;
            switch (message.what) {
                case 0x1:
                    result.task.onPostExecute(result.data[0]);
                    // The status changes only after onPostExecute returns, so status is not yet
                    // Status.FINISHED while it runs.
                    result.task.status = Status.FINISHED;
                    // Prevent task being hold
                    message.obj = null;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Worker which runs the task in the background.
     */
    final Worker<Params, Result> worker = new Worker<Params, Result>() {
        // Runs on the executor's thread, not the main thread.
        public final Result call() {
            // threadPriority defaults to 5 and is applied as the thread's priority through
            // Process.setThreadPriority, where a larger value means a lower priority.
            android.os.Process.setThreadPriority(WeiboAsyncTask.this.threadPriority);
            return doInBackground();
        }
    };
    
    /**
     * Configured {@link FutureTask}, could be passed in {@link java.util.concurrent.Executor} for
     * execution.
     */
    public final FutureTask<Result> future = new PriorityFuture(worker) {
        // Called once future finishes, whether by normal return, cancellation or failure.
        @Override
        protected final void done() {
            Message message = Message.obtain();
            Result result = null;
            try {
                // future has already completed here, so get() returns at once with
                // doInBackground()'s value.
                result = get();
                message.what = 1;
            } catch (CancellationException ce) {
                // Cancellation leaves result null and uses code 3, which the handler skips.
                message.what = 3;
            } catch (ExecutionException e) {
                // A failed doInBackground() still reaches onPostExecute, with a null result.
                message.what = 1;
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A null result still becomes a one-element array, so data[0] always exists.
            message.obj = new AsyncResult<Result>(WeiboAsyncTask.this, result);
            handler.sendMessage(message);
        }

        @Override
        public int compareTo(Object another) {
            // Every pair compares equal, so an ordered queue does not order these futures by the
            // priority field.
            return 0;
        }
    };

    /**
     * Runs on the UI thread after {@link #doInBackground}.
     * 
     * @param result The result of the operation computed by
     *            {@link #doInBackground}.
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Override this method to perform a computation on a background thread.
     * 
     * @return A result, defined by the subclass of this task.
     * 
     * @see #onPostExecute
     */
    protected abstract Result doInBackground();

    /**
     * Worker class to process the task
     * 
     * @param <Params> Type of parameters
     * @param <Result> Return type
     */
    private abstract static class Worker<Params, Result> implements Callable<Result> {
        /**
         * Priority of the task
         */
        int priority = 10;

        /**
         * Parameters passed in
         */
        Params[] params;
    }

    /**
     * Class of the asynchronous result
     * 
     * @param <Data> Type of data
     */
    private static final class AsyncResult<Data> {
        final WeiboAsyncTask task;
        final Data[] data;
        
        /**
         * Varargs turns a single result into data with length 1.
         */
        AsyncResult(WeiboAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * Future that carries the priority of its worker.
     */
    private abstract class PriorityFuture extends FutureTask<Result> implements Comparable<Object> {
        int priority;

        public PriorityFuture(Worker worker) {
            super(worker);
            // Copied from the worker, whose priority defaults to 10; compareTo does not read it.
            this.priority = worker.priority;
        }
    }
}
