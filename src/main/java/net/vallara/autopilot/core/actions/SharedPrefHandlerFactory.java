/*
 * In debuggable builds only, reads one top-level value from an account's configuration by key and
 * returns it in a Bundle under EXTRA_KEY_SP_VALUE. This action runs asynchronously. The
 * configuration's toString output is parsed as JSON with Gson, the key is looked up at the root,
 * and the value is returned as a boolean, a double or a string. Any miss returns null, including a
 * release build, a null request, an unknown account, an empty key or a value that is not a
 * primitive.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.call.CachedServiceFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.utils.AppUtils;

public class SharedPrefHandlerFactory extends CachedServiceFactory<ServiceAction> {

    @Override
    public ServiceAction createAction(Context context, ServiceHub registry) {
        return new ServiceAction(context, registry) {
            @Override
            public boolean isSynchronous() {
                return false;
            }

            @Override
            public int getResultType() {
                return 0;
            }

            @Override
            public Bundle handle(Bundle request) {
                if (!AppUtils.isDebuggable(context) || request == null) {
                    return null;
                }

                // debug mode only
                String accountId = request.getString("EXTRA_KEY_ACCOUNT_ID");
                ServiceManager serviceGroup = getServiceManager().getService(Topic.of(accountId));

                if (serviceGroup == null) {
                    return null;
                }
                String spKey = request.getString("EXTRA_KEY_SP_KEY");
                ConfigService configService = serviceGroup.getService(ConfigService.class);
                if (configService == null) {
                    return null;
                }

                if (!TextUtils.isEmpty(spKey)) {
                    // The config goes through its string form. If that string does not parse to a
                    // JSON object, root is null and the call ends.
                    JsonObject root = JsonUtils.parseObject(configService.getConfig().toString());
                    if (root == null) {
                        return null;
                    }
                    // Only top-level keys match: a key such as "a.b" is looked up literally, not
                    // as a path.
                    JsonElement value = root.get(spKey);
                    if (value == null) {
                        return null;
                    }
                    JsonPrimitive primitive;
                    try {
                        // Objects, arrays and JSON null are not primitives, and Gson throws for
                        // them here. The catch turns that into a null result.
                        primitive = value.getAsJsonPrimitive();
                    } catch (Exception exp) {
                        return null;
                    }

                    Bundle callBack = new Bundle();
                    if (primitive.isBoolean()) {
                        callBack.putBoolean("EXTRA_KEY_SP_VALUE", primitive.getAsBoolean());
                        return callBack;
                    } else if (primitive.isNumber()) {
                        // Every number comes back as a double, so an int 5 arrives as 5.0, and
                        // longs above 2^53 can lose precision.
                        callBack.putDouble("EXTRA_KEY_SP_VALUE", primitive.getAsNumber().doubleValue());
                        return callBack;
                    } else if (primitive.isString()) {
                        callBack.putString("EXTRA_KEY_SP_VALUE", primitive.getAsString());
                        return callBack;
                    }

                }
                // Reached when spKey is null or empty.
                return null;
            }
        };
    }
}
