/*
 * A user's basic serializable fields: identity, contact, sex, grade and experience, with flags
 * held as ints.
 */
package cn.peldarel.sweetcone.data;

import java.io.Serializable;

public class UserBase implements Serializable {
    public String uId;
    public String nickName;
    public String portraitUrl;
    public String phoneNum;
    public int sex;
    public int grade;
    public int experience;
    public int experienceToNext;
    public int isHost;
    public int realPortrait;
}
