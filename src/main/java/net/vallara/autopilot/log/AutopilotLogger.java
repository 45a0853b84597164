/*
 * Passes start, error and result reports from a process-wide singleton to one Listener. The
 * listener it holds by default ignores every call, so those reports go nowhere.
 */
package net.vallara.autopilot.log;

public class AutopilotLogger {

    private AutopilotLogger() {
    }

    public static AutopilotLogger getInstance() {
        // The holder class is initialized on the first call, so the instance is created lazily and
        // only once, using the JVM's class-initialization locking instead of explicit
        // synchronization.
        return InstanceHolder.INSTANCE;
    }

    public void reportError(Throwable throwable) {
        listener.onError(throwable);
    }

    public void reportResult(boolean success) {
        listener.onResult(success);
    }

    public void notifyStart() {
        listener.onStart();
    }

    public interface Listener {

        void onStart();

        void onError(Throwable throwable);

        void onResult(boolean isSuccess);
    }

    private volatile Listener listener = new Listener() {

        @Override
        public void onStart() {
            // do nothing
        }

        @Override
        public void onError(Throwable throwable) {
            // do nothing
        }

        @Override
        public void onResult(boolean isSuccess) {
            // do nothing
        }
    };

    private static class InstanceHolder {
        private static final AutopilotLogger INSTANCE = new AutopilotLogger();
    }


}
