/*
 * Holds a category reply: errno, msg and version as strings, plus a response list of
 * ClassifyEntity, each with its own list of CateListEntity children. All fields are public, and
 * the setters and getters pass references through unchanged, so any list handed out stays shared
 * with this object.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassifyData implements Serializable {

    public String errno;
    public String msg;
    public String version;

    public ArrayList<ClassifyEntity> response;

    public void setErrno(String errno) {
        this.errno = errno;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setResponse(ArrayList<ClassifyEntity> response) {
        this.response = response;
    }

    public String getErrno() {
        return errno;
    }

    public String getMsg() {
        return msg;
    }

    public String getVersion() {
        return version;
    }

    public ArrayList<ClassifyEntity> getResponse() {
        return response;
    }

    /**
     * One top-level category; it is Serializable like its parent, which lets a ClassifyData that
     * holds entries be serialized.
     */
    public static class ClassifyEntity implements Serializable {
        public String cate_id;
        public String cate_type;
        public String cate_name;

        /**
         * Declared as List while the outer response is an ArrayList, so setCate_list accepts any
         * List implementation.
         */
        public List<CateListEntity> cate_list;

        public void setCate_id(String cate_id) {
            this.cate_id = cate_id;
        }

        public void setCate_type(String cate_type) {
            this.cate_type = cate_type;
        }

        public void setCate_name(String cate_name) {
            this.cate_name = cate_name;
        }

        public void setCate_list(List<CateListEntity> cate_list) {
            this.cate_list = cate_list;
        }

        public String getCate_id() {
            return cate_id;
        }

        public String getCate_type() {
            return cate_type;
        }

        public String getCate_name() {
            return cate_name;
        }

        public List<CateListEntity> getCate_list() {
            return cate_list;
        }

        public static class CateListEntity implements Serializable {
            /**
             * An int here, while the outer ClassifyEntity keeps cate_id as a String, so comparing
             * the two needs a conversion such as Integer.parseInt.
             */
            public int cate_id;
            public String cate_name;
            public String api_url;

            public void setCate_id(int cate_id) {
                this.cate_id = cate_id;
            }

            public void setCate_name(String cate_name) {
                this.cate_name = cate_name;
            }

            public void setApi_url(String api_url) {
                this.api_url = api_url;
            }

            public int getCate_id() {
                return cate_id;
            }

            public String getCate_name() {
                return cate_name;
            }

            public String getApi_url() {
                return api_url;
            }
        }
    }
}
