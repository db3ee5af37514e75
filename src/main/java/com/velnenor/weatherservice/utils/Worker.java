package com.velnenor.weatherservice.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Worker which handles tasks on a background thread and executing them in a certain order.
 * A number of tasks can be queued with execution priority and an interrupt option.
 * Please note that some tasks can not be interrupted.
 */
public final class Worker {
    private final PriorityQueue<Task> mTaskQueue;
    private final Handler mBackgroundThreadHandler;
    private final Handler mMainThreadHandler;
    private final HandlerThread mBackgroundThread;
    private boolean mClosing;
    private boolean mClosed;
    private int mSequenceIndex;
    private Task mExecutingTask;
    private final int mPriority;

    private static final ArrayList<Worker> sPool = new ArrayList<Worker>();

    private final Runnable mBackgroundThreadRunnable =
            new Runnable() {
                @Override
                public void run() {
                    // Always clear interrupted status before calling onExecute.
                    Thread.interrupted();
                    // A task cancelled after dispatch skips onExecute, but its onFinish still runs
                    // on the main thread.
                    if (!mExecutingTask.isCanceled()) {
                        mExecutingTask.onExecute();
                    }
                    synchronized (mMainThreadHandler) {
                        mMainThreadHandler.post(mMainThreadRunnable);
                    }
                }
            };

    private final Runnable mMainThreadRunnable =
            new Runnable() {
                @Override
                public void run() {
                    mExecutingTask.onFinish();
                    // Clearing the executing task before executeNextTask is what allows the next
                    // task to be dispatched; only one task runs at a time.
                    mExecutingTask = null;
                    executeNextTask();
                }
            };

    public abstract static class Task {
        final String mName;
        boolean mOnMainThread;
        boolean mCanceled;
        int mSequence;
        int mPriority;
        boolean mInterruptOnCancel;

        public Task(String name) {
            mName = name;
        }

        /**
         * A task extending this class should implement this method.
         */
        public abstract void onExecute();

        /**
         * This method is running on the main thread, is called when the
         * work that should be performed on the thread is finished. Override this
         * method and place code to be run on UI-thread here.
         */
        public void onFinish() {
            // Leave empty to be overridden in sub-class.
        }

        private boolean isCanceled() {
            return mCanceled;
        }
    }

    private Worker(String name, int priority) {
        mPriority = priority;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        if (name != null) {
            name += " [" + priority + "]";
        } else {
            name = "Worker [" + priority + "]";
        }
        Comparator<Task> comparator = new Comparator<Task>() {

            @Override
            public int compare(Task lhs, Task rhs) {
                if (lhs.mPriority != rhs.mPriority) {
                    // Higher mPriority runs first. Equal priorities run in posting order, by
                    // sequence.
                    return rhs.mPriority - lhs.mPriority;
                } else {
                    return lhs.mSequence - rhs.mSequence;
                }
            }
        };
        mTaskQueue = new PriorityQueue<Task>(11, comparator);

        mBackgroundThread = new HandlerThread(name, priority);
        mBackgroundThread.start();
        Looper looper = mBackgroundThread.getLooper();
        // getLooper returns null only when the thread is not alive.
        if (looper == null) {
            throw new IllegalStateException("Thread looper is null.");
        }
        mBackgroundThreadHandler = new Handler(looper);
        // The queue is still empty here, so this call only runs the closing check.
        executeNextTask();
    }

    /**
     * Returns a worker of the specified priority, re-using one that may be cached.
     *
     * @param name Name of the worker, useful for debugging.
     * @param priority Priority of the worker's background thread, as passed to HandlerThread.
     * @return an instance of Worker.
     */
    public static Worker obtain(String name, int priority) {
        synchronized (sPool) {
            ArrayList<Worker> pool = sPool;
            for (int i = pool.size() - 1; i >= 0; i--) {
                if (pool.get(i).getPriority() == priority) {
                    // A cached worker is removed from the pool so it is never handed out twice.
                    // The name argument is ignored when reusing one.
                    return pool.remove(i);
                }
            }
            return new Worker(name, priority);
        }
    }

    /**
     * Add a task to the queue. The task is executed on the worker's background
     * thread, or on the main thread if the task is marked to run there.
     *
     * @param task the task which's onExecute method is to be executed by the
     *            worker.
     * @param cancelable Indicates whether this task should be interrupted when
     *            canceled.
     */
    public void post(Task task, boolean cancelable) {
        if (task == null) {
            throw new IllegalArgumentException("Cannot post null task.");
        }
        task.mCanceled = false;
        task.mInterruptOnCancel = cancelable;
        task.mSequence = mSequenceIndex++;
        synchronized (mTaskQueue) {
            // Re-posting a task that is already queued resets its cancel flag and sequence but
            // does not add a second entry.
            if (!mTaskQueue.contains(task)) {
                mTaskQueue.add(task);
            }
        }
        executeNextTask();
    }

    /**
     * Cancels all existing tasks, including the currently executing task. The
     * background thread is interrupted if the executing task was posted to be
     * interrupted on cancel.
     */
    public void cancelAll() {
        synchronized (mTaskQueue) {
            // Only the executing task can be interrupted, and only if it was posted as cancelable.
            // Queued tasks are just flagged and skipped when dequeued.
            if (mExecutingTask != null) {
                cancel(mExecutingTask);
            }
            for (Task task : mTaskQueue) {
                task.mCanceled = true;
            }
        }
    }

    private void cancel(Task task) {
        if (task == null) {
            throw new IllegalArgumentException("Cannot cancel null task.");
        }
        task.mCanceled = true;
        synchronized (mTaskQueue) {
            if (mExecutingTask == task) {
                if (task.mInterruptOnCancel) {
                    mBackgroundThread.interrupt();
                }
            }
        }
    }

    private void quit() {
        synchronized (mTaskQueue) {
            // Guarded by mClosed, so quitting more than once has no further effect.
            if (!mClosed) {
                mClosed = true;
                Looper looper = mBackgroundThread.getLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        }
    }

    private int getPriority() {
        return mPriority;
    }

    private void executeNextTask() {
        synchronized (mTaskQueue) {
            if (mExecutingTask == null && !mClosed && !mTaskQueue.isEmpty()) {
                Task task = null;
                // Cancelled tasks are discarded. If the last one removed is also cancelled,
                // nothing is dispatched.
                do {
                    task = mTaskQueue.remove();
                } while (task.isCanceled() && !mTaskQueue.isEmpty());
                if (!task.isCanceled()) {
                    mExecutingTask = task;
                    if (task.mOnMainThread) {
                        synchronized (mMainThreadHandler) {
                            mMainThreadHandler.post(mBackgroundThreadRunnable);
                        }
                    } else {
                        mBackgroundThreadHandler.post(mBackgroundThreadRunnable);
                    }
                }
            }
            // A closing worker quits its looper only once the queue has drained.
            if (mClosing && mTaskQueue.isEmpty()) {
                quit();
            }
        }
    }

    private void close() {
        // Locks sPool before mTaskQueue.
        synchronized (sPool) {
            sPool.remove(this);
            synchronized (mTaskQueue) {
                if (!mClosed) {
                    mClosing = true;
                    quit();
                }
            }
        }

    }

    /**
     * Close worker for garbage collection.
     * {@inheritDoc}
     */
    @Override
    protected void finalize() {
        try {
            close();
        } finally {
            try {
                super.finalize();
            } catch (Throwable e) {
                // Ignore.
            }
        }
    }
}
