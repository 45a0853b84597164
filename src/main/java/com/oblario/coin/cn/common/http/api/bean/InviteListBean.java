/*
 * A value holder built only through its three-argument constructor, which copies each argument
 * into a public, mutable field.
 */
package com.oblario.coin.cn.common.http.api.bean;

public class InviteListBean {

    public String userName;
    public String inviteRegisterDate;
    public int finishedMissionCount;

    public InviteListBean(String userName, String inviteRegisterDate, int finishedMissionCount) {
        this.userName = userName;
        this.inviteRegisterDate = inviteRegisterDate;
        this.finishedMissionCount = finishedMissionCount;
    }
}
