/*
 * Holds the home page as an ordered list of sections. Each section's tpl picks which of its seven
 * dataN fields carries content, so a renderer switches on tpl and reads only that field. The slots
 * differ in shape: some are plain lists, and others wrap a named list with a link. Video sections
 * reuse BaseVideoBean and BaseTeamVideoBean, so their rows have the same fields as other video
 * lists.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 首页数据：每一项的 tpl 决定它用哪一个 dataN（0 广告条，1 图标，2 推荐，3 视频列表，4 栏目，5 分页列表，6 舞队精选）
 */
public class HomeListBean {

    public int code;
    public String msg;
    public List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * tpl is an int, so an unset value reads 0, the same number used for banners.
         */
        public int tpl;
        /**
         * data0, data1 and data4 are bare lists, while data2, data3, data5 and data6 are objects
         * that wrap a name and a list.
         */
        public List<BannerListEntity> data0;
        public List<IconListEntity> data1;
        public RecommendListEntity data2;
        public VideoListEntity data3;
        public List<GoldListEntity> data4;
        public PageListEntity data5;
        public TeamVideoListEntity data6;

        public int getTpl() {
            return tpl;
        }

        public List<BannerListEntity> getData0() {
            return data0;
        }

        public List<IconListEntity> getData1() {
            return data1;
        }

        public RecommendListEntity getData2() {
            return data2;
        }

        public VideoListEntity getData3() {
            return data3;
        }

        public List<GoldListEntity> getData4() {
            return data4;
        }

        public PageListEntity getData5() {
            return data5;
        }

        public TeamVideoListEntity getData6() {
            return data6;
        }

        public static class BannerListEntity {
            public String img;
            public String link;

            public String getImg() {
                return img;
            }
        }

        public static class IconListEntity {
            public String name;
            public String img;
            public String link;

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }

            public String getLink() {
                return link;
            }
        }

        /**
         * Only link has a getter, so img is read through the public field.
         */
        public static class GoldListEntity {
            public String img;
            public String link;

            public String getLink() {
                return link;
            }
        }

        public static class RecommendListEntity {
            public String name;
            public String page_url;
            public List<BaseVideoBean> list;

            public String getName() {
                return name;
            }

            public String getPage_url() {
                return page_url;
            }

            public List<BaseVideoBean> getList() {
                return list;
            }
        }

        /**
         * Inherits name, page_url and list unchanged, so any code that accepts a
         * RecommendListEntity also accepts this type.
         */
        public static class PageListEntity extends RecommendListEntity {
        }

        /**
         * Has the same shape as RecommendListEntity, except that its target is named link instead
         * of page_url.
         */
        public static class VideoListEntity {
            public String name;
            public String link;
            public List<BaseVideoBean> list;

            public String getName() {
                return name;
            }

            public String getLink() {
                return link;
            }

            public List<BaseVideoBean> getList() {
                return list;
            }
        }

        public static class TeamVideoListEntity {
            public String name;
            public String link;
            public List<BaseTeamVideoBean> list;

            public String getName() {
                return name;
            }

            public String getLink() {
                return link;
            }

            public List<BaseTeamVideoBean> getList() {
                return list;
            }
        }
    }
}
