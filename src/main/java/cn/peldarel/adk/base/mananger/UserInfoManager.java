/*
 * Keeps the current User in memory and mirrors it as JSON in the db cache store under
 * key_user_info, loading it once when the singleton is built. A listener for command 1001007
 * replaces the user with the server's copy on each successful reply. setUser writes to the store
 * only after enableSync. clearUser always writes an empty value and turns sync off, so later
 * setUser calls change memory only until enableSync is called again. A first-use flag is stored
 * separately under key_is_first.
 */
package cn.peldarel.adk.base.mananger;

import cn.peldarel.adk.core.dbcache.DbCacheManager;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.lib.util.JsonUtils;
import cn.peldarel.sweetcone.data.User;
import cn.peldarel.sweetcone.message.SyncStatusResponseMessage;

public class UserInfoManager {
    private String userInfoJson;
    private User user;
    private String firstFlag;


    private static UserInfoManager instance;
    /**
     * Starts false, so setUser calls before enableSync never reach the store.
     */
    private boolean syncEnabled = false;

    private UserInfoManager() {
        //读取持久化的用户相关信息
        userInfoJson = loadStringOrDefault("key_user_info", "");
        firstFlag = loadString("key_is_first");

        // Missing or empty JSON gives a null user; a parse failure is printed and also leaves the
        // user null.
        if (!StringUtils.isNotEmpty(userInfoJson)) {
            user = null;
        } else {
            try {
                user = JsonUtils.fromJson(userInfoJson, User.class);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        //注册更新用户信息监听
        MessageManager.getInstance().registerListener(userStatusListener);
    }

    private HttpMessageListener userStatusListener = new HttpMessageListener(1001007) {
        @Override
        public void onMessage(ResponsedMessage responsedMessage) {
            handleResponse((HttpResponsedMessage)responsedMessage);
        }

        public void handleResponse(HttpResponsedMessage response) {
            if (!response.hasError()) {
                if (response instanceof SyncStatusResponseMessage) {
                    SyncStatusResponseMessage statusMessage = (SyncStatusResponseMessage)response;
                    User serverUser = statusMessage.getUser();
                    // Goes through getInstance, which returns this same singleton, so the server
                    // user passes through setUser and its sync rule.
                    UserInfoManager.getInstance().setUser(serverUser);
                }
            }
        }
    };

    public static UserInfoManager getInstance() {
        if (instance == null) {
            // The class lock lets only one thread construct the instance; the inner check covers a
            // thread that waited on the lock.
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    //pattern of double check
                    instance = new UserInfoManager();
                }
            }
        }

        return instance;
    }

    public void enableSync() {
        syncEnabled = true;
    }

    public void clearUser() {
        this.user = null;
        // Turning sync off here means the next setUser is not persisted until enableSync is
        // called.
        syncEnabled = false;

        saveString("key_user_info", "");
    }

    public void setUser(User user) {
        this.user = user;
        if (user != null) {
            userInfoJson = JsonUtils.toJson(user);
        } else {
            // A null user is stored as an empty string, which the constructor reads back as no
            // user.
            userInfoJson = "";
        }

        if (syncEnabled) {
            saveString("key_user_info", userInfoJson);
        }
    }

    public User getUser() {
        return this.user;
    }

    public void setFirstFlag(String firstFlag) {
      // Writes only when the value changes; passing null while a value is set stores null.
      if ((this.firstFlag == null || !this.firstFlag.equals(firstFlag))) {
          this.firstFlag = firstFlag;
          saveString("key_is_first", firstFlag);
      }
    }

    private void saveString(String key, String value) {
        DbCacheManager.getInstance().getStore().put(key, value, 315532800000L);
    }

    private String loadStringOrDefault(String key, String defaultValue) {
        // The cast assumes any value stored under the key is a String.
        String value = (String) DbCacheManager.getInstance().getStore().get(key);
        return value != null ? value : defaultValue;
    }

    private String loadString(String key) {
        return (String) DbCacheManager.getInstance().getStore().get(key);
    }

}
