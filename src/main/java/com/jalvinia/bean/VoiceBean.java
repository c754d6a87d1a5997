/*
 * Holds WsBean entries that each hold CwBean entries; both inner classes are non-static, so each
 * needs an enclosing VoiceBean.
 */
package com.jalvinia.bean;

import java.util.ArrayList;

public class VoiceBean {
    public int ed;
    public boolean ls;
    public int bg;
    public int sn;
    public ArrayList<WsBean> ws;

    public class WsBean {
        public ArrayList<CwBean> cw;

        public int bg;
    }

    public class CwBean {
        public String sc;
        public String w;
    }
}
