/*
 * Runs a Runnable once after a delay on a handler created for the given request context, with each
 * new schedule replacing the pending one. Calls pass through the BaseTask abstraction to
 * DefaultTask. In DefaultTask, cancel and stop both just remove the pending callback, so the task
 * can be scheduled again afterwards.
 */
package com.amap.location.networklocator.utils;

import scheduler.RequestContext;
import scheduler.TaskHandler;
import sdk.SdkContext;

public class ThrottledTask {

    private BaseTask delegate;

    public ThrottledTask(final RequestContext requestContext, Runnable runnable){
        delegate = new DefaultTask(requestContext, runnable);
    }

    /**
     * 延迟调度，再次调用会先清除上次调用的任务
     */
    public void scheduleDelayed(long delay) {
        delegate.scheduleDelayed(delay);
    }

    /**
     * 取消已调度的任务
     */
    public void cancel() {
        delegate.cancel();
    }

    /**
     * 停止调度任务
     */
    public void stop() {
        delegate.stop();
    }

    private static abstract class BaseTask {
        protected Runnable task;

        protected BaseTask(Runnable task) {
            this.task = task;
        }

        abstract void scheduleDelayed(long delay);

        abstract void cancel();

        abstract void stop();
    }

    private static class DefaultTask extends BaseTask {
        private TaskHandler handler;

        protected DefaultTask(RequestContext requestContext, Runnable task) {
            super(task);
            // One handler per task, created once here with a null second argument and reused for
            // every schedule.
            handler = SdkContext.getHandlerFactory().createHandler(requestContext, null);
        }

        @Override
        void scheduleDelayed(long delay) {
            // Removing before posting keeps at most one pending run of this Runnable. For example,
            // scheduleDelayed(1000) followed 200 ms later by scheduleDelayed(500) runs it once, at
            // about 700 ms.
            handler.removeCallbacks(task);
            handler.postDelayed(task, delay);
        }

        @Override
        void cancel() {
            handler.removeCallbacks(task);
        }

        @Override
        void stop() {
            // Identical to cancel; the handler is kept, so a later scheduleDelayed still works.
            handler.removeCallbacks(task);
        }
    }
}
