package cn.peldarel.adk.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task's execute on a worker thread, then its onResult on the main thread.
 */
public class TaskRunner {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Task {
        Object execute();

        void onResult(Object result);
    }

    public static void run(final Task task) {
        executor.execute(() -> {
            final Object result = task.execute();
            mainHandler.post(() -> task.onResult(result));
        });
    }
}
