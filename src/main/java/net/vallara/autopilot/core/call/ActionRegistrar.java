/*
 * Fills the ServiceRegistry name table. Each register call maps one action name string to a
 * factory instance created here, and invoke later looks the name up to build the action.
 * registerAll runs from ServiceRegistry's static initializer, so all entries exist before the
 * first invoke. The factories stay in the map for good, so a factory extending
 * CachedServiceFactory hands out one shared action for its name.
 */
package net.vallara.autopilot.core.call;

import net.vallara.autopilot.core.actions.AccountLoginAction;
import net.vallara.autopilot.core.actions.AccountLogoutAction;
import net.vallara.autopilot.core.actions.AddAutoPreloadTopicsAction;
import net.vallara.autopilot.core.actions.EditCustomAudienceAction;
import net.vallara.autopilot.core.actions.EditUserPropertyAction;
import net.vallara.autopilot.core.actions.EventLogHandlerFactory;
import net.vallara.autopilot.core.actions.OccasionActionsHandlerFactory;
import net.vallara.autopilot.core.actions.OccasionEventHandlerFactory;
import net.vallara.autopilot.core.actions.TopicConfigClearHandlerFactory;
import net.vallara.autopilot.core.actions.RefreshScheduleHandlerFactory;
import net.vallara.autopilot.core.actions.RemoteConfigFrameworkHandlerFactory;
import net.vallara.autopilot.core.actions.SessionDelayHandlerFactory;
import net.vallara.autopilot.core.actions.SessionEndAction;
import net.vallara.autopilot.core.actions.SessionEnterBackgroundAction;
import net.vallara.autopilot.core.actions.SessionEnterForegroundAction;
import net.vallara.autopilot.core.actions.SessionStartAction;
import net.vallara.autopilot.core.actions.SetAudienceBooleanPropertyAction;
import net.vallara.autopilot.core.actions.SetAudienceIntPropertyAction;
import net.vallara.autopilot.core.actions.SetAudienceStringPropertyAction;
import net.vallara.autopilot.core.actions.SetCustomerUserIdAction;
import net.vallara.autopilot.core.actions.SetRtotAutoShowAction;
import net.vallara.autopilot.core.actions.SharedPrefHandlerFactory;
import net.vallara.autopilot.core.actions.ShowRtotAlterAction;
import net.vallara.autopilot.core.actions.TopicConfigHandlerFactory;
import net.vallara.autopilot.core.actions.TopicIdHandlerFactory;
import net.vallara.autopilot.core.actions.TopicIdListHandlerFactory;
import net.vallara.autopilot.core.actions.TopicStatusHandlerFactory;

/**
 * Package-private, so only classes in the call package, such as ServiceRegistry, can start
 * registration.
 */
class ActionRegistrar {
    /**
     * Twenty-seven names are registered, and all of them are distinct. Registering an existing
     * name again would replace its factory, because register is a plain HashMap put.
     */
    static final void registerAll() {
        /* Statistics. */
        ServiceRegistry.register("CALL_LOG_EVENT", new EventLogHandlerFactory());
        ServiceRegistry.register("CALL_LOG_OCCASION_ACTION_PERFORMED", new OccasionEventHandlerFactory());
        ServiceRegistry.register("CALL_GET_OCCASION_ACTIONS_TEST_NOW", new OccasionActionsHandlerFactory());

        /* User property. */
        ServiceRegistry.register("CALL_AUDIENCE_INT_PROPERTY", new SetAudienceIntPropertyAction());
        // The int, boolean and string setters each read the account id, property name and value
        // from the args bundle, and the int setter stores its value as a double.
        ServiceRegistry.register("CALL_AUDIENCE_BOOLEAN_PROPERTY", new SetAudienceBooleanPropertyAction());
        ServiceRegistry.register("CALL_AUDIENCE_STRING_PROPERTY", new SetAudienceStringPropertyAction());
        // The batch variant takes nested typed bundles in one call and requests a config update
        // only when the overrides change.
        ServiceRegistry.register("CALL_EDIT_CUSTOM_AUDIENCE", new EditCustomAudienceAction());

        // This name and CALL_SET_CUSTOMER_USERID both produce a new GdprUserSyncHandler, so both
        // calls run the same handler code.
        ServiceRegistry.register("CALL_EDIT_USER_PROPERTY", new EditUserPropertyAction());

        /* Custom user id. */
        ServiceRegistry.register("CALL_SET_CUSTOMER_USERID", new SetCustomerUserIdAction());
        /* Framework config. */
        ServiceRegistry.register("CALL_ENABLE_SCHEDULE_REFRESH_CONFIG", new RefreshScheduleHandlerFactory());
        ServiceRegistry.register("CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK", new RemoteConfigFrameworkHandlerFactory());


        /* Account. */
        ServiceRegistry.register("CALL_ACTION_ACCOUNT_LOGIN", new AccountLoginAction());
        // Login and logout return a bundle and report result type 0, while the other shown actions
        // return null with type 1.
        ServiceRegistry.register("CALL_ACTION_ACCOUNT_LOGOUT", new AccountLogoutAction());

        /* Rtot. */
        ServiceRegistry.register("CALL_ACTION_SHOW_RTOT_ALTER", new ShowRtotAlterAction());
        // The auto-show setter is the one shown action that reports isSynchronous as false.
        ServiceRegistry.register("CALL_SET_RTOT_IS_AUTO_SHOW", new SetRtotAutoShowAction());

        /* Session management. */
        ServiceRegistry.register("CALL_SESSION_START", new SessionStartAction());
        // These four session entries come from the actions package, so check the imports when
        // moving or renaming them.
        ServiceRegistry.register("CALL_SESSION_ENTER_FOREGROUND", new SessionEnterForegroundAction());
        ServiceRegistry.register("CALL_SESSION_END", new SessionEndAction());
        ServiceRegistry.register("CALL_SESSION_ENTER_BACKGROUND", new SessionEnterBackgroundAction());

        /* Topic loading. */
        ServiceRegistry.register("CALL_PRELOAD_RESOURCE", new TopicConfigClearHandlerFactory());
        // Uses a cached factory, so one action instance serves every add call. Callers pass the
        // account id and EXTRA_KEY_TOPIC_ID_LIST.
        ServiceRegistry.register("CALL_ADD_AUTO_PRELOAD_TOPICS", new AddAutoPreloadTopicsAction());
        ServiceRegistry.register("CALL_REMOVE_AUTO_PRELOAD_TOPICS", new TopicIdListHandlerFactory());
        ServiceRegistry.register("CALL_GET_TOPIC_STATUS", new TopicStatusHandlerFactory());
        ServiceRegistry.register("CALL_GET_TOPIC_CONFIG", new TopicConfigHandlerFactory());
        ServiceRegistry.register("CALL_GET_MICRO_LIFE_TIME_TOPIC_ID", new TopicIdHandlerFactory());

        /* Query value. */
        ServiceRegistry.register("CALL_GET_SESSION_END_DELAY", new SessionDelayHandlerFactory());
        // invoke resolves names only through this table, so a new action needs a register line
        // here as well as its factory class.
        ServiceRegistry.register("CALL_GET_AUTOPILOT_SP_VALUE", new SharedPrefHandlerFactory());
    }
}
