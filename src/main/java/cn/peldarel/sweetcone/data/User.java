/*
 * Profile data plus live-room figures, which start as an empty UserZhibo, not null.
 */
package cn.peldarel.sweetcone.data;

import cn.peldarel.adk.data.UserProfileData;

public class User extends UserProfileData {
    public UserZhibo userZhibo = new UserZhibo();
}
