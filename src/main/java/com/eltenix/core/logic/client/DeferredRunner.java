package com.eltenix.core.logic.client;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.log.CoreLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Класс производит выставление и исполнение запущеных перед инициализацией Runnable`ев.
 */
public class DeferredRunner {
    private ArrayList<Runnable> queue = new ArrayList<>();

    /**
     * Запускает выполнение отложеных заданий принимает решение о выставлении или запуске немедленно.
     * @param runnable - выставляемое или сразу же исполняемое задание.
     */
    public void runOrDefer(Runnable runnable) {
        // Null tasks are dropped here and never queued.
        if (runnable == null)
            return;

        // Tasks submitted before initialization are held in submission order until runDeferred is
        // called.
        if (!SDKClient.getInstance().isInitialized()) {
            queue.add(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Производит запуск всех ранее отложенных заданий.
     */
    public void runDeferred() {
        CoreLog.d("ElteNix", "Run deferred events");

        // Each task is removed right after it runs, so a task that throws leaves itself and every
        // later task in the queue.
        Iterator<Runnable> it = queue.iterator();
        while (it.hasNext()) {
            Runnable task = it.next();
            if (task != null) {
                task.run();
            }
            it.remove();
        }
    }
}
