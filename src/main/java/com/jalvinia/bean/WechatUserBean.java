/*
 * Holds the WeChat group member list under code and msg; each member has id, isOwner and nickName
 * strings.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of WECHAT_LIST: the members of the team's WeChat group.
 */
public class WechatUserBean implements Serializable {

    private int code;
    private String msg;
    private List<WechatUserEntity> data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public List<WechatUserEntity> getData() { return data; }

    public static class WechatUserEntity implements Serializable {
        private String id, isOwner, nickName;
        /**
         * headImgUrl is typed Object, not String, so a caller must check its runtime type before
         * using it as a URL.
         */
        private Object headImgUrl;
        public String getId() { return id; }
        public String getIsOwner() { return isOwner; }
        public String getNickName() { return nickName; }
        public Object getHeadImgUrl() { return headImgUrl; }
    }
}
