package com.norvania.dpaysdk.entity;

/**
 * One notice entry; all fields are public and set directly.
 */
public class DPayNoticeInfo {
    /** 公告id */
    public int noticeId;

    /** 公告类型 */
    public int noticeType;

    /** 公告标题 */
    public String title;

    /** 公告内容 */
    public String content;
}
