/*
 * A serializable reply with public code, msg and data. The invite code string sits one level down
 * and is read through data.getInvite_code().
 */
package com.jalvinia.bean;

import java.io.Serializable;

/**
 * Reply of /appUser/getMemberInviteCode: code 0 = a code is bound.
 */
public class InviteData implements Serializable {

    public int code;
    public String msg;
    public DataEntity data;

    public static class DataEntity implements Serializable {
        private String invite_code;
        public String getInvite_code() { return invite_code; }
    }
}
