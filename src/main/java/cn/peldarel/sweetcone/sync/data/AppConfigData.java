/*
 * Serializable data holder with public fields for the customer-service user and an int dialPrice.
 */
package cn.peldarel.sweetcone.sync.data;

import cn.peldarel.sweetcone.data.User;

import java.io.Serializable;

public class AppConfigData implements Serializable {
    /** The customer-service user. */
    public User csUser;
    public int dialPrice;
}
