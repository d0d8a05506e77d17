package com.welvivik.driverapp.dao.beans;

/**
 * A push message kept on the phone (table USER_MESSAGE, see UserMessageDao): whose it is, its
 * title and text, its message code (MessageCode) with the JSON extra the code needs, the server's
 * send time, whether it was read and when it was stored (ms).
 */
public class UserMessage {
    private Long id;
    private String userId;
    private String title;
    private String content;
    private String extra;
    private int messageCode;
    private long sevTime;
    private boolean hasRead;
    private long createdDate;

    public UserMessage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }

    public long getSevTime() {
        return sevTime;
    }

    public void setSevTime(long sevTime) {
        this.sevTime = sevTime;
    }

    public boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }
}
