/*
 * A plain holder for one message; its fields are public and set directly.
 */
package com.norvania.dpaysdk.entity;

/**
 * 应用消息（公告）
 */
public class DPayMessage {
    public int id;
    public String title;
    public String content;
}
