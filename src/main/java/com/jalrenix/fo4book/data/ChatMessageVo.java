/*
 * Serializable holder for one chat message: its text, sender id and name, an online value, a flag,
 * a key, a timestamp of any object type, a dt string and two display switches. Every field is read
 * and written only through plain getters and setters with no checks, so nulls pass through
 * unchanged.
 */
package com.jalrenix.fo4book.data;

import java.io.Serializable;

public class ChatMessageVo implements Serializable {
    private String key;
    private String message;
    private String flag;
    /**
     * Declared as Object, so callers must cast the value back to whatever type they stored.
     */
    private Object timestamp;
    private String userid;
    private String username;
    private String online;
    private String dt;

    /**
     * Both switches start true, so a new message shows its username and dt until a caller turns
     * them off.
     */
    private boolean usernameVisible = true;
    private boolean dtVisible = true;

    public String getDt() {
        return dt;
    }

    public boolean getDtVisible() {
        return dtVisible;
    }

    public String getFlag() {
        return flag;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public String getOnline() {
        return online;
    }

    public Object getTimestamp() {
        return timestamp;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public boolean getUsernameVisible() {
        return usernameVisible;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public void setDtVisible(boolean dtVisible) {
        this.dtVisible = dtVisible;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setTimestamp(Object timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsernameVisible(boolean usernameVisible) {
        this.usernameVisible = usernameVisible;
    }
}
