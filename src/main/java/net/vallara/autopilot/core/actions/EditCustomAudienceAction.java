/*
 * Applies a batch of typed user-property overrides to one account, then requests a config update
 * only if the stored overrides changed. handle finds the account's ServiceManager, snapshots
 * ConfigService's overrides, and writes four nested bundles (string, boolean, double, and int read
 * from the LEVEL key) through one editor that a single apply commits. It then compares the
 * overrides with the snapshot and, on a difference, sets a retry count on the account's
 * IsolatedService.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.call.ActionFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.property.VersionedUserProperty;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.IsolatedService;
import net.vallara.autopilot.utils.Assertions;

public class EditCustomAudienceAction implements ActionFactory<ServiceAction> {

    @Override
    public ServiceAction create(Context appContext, ServiceHub serviceHub) {
        return new ServiceAction(appContext, serviceHub) {

            // handle calls this before and after the edit, so it has to reflect what
            // editor.apply() wrote for the change check to work.
            private VersionedUserProperty getUserProperty(ConfigService configService) {
                return configService.getConfig().getOverrides();
            }

            // Each entry in the nested bundle becomes one editor write with the same key, and a
            // missing nested bundle writes nothing. Bundle.getString returns null when the key
            // holds another type.
            private void putStringProperties(ConfigService.ConfigEditor editor, Bundle args) {
                Bundle stringBundle = args.getBundle("EXTRA_KEY_STRING_PROPERTIES");
                if (stringBundle != null && stringBundle.keySet() != null) {
                    for (String key : stringBundle.keySet()) {
                        editor.putString(key, stringBundle.getString(key));
                    }
                }
            }

            // All four groups share one editor, and the single apply at the end commits them
            // before handle reads the overrides again.
            private void applyProperties(ConfigService configService, Bundle args) {
                ConfigService.ConfigEditor editor = configService.getEditor();
                putStringProperties(editor, args);
                putBooleanProperties(editor, args);
                putDoubleProperties(editor, args);
                putIntProperties(editor, args);
                editor.apply();
            }

            private void putBooleanProperties(ConfigService.ConfigEditor editor, Bundle args) {
                Bundle booleanBundle = args.getBundle("EXTRA_KEY_BOOLEAN_PROPERTIES");
                if (booleanBundle != null && booleanBundle.keySet() != null) {
                    for (String key : booleanBundle.keySet()) {
                        // A value of another type under the key reads as false, which is Bundle's
                        // default.
                        editor.putBoolean(key, booleanBundle.getBoolean(key));
                    }
                }
            }

            private void putDoubleProperties(ConfigService.ConfigEditor editor, Bundle args) {
                Bundle doubleBundle = args.getBundle("EXTRA_KEY_DOUBLE_PROPERTIES");
                if (doubleBundle != null && doubleBundle.keySet() != null) {
                    for (String key : doubleBundle.keySet()) {
                        editor.putDouble(key, doubleBundle.getDouble(key));
                    }
                }
            }

            private void putIntProperties(ConfigService.ConfigEditor editor, Bundle args) {
                // Integer properties come from the LEVEL bundle key. A non-int value reads as 0.
                Bundle intBundle = args.getBundle("EXTRA_KEY_LEVEL_PROPERTIES");
                if (intBundle != null && intBundle.keySet() != null) {
                    for (String key : intBundle.keySet()) {
                        editor.putInt(key, intBundle.getInt(key));
                    }
                }
            }

            @Override
            public Bundle handle(Bundle args) {
                if (args != null) {
                    String accountId = args.getString("EXTRA_KEY_ACCOUNT_ID");
                    // Uses the hub passed to create, which is the same object the action's
                    // constructor stores.
                    ServiceManager serviceManager = serviceHub.getService(Topic.of(accountId));
                    if (serviceManager == null) {
                        return null;
                    }

                    // When the flag is absent it reads as false, which selects a retry count of
                    // 1003 below.
                    boolean isFastRetry = args.getBoolean("EXTRA_KEY_IS_NEED_TO_REFRESH_CONFIG", false);
                    ConfigService configService = serviceManager.getService(ConfigService.class);
                    if (configService == null) return null;

                    // This snapshot is taken before any write, and comparing against it decides
                    // whether an update is requested.
                    VersionedUserProperty config = getUserProperty(configService);
                    applyProperties(configService, args);

                    // Only request a config update when the edit changed the user properties.
                    if (!getUserProperty(configService).equals(config)) {
                        IsolatedService updateService = serviceManager.getService(IsolatedService.class);
                        if (updateService == null) {
                            // When the overrides changed but the account has no IsolatedService, a
                            // bug is reported with the context and the call still returns
                            // normally.
                            Assertions.reportBug(getContext(), "ConfigUpdateService not exist!");
                        } else {
                            // Example: with the flag true the count passed is 1004, and otherwise
                            // it is 1003.
                            updateService.setRetryCount(isFastRetry ? 1004 : 1003);
                        }
                    }
                }
                return null;
            }

            @Override
            public boolean isSynchronous() {
                return true;
            }

            @Override
            public int getResultType() {
                // handle returns null on every path, so the result type is 1, as in the other
                // actions that return no bundle.
                return 1;
            }
        };
    }
}
