package com.pelvovel.repository.bean.circle;

import com.pelvovel.universalib.standard.BaseB;

/**
 * One circle of the user's circle list. Java, because callers read isPromptExpire both as a
 * property and as isPromptExpire().
 */
public class CircleItemB extends BaseB {
    private int gid;
    private String name;
    private String headerUrl;
    /**
     * Owner's nickname.
     */
    private String nickname;
    /**
     * 1 when the current user created the circle.
     */
    private int myCreated;
    /**
     * 9 or -1: the circle is still under review or was rejected.
     */
    private int verifyStatus;
    /**
     * 2 about to expire, 3 expired.
     */
    private int isPromptExpire;
    private int userRole;

    public int getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public int getMyCreated() {
        return myCreated;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public int isPromptExpire() {
        return isPromptExpire;
    }

    public int getUserRole() {
        return userRole;
    }
}
