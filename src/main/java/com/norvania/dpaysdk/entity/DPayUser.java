/*
 * A public-field record of a user's profile and account totals that can be copied with clone.
 */
package com.norvania.dpaysdk.entity;

public final class DPayUser implements Cloneable {
    /**
     * 用户ID
     */
    public int id;
    /**
     * 用户登录名
     */
    public String userName;
    /**
     * 昵称
     */
    public String nickName;
    /**
     * 用户真实姓名
     */
    public String fullName;
    /**
     * 性别
     */
    public int sex;
    public long birthday;
    public String address;
    public String email;
    public float balance;
    public float rechargeTotal;
    public float consumeTotal;
    public int ustate;
    public int estate;

    /**
     * Makes Object.clone public. The copy is shallow, but every field is a primitive or a String,
     * so the copy shares nothing that can be changed. super.clone does not throw because the class
     * implements Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
