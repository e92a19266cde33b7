package cn.peldarel.adk.data;

/** Carries a user's profile to the screen that shows it. */
public class UserProfileTransfer {
    public UserProfileData userData;
}
