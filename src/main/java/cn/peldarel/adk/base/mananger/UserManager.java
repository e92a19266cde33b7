/*
 * Holds the signed-in user's ids, sync cursors, guide flags, login state and profile. Each value
 * is loaded from the db cache store when the singleton is built and written back through its
 * setter. The listener for command 1003010, which syncUserInfo dispatches, records
 * need_real_portrait for the user's own profile and then sets the uid and the profile.
 * setUserProfile also passes the profile to UserInfoManager, so both managers hold the same user.
 * updateUid and updateNewUid switch users by clearing the session uid, storing the new uid and
 * wiping the extra value and phone number. getUserRight restores a Java-serialized object from a
 * URL-encoded preference string.
 */
package cn.peldarel.adk.base.mananger;

import android.content.Context;

import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adk.core.dbcache.DbCacheManager;
import cn.peldarel.adk.core.preference.PreferenceUtils;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.data.UserProfileData;
import cn.peldarel.adk.data.UserRightData;
import cn.peldarel.adk.eventbus.AppEvent;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.lib.util.JsonUtils;
import cn.peldarel.baobao.personal.message.SyncUserInfoMessage;
import cn.peldarel.sweetcone.data.User;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;

public class UserManager {
    private String uid;
    private String newUid;
    /**
     * getUid returns this field, not uid; it is loaded from key_uid and otherwise only cleared.
     */
    private String sessionUid;
    private String lastMid;
    private String lastUmid;
    private String lastFid;
    private String phoneNum;
    private String isFirst;
    private String guideFlag;
    /**
     * This initial value is replaced by the constructor's load, which can be null.
     */
    private String guideAgainFlag = "";
    private String firstClickPbButton;
    private String firstEntrySelfPb;
    private String guideSubmit;
    private String stag;
    private String extraValue;
    private String fliterSex;//过滤性别
    private int productType;//产品类型

    private String userProfileJson;

    private int mode = 0;
    private int status = 0;
    private int hasLogin;//用户是否登录过,0:需登录，1：登录过
    private UserProfileData userProfile = null;

    private String position;
    private String todayOnlineSelected;
    private long timestamp=0;

    private static UserManager instance;

    private UserManager() {
        //读取持久化的用户相关信息
        newUid = loadString("key_new_uid");
        sessionUid = loadString("key_uid");
        position = loadString("key_position");
        lastMid = loadString("key_lastmid");
        lastUmid = loadString("key_lastumid");
        lastFid = loadString("key_lastfid");
        // Null when never stored, unlike fliterSex, which defaults to an empty string.
        phoneNum = loadStringOrDefault("phone_num", null);
        isFirst = loadString("key_is_first");
        guideFlag = loadString("user_guide_flag");
        guideAgainFlag = loadString("guide_again_flag");
        firstClickPbButton = loadString("first_click_pb_button");
        firstEntrySelfPb = loadString("first_entry_self_pb");
        guideSubmit = loadString("user_guide_submit");
        stag = loadStringOrDefault("key_stag", null);
        fliterSex=loadStringOrDefault("key_fliter_sex", "");
        todayOnlineSelected = loadStringOrDefault("today_online_selected", "0");
        extraValue = loadString("");

        userProfileJson = loadStringOrDefault("key_user_profile", "");
        // A missing key defaults to "1", and setHasLogin writes it back so the default is
        // persisted; a stored non-numeric value makes parseInt throw NumberFormatException.
        hasLogin = Integer.parseInt(loadStringOrDefault("key_has_login", "1"));
        setHasLogin(hasLogin);
        // Defaults to 0; unlike hasLogin, it is not written back.
        productType = Integer.parseInt(loadStringOrDefault("key_product_type", String.valueOf(0)));

        // Empty JSON gives a null profile; a parse failure is printed and also leaves it null.
        if (!StringUtils.isNotEmpty(userProfileJson)) {
            userProfile = null;
        } else {
            try {
                userProfile = JsonUtils.fromJson(userProfileJson, User.class);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Runs when guide_again_flag is missing or empty; writing YES afterwards keeps the reset
        // from running on later starts.
        if (guideAgainFlag == null || guideAgainFlag.length() == 0) {
            // the setters keep non-empty values only, so the reset writes the flags itself
            guideFlag = guideSubmit = firstEntrySelfPb = "";
            saveString("user_guide_flag", "");
            saveString("user_guide_submit", "");
            saveString("first_entry_self_pb", "");
            saveString("guide_again_flag", "YES");
        }
        //注册更新用户信息监听
        MessageManager.getInstance().registerListener(userInfoListener);
    }

    /**
     * Command 1003010 matches the message syncUserInfo dispatches, so this handles its reply.
     */
    private HttpMessageListener userInfoListener = new HttpMessageListener(1003010) {
        @Override
        public void onMessage(ResponsedMessage responsedMessage) {
            handleResponse((HttpResponsedMessage)responsedMessage);
        }

        public void handleResponse(HttpResponsedMessage response) {
            if (!response.hasError()) {
                if (response instanceof SyncUserInfoMessage) {
                    SyncUserInfoMessage userMessage = (SyncUserInfoMessage)response;
                    UserProfileData user = userMessage.getUserData();

                    // Only the user's own profile updates need_real_portrait; realPortrait values
                    // other than 0 and 1 leave the preference unchanged.
                    if (user.isSelf == 1 && user.userBase.realPortrait == 1){
                        PreferenceUtils.putBoolean("need_real_portrait", true);
                    }else if (user.isSelf == 1 && user.userBase.realPortrait == 0){
                        PreferenceUtils.putBoolean("need_real_portrait", false);
                    }

                    // The uid is set before the profile, which setUserProfile then persists and
                    // forwards to UserInfoManager.
                    UserManager.getInstance().setUid(user.userBase.uId);
                    UserManager.getInstance().setUserProfile(user);
                }
            }
        }
    };

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    //pattern of double check
                    instance = new UserManager();
                }
            }
        }

        return instance;
    }

    public String getUid() {
        return sessionUid;
    }

    public boolean clearUid() {
        sessionUid = null;
        // An empty string is stored rather than null, so the next start loads "" for the session
        // uid.
        saveString("key_uid", "");
        return true;
    }

    public long getTimestamp(){
        return timestamp;
    }

    public String getLastMid() {
        return lastMid;
    }

    public void setLastMid(String lastMid) {
        // Writes unless both values are non-empty and equal; example: "5" then "5" is skipped,
        // while a null or empty value is written every time.
        if (!StringUtils.isNotEmpty(lastMid) || !StringUtils.isNotEmpty(this.lastMid) || !lastMid.equals(this.lastMid)) {
            //设置长链接同步的mid
            this.lastMid = lastMid;
            saveString("key_lastmid", lastMid);
        }
    }


    public String getLastUmid() {
        return lastUmid;
    }

    public void setLastUmid(String lastUmid) {
        if (!StringUtils.isNotEmpty(lastUmid) || !StringUtils.isNotEmpty(this.lastUmid) || !lastUmid.equals(this.lastUmid)) {
            //设置长链接同步的umid
            this.lastUmid = lastUmid;
            saveString("key_lastumid", lastUmid);
        }
    }

    public void setFirst(String isFirst) {
        // Uses the same store key as UserInfoManager.setFirstFlag, so both classes write one
        // stored value while each keeps its own in-memory copy.
        if (this.isFirst == null || !this.isFirst.equals(isFirst)) {
            this.isFirst = isFirst;
            saveString("key_is_first", isFirst);
        }
    }

    public void setGuideSubmit(String guideSubmit) {
        if (guideSubmit != null && guideSubmit.length() != 0) {
            this.guideSubmit = guideSubmit;
            saveString("user_guide_submit", guideSubmit);
        }
    }

    public void setFirstEntrySelfPb(String firstEntrySelfPb) {
        if (firstEntrySelfPb != null && firstEntrySelfPb.length() != 0) {
            this.firstEntrySelfPb = firstEntrySelfPb;
            saveString("first_entry_self_pb", firstEntrySelfPb);
        }
    }

    public void setGuideFlag(String guideFlag) {
        if (guideFlag != null && guideFlag.length() != 0) {
            this.guideFlag = guideFlag;
            saveString("user_guide_flag", guideFlag);
        }
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
        // Unlike setUid, a null value is written here, and updateNewUid relies on that to clear
        // the extra value.
        saveString("", this.extraValue);
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setUserProfile(UserProfileData userProfile) {
        this.userProfile = userProfile;
        if (userProfile != null) {
            userProfileJson = JsonUtils.toJson(userProfile);
        }
        else {
            userProfileJson = "";
        }
        // Always persisted, unlike UserInfoManager's sync-gated write; a null profile is stored as
        // "".
        saveString("key_user_profile", userProfileJson);
        // A null profile passes through and clears UserInfoManager's user; a profile that is not a
        // User throws ClassCastException.
        UserInfoManager.getInstance().setUser((User) userProfile);
    }

    public UserProfileData getUserProfile() {
        return userProfile;
    }

    public String getNewUid() {
        return newUid;
    }

    public boolean updateNewUid(String newUid) {
        boolean isUserChanged = false;
        // Counts as a change unless both values are non-empty and equal; example: stored "a" and
        // argument "a" returns false and resets nothing, while a null argument is stored as the
        // new uid.
        if (!StringUtils.isNotEmpty(this.newUid) || !StringUtils.isNotEmpty(newUid) || !this.newUid.equals(newUid)) {
            isUserChanged = true;
            this.newUid = newUid;
            saveString("key_new_uid", newUid);
            // A new user starts with no extra value and no phone number.
            setExtraValue(null);
            setPhoneNum(null);
        }
        return isUserChanged;
    }

    public boolean updateUid(String newUidValue) {
        boolean isUserChanged = false;

        // Reports a change only if the argument differs from both the session uid and the new uid;
        // example: session "a", new uid "b", argument "b" returns false.
        if ((!StringUtils.isNotEmpty(sessionUid) || !StringUtils.isNotEmpty(newUidValue) || !sessionUid.equals(newUidValue))
                && (!StringUtils.isNotEmpty(newUid) || !StringUtils.isNotEmpty(newUidValue) || !newUid.equals(newUidValue))) {
            isUserChanged = true;
        }

        // Runs whatever the result, so the session uid is always emptied and updateNewUid applies
        // its own change test.
        this.clearUid();
        updateNewUid(newUidValue);


        return isUserChanged;
    }


    public void setUid(String uid) {
        if (uid != null) {
            this.uid = uid;
            saveString("", uid);
        }
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        saveString("phone_num", phoneNum);
    }

    private void saveString(String key, String value) {
        DbCacheManager.getInstance().getStore().put(key, value, 315532800000L);
    }

    private String loadStringOrDefault(String key, String defaultValue) {
        String value = (String) DbCacheManager.getInstance().getStore().get(key);
        return value != null ? value : defaultValue;
    }

    private String loadString(String key) {
        return (String) DbCacheManager.getInstance().getStore().get(key);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public int getHasLogin() {
        return this.hasLogin;
    }

    public void setHasLogin(int hasLogin) {
        this.hasLogin = hasLogin;
        // Stored as a decimal string, which the constructor reads back with parseInt.
        saveString("key_has_login", Integer.toString(hasLogin));
    }
    public int getProductType() {
        return this.productType;
    }

    public UserRightData getUserRight() {
        UserRightData userRightData = null;
        String userRightJson = PreferenceUtils.getString("userRight");
        // A missing, empty or undecodable string gives null; an object of another type throws
        // ClassCastException on the cast.
        Object obj = deserialize(userRightJson);
        if (obj != null) {
            userRightData = (UserRightData) obj;
        }
        return userRightData;
    }

    private Object deserialize(String str) {
        if (StringUtils.isNotEmpty(str)) {
            Object obj = null;
            try {
                //使用URLDecoder.decode对输入的字符串进行解码
                String redStr = java.net.URLDecoder.decode(str, "UTF-8");

                // After URL decoding, each char becomes one byte through ISO-8859-1, so the stored
                // text must be the URL-encoded ISO-8859-1 form of the serialized bytes.
                ByteArrayInputStream bais = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
                ObjectInputStream ois = new ObjectInputStream(bais);
                // 将字节转换为对象
                obj = ois.readObject();
                ois.close();
                bais.close();

                if (obj != null) {
                    return obj;
                } else return null;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (OptionalDataException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Returning from finally discards any exception thrown in the try, unchecked ones
                // included, so a failure before readObject yields null; if only close fails, the
                // object already read is still returned.
                if (obj != null) {
                    return obj;
                } else return null;
            }

        } else return null;
    }

    public boolean checkLogin(Context context) {
        boolean isLogin = true;

        // Any value other than 1 counts as not signed in: it posts AppEvent 2012 with the context
        // and returns false.
        if (hasLogin != 1) {
            isLogin = false;
            AppEvent checkEvent = new AppEvent(2012, context);
            EventBus.getDefault().post(checkEvent);
        }

        return isLogin;
    }

    public void syncUserInfo() {
        BBBaseHttpMessage httpMessage = new BBBaseHttpMessage(1003010);
        MessageRouter.getInstance().dispatch(httpMessage);
    }
}
