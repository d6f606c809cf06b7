package com.norvania.dpaysdk.util.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base for background work. Each run calls onPreExecute on the calling thread (the UI thread for
 * every caller), doInBackground on a shared pool thread and then onResult on the main thread.
 * A run carries a task id; cancel(taskId) drops the pending runs of that id, so their onResult
 * never comes. cancelAll drops every pending run and ends the task with onFinish.
 */
public abstract class AsyncTask {

    /**
     * Shared by all tasks. Daemon threads, so an idle pool never keeps the process alive.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "dpay-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The runs whose onResult is still due; a run left out of this list is not delivered.
     */
    private final ArrayList<Run> runs = new ArrayList<Run>();

    private Object[] lastParams = new Object[0];

    private boolean finished;

    private static class Run {
        final String taskId;

        Run(String taskId) {
            this.taskId = taskId;
        }
    }

    /**
     * Starts a run under taskId. With replace set, the pending runs of the same id are cancelled
     * first; otherwise they go on and each delivers its own result.
     */
    public void execute(String taskId, boolean replace, Object... params) {
        if (replace) {
            cancel(taskId);
        }
        lastParams = params;
        final Run run = new Run(taskId);
        synchronized (runs) {
            runs.add(run);
        }
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean pending;
                        synchronized (runs) {
                            pending = runs.remove(run);
                        }
                        if (pending) {
                            onResult(result, run.taskId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs without a task id and without params; only cancelAll stops it.
     */
    public void executeUnnamed() {
        execute(null, false);
    }

    /**
     * Runs again under taskId with the params of the last run.
     */
    public void executeRepeated(String taskId, boolean replace) {
        execute(taskId, replace, lastParams);
    }

    /**
     * The pending runs of taskId will not deliver onResult. The task stays usable.
     */
    public void cancel(String taskId) {
        synchronized (runs) {
            for (int i = runs.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(runs.get(i).taskId, taskId)) {
                    runs.remove(i);
                }
            }
        }
    }

    /**
     * Drops every pending run and calls onFinish, only the first time.
     */
    public void cancelAll() {
        synchronized (runs) {
            runs.clear();
        }
        if (!finished) {
            finished = true;
            onFinish();
        }
    }

    public void onPreExecute() {
    }

    public abstract Object doInBackground(Object... params);

    public void onResult(Object result, String taskId) {
    }

    public void onFinish() {
    }
}
