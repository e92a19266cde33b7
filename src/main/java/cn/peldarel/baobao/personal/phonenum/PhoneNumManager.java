/*
 * Holds the area code, number and pin the user enters and turns them into BBBaseHttpMessage
 * requests sent through sendMessage; checkPhone, requestPin and bind share one builder, while
 * unbind sends no parameters.
 */
package cn.peldarel.baobao.personal.phonenum;

import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adp.base.BaseModel;

/**
 * The phone binding requests: check (1003005), send pin (1003008), bind (1003006), unbind
 * (1003007). bindStatus: 0 none, 1 checked, 2 pin sent, 3 bound.
 */
public class PhoneNumManager extends BaseModel {
    public int bindStatus = 0;
    /**
     * This default matches PhoneNumView's fallback code when no country is picked.
     */
    private String countryCode = "+86";
    private String phoneNum;
    private String pinCode;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getFullPhoneNum() {
        // Code and number are joined by a space: "+86" and "12345" give "+86 12345".
        return countryCode + " " + phoneNum;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void checkPhone() {
        sendMessage(phoneMessage(1003005));
    }

    public void requestPin() {
        sendMessage(phoneMessage(1003008));
    }

    public void bind() {
        BBBaseHttpMessage<?> message = phoneMessage(1003006);
        // bind sends whatever pinCode holds at call time, so setPinCode must come first.
        message.addParam("pin", pinCode);
        sendMessage(message);
    }

    public void unbind() {
        sendMessage(new BBBaseHttpMessage<>(1003007));
    }

    private BBBaseHttpMessage<?> phoneMessage(int cmd) {
        BBBaseHttpMessage<?> message = new BBBaseHttpMessage<>(cmd);
        message.addParam("areaCode", countryCode);
        message.addParam("phoneNum", phoneNum);
        return message;
    }
}
