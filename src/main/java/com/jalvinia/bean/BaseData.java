/*
 * Carries errno, msg and version as public fields, and toString prints all three on one line; the
 * class is Serializable.
 */
package com.jalvinia.bean;

import java.io.Serializable;

public class BaseData implements Serializable {

    public int errno;
    public String msg;
    public String version;

    @Override
    public String toString() {
        return "BaseData{" +
                "errno=" + errno +
                ", msg='" + msg + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
