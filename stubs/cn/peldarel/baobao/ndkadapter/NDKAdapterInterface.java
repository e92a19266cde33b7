package cn.peldarel.baobao.ndkadapter;

import cn.peldarel.baobao.ndkadapter.data.NDKUserData;

import java.security.MessageDigest;

/**
 * Stand-in for the app's native library (request sign and CDP flags), which is not in this code.
 * The sign is the MD5 hex of its input; the flags are kept here.
 */
public class NDKAdapterInterface {
    private static NDKAdapterInterface instance;
    private static NDKUserData userData;
    private int libcurlFlag;

    public static synchronized NDKAdapterInterface sharedInstance() {
        if (instance == null) {
            instance = new NDKAdapterInterface();
        }
        return instance;
    }

    /** Hands the native layer the snapshot of ids, hosts and limits. */
    public static void init() {
        userData = NDKUserData.getAUserData();
    }

    public String getRequestSign(String encodedParams) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(encodedParams.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void BBCDP_setLibcurlFlag(int flag) {
        libcurlFlag = flag;
    }
}
