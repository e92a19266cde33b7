package cn.peldarel.sweetcone;

import cn.peldarel.adk.base.mananger.UserManager;

public class SweetconeUtils {

    /** True in this product (product type 0). */
    public static boolean isEnabled() {
        return UserManager.getInstance().getProductType() == 0;
    }
}
