/*
 * A serializable holder for a user's UserBase, built at construction so it starts non-null, and an
 * int isSelf.
 */
package cn.peldarel.adk.data;

import cn.peldarel.sweetcone.data.UserBase;

import java.io.Serializable;

public class UserProfileData implements Serializable {
    public UserBase userBase = new UserBase();
    public int isSelf;
}
