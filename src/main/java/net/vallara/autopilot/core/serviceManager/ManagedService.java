package net.vallara.autopilot.core.serviceManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base class for services built by a ServiceManager. getService and getModule go through that
 * manager, so they work only after init has set it.
 */
@SuppressWarnings("unchecked")
public abstract class ManagedService {

    private ServiceManager manager;
    private Topic topic;

    protected Context context;

    public ManagedService() {
    }

    /**
     * get service from services
     * @param clz service class
     * @param <T> class
     */
    @Nullable
    public final <T extends ManagedService> T getService(@NonNull Class<T> clz) {
        return ((T) manager.getService(clz));
    }

    /**
     * Decide whether this Service is able to init.
     * If shouldInit() returns false, init() reports failure.
     */
    protected boolean shouldInit() {
        return true;
    }

    /**
     * Fields are set before shouldInit so subclasses can read them there. The method is final;
     * subclasses hook in through shouldInit.
     */
    public final boolean init(@NonNull Context context, @NonNull Topic topic,
                              @NonNull ServiceManager manager) {
        this.context = context;
        this.manager = manager;
        this.topic = topic;
        return shouldInit();
    }

    /**
     * Called when the owning manager is destroyed.
     */
    protected void onDestroy() {
        // To be override by subclass
    }

    /**
     * Called when this Service is started.
     */
    protected void onStart() {
        // To be override by subclass
    }

    @NonNull
    protected Topic getTopic() {
        return topic;
    }

    @NonNull
    protected ServiceManager getManager() {
        return manager;
    }

    /**
     * get module from modules
     * @param clz module class
     * @param <T> T
     */
    @Nullable
    protected final <T extends CacheableService> T getModule(@NonNull Class<T> clz) {
        return ((T) manager.getModule(clz));
    }
}
