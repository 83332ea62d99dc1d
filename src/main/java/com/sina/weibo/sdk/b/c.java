/*
 * Runs a subclass's o() on whatever thread executes the FutureTask S, and delivers the result to
 * onPostExecute on the main thread. The caller hands S to an executor. R's call sets the thread
 * priority from T and invokes o(). When S completes, done() wraps the task and its result in an
 * a_2 and posts it to handler x. The handler then calls onPostExecute and sets Q to b.ab. Only
 * message code 1, sent on normal completion and, with a null result, when o() throws, reaches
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
public abstract class c<Params, Progress, Result> {

    /**
     * Indicates the current status of the task.
     */
    public static final class b {
        /**
         * Z, aa and ab are compile-time constants, so ac holds 1, 2, 3 even though it is declared
         * before them.
         */
        private static final int[] ac = { b.Z, b.aa, b.ab};
        
        /**
         * Indicates that the task has not been executed yet.
         */
        public static final int Z = 1;

        /**
         * Indicates that the task is running.
         */
        public static final int aa = 2;

        /**
         * Indicates that {@link c#onPostExecute(Object)} has finished.
         */
        public static final int ab = 3;

        /**
         * Returns a copy so callers cannot change the shared array.
         */
        public static int[] p() {
            return ac.clone();
        }
        protected b() {
        }
    }

    /**
     * Status of this task
     */
    volatile int Q = b.Z;
    
    /**
     * Priority of the thread when the task executes
     */
    int T = 5;
    
    /**
     * Parameters of the task
     */
    Params[] U;

    /**
     * Uses the main looper so onPostExecute runs on the main thread no matter which thread done()
     * ran on.
     */
    Handler x = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public final void handleMessage(Message message) {
            // Y[0] is the single result that done() packed through the varargs constructor.
            a_2 result = (a_2) message.obj;
            switch (message.what) {
                case 0x1:
                    result.X.onPostExecute(result.Y[0]);
                    // The status changes only after onPostExecute returns, so Q is not yet b.ab
                    // while it runs.
                    result.X.Q = b.ab;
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
    final d<Params, Result> R = new d<Params, Result>() {
        // Runs on the executor's thread, not the main thread.
        public final Result call() {
            // T defaults to 5 and is applied as the thread's priority through
            // Process.setThreadPriority, where a larger value means a lower priority.
            android.os.Process.setThreadPriority(c.this.T);
            return o();
        }
    };
    
    /**
     * Configured {@link FutureTask}, could be passed in {@link java.util.concurrent.Executor} for
     * execution.
     */
    public final FutureTask<Result> S = new c_2(R) {
        // Called once S finishes, whether by normal return, cancellation or failure.
        @Override
        protected final void done() {
            Message message = Message.obtain();
            Result result = null;
            try {
                // S has already completed here, so get() returns at once with o()'s value.
                result = get();
                message.what = 1;
            } catch (CancellationException ce) {
                // Cancellation leaves result null and uses code 3, which the handler skips.
                message.what = 3;
            } catch (ExecutionException e) {
                // A failed o() still reaches onPostExecute, with a null result.
                message.what = 1;
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A null result still becomes a one-element array, so Y[0] always exists.
            message.obj = new a_2<Result>(c.this, result);
            x.sendMessage(message);
        }

        @Override
        public int compareTo(Object another) {
            // Every pair compares equal, so an ordered queue does not order these futures by the
            // priority field.
            return 0;
        }
    };

    /**
     * Runs on the UI thread after {@link #o}.
     * 
     * @param result The result of the operation computed by
     *            {@link #o}.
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
    protected abstract Result o();

    /**
     * Worker class to process the task
     * 
     * @param <Params> Type of parameters
     * @param <Result> Return type
     */
    private abstract static class d<Params, Result> implements Callable<Result> {
        /**
         * Priority of the task
         */
        int priority = 10;

        /**
         * Parameters passed in
         */
        Params[] ad;
    }

    /**
     * Class of the asynchronous result
     * 
     * @param <Data> Type of data
     */
    private static final class a_2<Data> {
        final c X;
        final Data[] Y;
        
        /**
         * Varargs turns a single result into Y with length 1.
         */
        a_2(c task, Data... data) {
            this.X = task;
            this.Y = data;
        }
    }

    /**
     * Future that carries the priority of its worker.
     */
    private abstract class c_2 extends FutureTask<Result> implements Comparable<Object> {
        int priority;

        public c_2(d worker) {
            super(worker);
            // Copied from the worker, whose priority defaults to 10; compareTo does not read it.
            this.priority = worker.priority;
        }
    }
}
