package ru.meltavan.customerclient.common.AsyncAction;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.meltavan.customerclient.common.LogUtil;

/**
 * Фоновое выполнение работы и возврат в главный поток.
 */
public class AsyncAction {

    private static final ExecutorService mExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AsyncAction");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs func on a background thread; its result or exception goes to feedback on the main
     * thread.
     */
    public static <T> void run(final IFunc<T> func, final IActionFeedback<T> feedback) {
        mExecutor.execute(() -> {
            try {
                final T result = func.Func();
                runInMainThread(() -> feedback.onResponse(result));
            } catch (final Exception e) {
                runInMainThread(() -> feedback.onFailure(e));
            }
        });
    }

    /**
     * Runs func on a background thread; the result is dropped and an exception is only logged.
     */
    public static <T> void run(final IFunc<T> func) {
        mExecutor.execute(() -> {
            try {
                func.Func();
            } catch (Exception e) {
                LogUtil.log(e);
            }
        });
    }

    /**
     * On the main thread the action runs at once; from any other thread it is posted to it.
     */
    public static void runInMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    /**
     * Posts the action to the main thread after delayMs milliseconds.
     */
    public static void runInMainThread(Runnable action, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMs);
    }
}
