/*
 * Keeps the signed-in user's session as one shared singleton: the token, the server's UserData and
 * a LocalCache of diamonds and flowers. login and refreshUser fill currentUser from the server.
 * The token is held in memory and under KEY_TOKEN in the file_user preferences, and getToken reads
 * it back lazily. Coin and redpacket totals live on currentUser, while diamonds and flowers live
 * in localCache, which is saved to preferences as JSON after each change to them. updateCurrency
 * applies a balance change and reports it to GameManager.
 */
package com.oblario.coin.cn.profile;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.text.StringsKt;

import com.oblario.coin.cn.common.cache.PrefCache;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.ApiClient;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.http.api.bean.TaskRewardData;
import com.oblario.coin.cn.common.http.api.bean.UserData;
import com.oblario.coin.cn.common.http.core.call.ApiCallback;
import com.oblario.coin.cn.game.GameManager;
import com.google.gson.Gson;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;
import com.selvivo.util.PrefsHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class UserManager {
    /**
     * Null until a login or profile fetch succeeds; hasUser and the profile getters read it and
     * return empty strings, 0 or false while it is null.
     */
    private static UserData currentUser;
    public static final UserManager INSTANCE = new UserManager();
    private static final PrefsHelper prefs = PrefsHelper.getInstance("file_user");
    /**
     * Read once when the class loads; this text is what callbacks get when the server replies with
     * no data or no token exists.
     */
    private static final String errorMessage = HSApplication.getContext().getString(R.string.tips_network_error);
    /**
     * Mask 3 selects both defaults, so diamonds start at -1 (not yet set) and flowers as an empty
     * list until loadLocalCache finds stored JSON.
     */
    private static LocalCache localCache = new LocalCache(0, null, 3, null);
    /**
     * Empty means not yet read; getToken then falls back to the stored KEY_TOKEN value.
     */
    private static String token = "";

    private UserManager() {
    }

    private final void saveLocalCache() {
        String json = (new Gson()).toJson(localCache);
        PrefCache.INSTANCE.putString("file_user", "KEY_CACHED_DATA", json, false);
    }

    private final void loadLocalCache() {
        String json = PrefCache.INSTANCE.getString("file_user", "KEY_CACHED_DATA", "", false);
        // An empty stored string keeps the current in-memory cache, so on a first run the defaults
        // stay in place.
        if (json.length() > 0) {
            localCache = (new Gson()).fromJson(json, LocalCache.class);
        }

    }

    /**
     * Reports success at once when a user is already loaded. Otherwise, a non-empty account and
     * code go to the login API. Any other input falls back to fetching the profile with the stored
     * token, and with no token the callback gets the network-error text. callback may be null, in
     * which case results are applied without notice.
     */
    public final void login(final String account, final String code, final Function2<? super Boolean, ? super String, Unit> callback) {
        if (INSTANCE.hasUser()) {
            if (callback != null) callback.invoke(true, "");

        } else {
            String text = account;
            int nonEmpty;
            boolean hasCode;
            if (text != null && text.length() > 0) {
                nonEmpty = 1;
            } else {
                nonEmpty = 0;
            }

            if (nonEmpty != 0) {
                text = code;
                if (text != null && text.length() > 0) {
                    hasCode = true;
                } else {
                    hasCode = false;
                }

                if (hasCode) {
                    ApiClient.getInstance().login(account, code, new ApiCallback() {
                        @Override
                        public void onFailure(String errorMessage) {
                            if (callback != null) callback.invoke(false, errorMessage);

                        }

                        @Override
                        public void onSuccess(Object o) {
                            handleLoginResponse((UserData) o);
                        }

                        public void handleLoginResponse(UserData t) {
                            String message;
                            boolean success;
                            if (t == null) {
                                if (callback != null) callback.invoke(false, UserManager.errorMessage);

                            } else {
                                boolean hasNewToken;
                                if (t.user_token != null && t.user_token.length() > 0) {
                                    hasNewToken = true;
                                } else {
                                    hasNewToken = false;
                                }

                                // Only a non-empty token is stored, in memory and under KEY_TOKEN,
                                // and only then is the local cache reloaded, so a response without
                                // a token keeps the existing cache.
                                if (hasNewToken) {
                                    token = t.user_token;
                                    prefs.putString("KEY_TOKEN", t.user_token);
                                    loadLocalCache();
                                }

                                // Set even when no token came back, so hasUser turns true and
                                // later login calls return success at once.
                                currentUser = t;
                                if (callback != null) {
                                    message = "success";
                                    success = true;
                                } else {
                                    // With no callback the user data is already stored, so
                                    // returning here only skips the notification.
                                    return;
                                }

                                callback.invoke(success, message);
                            }

                        }
                    });
                } else {
                    // Without a code the account alone cannot log in, so the stored token is used
                    // to restore the session instead.
                    if (UserManager.INSTANCE.getToken().length() > 0) {
                        nonEmpty = 1;
                    } else {
                        nonEmpty = 0;
                    }

                    if (nonEmpty != 0) {
                        ApiClient.getInstance().getProfile(new ApiCallback() {
                            @Override
                            public void onFailure(String errorMessage) {
                                if (callback != null) callback.invoke(false, errorMessage);

                            }

                            @Override
                            public void onSuccess(Object o) {
                                handleUserResponse((UserData) o);
                            }

                            public void handleUserResponse(UserData t) {
                                String message;
                                boolean success;
                                if (t == null) {
                                    if (callback != null) callback.invoke(false, UserManager.errorMessage);

                                } else {
                                    // A null token in the profile response keeps the current one,
                                    // and unlike the login path a new value is not written to
                                    // preferences. The cache is reloaded on every non-empty
                                    // response.
                                    if (t.user_token != null) token = t.user_token;
                                    currentUser = t;
                                    loadLocalCache();
                                    if (callback != null) {
                                        message = "success";
                                        success = true;
                                    } else {
                                        return;
                                    }

                                    callback.invoke(success, message);
                                }

                            }
                        });
                    } else if (callback != null) callback.invoke(false, errorMessage);

                }
            } else {
                // Same token-based restore as above, used when the account is empty.
                if (UserManager.INSTANCE.getToken().length() > 0) {
                    nonEmpty = 1;
                } else {
                    nonEmpty = 0;
                }

                if (nonEmpty != 0) {
                    ApiClient.getInstance().getProfile(new ApiCallback() {
                        @Override
                        public void onFailure(String errorMessage) {
                            if (callback != null) callback.invoke(false, errorMessage);

                        }

                        @Override
                        public void onSuccess(Object o) {
                            handleUserResponse((UserData) o);
                        }

                        public void handleUserResponse(UserData t) {
                            String message;
                            boolean success;
                            if (t == null) {
                                if (callback != null) callback.invoke(false, UserManager.errorMessage);

                            } else {
                                if (t.user_token != null) token = t.user_token;
                                currentUser = t;
                                loadLocalCache();
                                if (callback != null) {
                                    message = "success";
                                    success = true;
                                } else {
                                    return;
                                }

                                callback.invoke(success, message);
                            }

                        }
                    });
                } else if (callback != null) callback.invoke(false, errorMessage);

            }
        }
    }

    /**
     * Fetches the profile only when a token exists. Failures are ignored, and a success replaces
     * currentUser with whatever the response holds, null included, without notifying GameManager.
     */
    public final void refreshUser() {
        int tokenEmpty = INSTANCE.getToken().length() == 0 ? 1 : 0;
        if (tokenEmpty == 0) {
            ApiClient.getInstance().getProfile(new ApiCallback() {
                @Override
                public void onFailure(String errorMessage) {
                }

                @Override
                public void onSuccess(Object o) {
                    handleUserRefresh((UserData) o);
                }

                public void handleUserRefresh(UserData t) {
                    currentUser = t;
                }
            });
        }

    }

    /**
     * Clears the stored and in-memory token and the user, then tells GameManager; localCache is
     * left as it is, so diamonds and flowers stay in memory.
     */
    public final void logout() {
        prefs.remove("KEY_TOKEN");
        token = "";
        currentUser = null;
        GameManager.INSTANCE.notifyLogout();
    }

    public final boolean hasToken() {
        boolean result;
        // Goes through getToken, so a token saved in preferences counts even before it has been
        // read into memory.
        if (INSTANCE.getToken().length() > 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public final boolean hasUser() {
        boolean result;
        if (currentUser != null) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public final String getAvatarUrl() {
        UserData user = currentUser;
        if (user != null) {
            UserData.UserBean userBean = user.user;
            if (userBean != null && userBean.head_image_url != null) {
                return userBean.head_image_url;
            }
        }
        return "";
    }

    public final String getUserName() {
        UserData user = currentUser;
        if (user != null) {
            UserData.UserBean userBean = user.user;
            if (userBean != null && userBean.user_name != null) {
                return userBean.user_name;
            }
        }
        return "";
    }

    public final String getInviteCode() {
        UserData user = currentUser;
        if (user != null) {
            UserData.UserBean userBean = user.user;
            if (userBean != null && userBean.invite_code != null) {
                return userBean.invite_code;
            }
        }
        return "";
    }

    public final String getPhoneId() {
        UserData user = currentUser;
        if (user != null) {
            UserData.UserBean userBean = user.user;
            if (userBean != null && userBean.phone_id != null) {
                return userBean.phone_id;
            }
        }
        return "";
    }

    public final String getWxId() {
        UserData user = currentUser;
        if (user != null) {
            UserData.UserBean userBean = user.user;
            if (userBean != null && userBean.wx_id != null) {
                return userBean.wx_id;
            }
        }
        return "";
    }

    public final String getQqId() {
        UserData user = currentUser;
        if (user != null) {
            UserData.UserBean userBean = user.user;
            if (userBean != null && userBean.qq_id != null) {
                return userBean.qq_id;
            }
        }
        return "";
    }

    public final double getCoin() {
        UserData user = currentUser;
        if (user != null) {
            UserData.CurrenciesBean currencies = user.currencies;
            if (currencies != null) {
                return currencies.coin;
            }
        }
        return 0.0D;
    }

    public final double getRedpacket() {
        UserData user = currentUser;
        if (user != null) {
            UserData.CurrenciesBean currencies = user.currencies;
            if (currencies != null) {
                return currencies.redpacket;
            }
        }
        return 0.0D;
    }

    public final boolean isInvited() {
        UserData user = currentUser;
        if (user != null) {
            UserData.UserBean userBean = user.user;
            // Only the exact value 1 counts as invited; any other number, a missing user or
            // missing user details give false.
            if (userBean != null && userBean.is_invited == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * The first time the stored count is negative, it is set to the configured starting count and
     * saved, so callers never see the -1 default.
     */
    public final int getDiamondCount() {
        if (localCache.getDiamond() < 0) {
            localCache.setDiamond(ConfigManager.INSTANCE.getInitialDiamondCount());
            saveLocalCache();
        }

        return localCache.getDiamond();
    }

    public final void addDiamond(int count) {
        // getDiamondCount runs first, turning the -1 default into the configured start before
        // count is added; the total passed here is then replaced inside updateCurrency by the new
        // local sum.
        updateCurrency("diamond", (double) count, (double) getDiamondCount());
    }

    /**
     * For coin and redpacket the server total in result is stored on currentUser and count is
     * unused; for diamond count is added to the local cache and result becomes the new sum. Any
     * other type changes nothing but is still sent to GameManager with result as given.
     */
    public final void updateCurrency(String type, double count, double result) {
        // Cases match on hashCode and each re-checks with equals, so only the exact strings coin,
        // diamond and redpacket change a balance.
        switch (type.hashCode()) {
            case 3059345:
                if (type.equals("coin")) {
                    UserData user = currentUser;
                    if (user != null) {
                        UserData.CurrenciesBean currencies = user.currencies;
                        if (currencies != null) {
                            currencies.coin = result;
                        }
                    }
                }
                break;
            case 1655054676:
                if (type.equals("diamond")) {
                    // Example: with 5 stored diamonds and count 3 the cache becomes 8, and 8 is
                    // what GameManager receives. The int cast drops the fraction, so 2.9 adds 2.
                    localCache.setDiamond(localCache.getDiamond() + (int) count);
                    result = (double) localCache.getDiamond();
                    saveLocalCache();
                }
                break;
            case 1893962841:
                if (type.equals("redpacket")) {
                    UserData user = currentUser;
                    if (user != null) {
                        UserData.CurrenciesBean currencies = user.currencies;
                        if (currencies != null) {
                            currencies.redpacket = result;
                        }
                    }
                }
        }

        GameManager.INSTANCE.notifyCurrencyUpdate(type, result);
    }

    /**
     * A non-empty taskName claims through the server; an empty one applies the reward locally.
     * result receives the reward type and an amount: 0 when the server says the task was already
     * rewarded, -1 for any other failure or an empty response.
     */
    public final void claimTask(String taskName, final String rewardType, double rewardCount, final Function2<? super String, ? super Double, Unit> result) {
        boolean hasTaskName;
        if (taskName.length() > 0) {
            hasTaskName = true;
        } else {
            hasTaskName = false;
        }

        if (hasTaskName) {
            ApiClient.getInstance().claimTaskReward(taskName, new ApiCallback() {
                @Override
                public void onFailure(String errorMsg) {
                    Function2 callback;
                    String type;
                    double value;
                    // A plain substring test spots an already-rewarded reply; it reports 0 so
                    // callers can tell it apart from a real failure, which reports -1.
                    if (errorMsg != null && StringsKt.contains((CharSequence) errorMsg, (CharSequence) "did_rewarded", false)) {
                        callback = result;
                        type = rewardType;
                        value = 0.0D;
                    } else {
                        callback = result;
                        type = rewardType;
                        value = -1.0D;
                    }

                    callback.invoke(type, value);
                }

                @Override
                public void onSuccess(Object o) {
                    handleReward((TaskRewardData) o);
                }

                public void handleReward(TaskRewardData t) {
                    if (t == null) {
                        result.invoke(rewardType, -1.0D);
                    } else {
                        // The server's type, amount and total take the place of the requested
                        // ones, both for the balance and for what result receives.
                        UserManager.INSTANCE.updateCurrency(t.reward_type, t.reward_value, t.total_value);
                        result.invoke(t.reward_type, t.reward_value);
                    }

                }
            });
        } else {
            // Local path: the given count is added to the current total and echoed back.
            double total = rewardType.equals("coin") ? getCoin() + rewardCount : (rewardType.equals("redpacket") ? getRedpacket() + rewardCount : 0.0D);
            // Example: with coin at 100 and rewardCount 20 the total is 120, which becomes the
            // stored coin. For diamond the total of 0 is ignored because updateCurrency adds
            // rewardCount to the cache itself; any other type is passed on with 0.
            this.updateCurrency(rewardType, rewardCount, total);
            result.invoke(rewardType, rewardCount);
        }

    }

    /**
     * Linear scan returning the count of the first flower with this name, or 0 when none matches.
     */
    public final int getFlowerCount(String name) {
        Iterator<CachedFlower> iterator = localCache.getFlowerList().iterator();

        CachedFlower flower;
        do {
            if (!iterator.hasNext()) {
                return 0;
            }

            flower = iterator.next();
        } while (!name.equals(flower.getName()));

        return flower.getCount();
    }

    /**
     * Increments the first matching flower. A name not yet cached is added with count 1 and its
     * configuration from ConfigManager. The cache is saved in either case.
     */
    public final void addFlower(String name) {
        boolean found = false;
        Iterator<CachedFlower> iterator = localCache.getFlowerList().iterator();

        while (iterator.hasNext()) {
            CachedFlower it = iterator.next();
            if (name.equals(it.getName())) {
                it.setCount(it.getCount() + 1);
                found = true;
                break;
            }
        }

        if (!found) {
            localCache.getFlowerList().add(new CachedFlower(name, ConfigManager.INSTANCE.getFlowerConfig(name), 1));
        }

        saveLocalCache();
    }

    public final void consumeFlowers(ConfigData.ClientConfigBean.OrderListBean order) {
        if (order != null) {
            // Requirements are first gathered by flower name; if a name appears twice, the later
            // number replaces the earlier one.
            Map consumeFlowers = (Map) (new HashMap());
            List<ConfigData.ClientConfigBean.OrderListBean.RequirementBean> requirements = order.requirement;
            Iterator<ConfigData.ClientConfigBean.OrderListBean.RequirementBean> requirementIterator = requirements.iterator();

            while (requirementIterator.hasNext()) {
                ConfigData.ClientConfigBean.OrderListBean.RequirementBean requirement = requirementIterator.next();
                String flowerName = requirement.flower_name;
                int flowerNumber = requirement.flower_number;
                consumeFlowers.put(flowerName, flowerNumber);
            }

            Iterator<CachedFlower> flowerIterator = localCache.getFlowerList().iterator();

            // Each cached flower with a required name has that number subtracted, and required
            // names not in the cache are skipped. Example: 5 cached roses and a requirement of 3
            // leave 2.
            while (flowerIterator.hasNext()) {
                CachedFlower flower = flowerIterator.next();
                Integer reduceCount = (Integer) consumeFlowers.get(flower.getName());
                if (reduceCount != null) {
                    flower.setCount(flower.getCount() - reduceCount.intValue());
                }
            }

            saveLocalCache();
        }

    }

    public final String getFlowerListJson() {
        // An empty list gives an empty string rather than the JSON text of an empty array.
        if (!localCache.getFlowerList().isEmpty()) {
            return (new Gson()).toJson(localCache.getFlowerList());
        } else {
            return "";
        }
    }

    /**
     * Reads KEY_TOKEN from preferences whenever the in-memory token is empty, so after logout
     * removes the key each call reads it again and gets an empty string.
     */
    public final String getToken() {
        if (token.length() == 0) {
            token = prefs.getString("KEY_TOKEN", "");
        }

        return token;
    }
}
