/*
 * Holds a team response with two sections, recommend and hot, under response. HomeTeamRecommend
 * and HomeTeamHot have the same shape: a name, a thumb and a list of TeamRecommend entries, so
 * code reading either can treat them alike. Each TeamRecommend carries two int ids, title, alias,
 * thumb and an api_url. Setters store and getters return the given references with no copies or
 * checks. Each toString nests the children's toString output, which is useful for logging.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * None of these classes declares a serialVersionUID, so adding, removing or renaming fields
 * changes the computed one, and copies serialized before the change no longer read back.
 */
public class HomeTeamRecommendData extends BaseData implements Serializable {
    public HomeTeamData response;
    public void setResponse(HomeTeamData response) {
        this.response = response;
    }
    public HomeTeamData getResponse() {
        return response;
    }
    @Override
    public String toString() {
        return "HomeTeamRecommendData{" +
                "response=" + response +
                '}';
    }
    /**
     * Static nested, so it serializes on its own without pulling in an enclosing
     * HomeTeamRecommendData instance.
     */
    public static class HomeTeamData implements Serializable {
        public HomeTeamRecommend recommend;
        public HomeTeamHot hot;
        public void setRecommend(HomeTeamRecommend recommend) {
            this.recommend = recommend;
        }
        public void setHot(HomeTeamHot hot) {
            this.hot = hot;
        }
        public HomeTeamRecommend getRecommend() {
            return recommend;
        }
        public HomeTeamHot getHot() {
            return hot;
        }
        @Override
        public String toString() {
            return "HomeTeamData{" +
                    "recommend=" + recommend +
                    ", hot=" + hot +
                    '}';
        }
        /**
         * Has the same fields as HomeTeamHot but is a distinct type, so a variable typed for one
         * cannot hold the other.
         */
        public static class HomeTeamRecommend implements Serializable {
            public String name,thumb;
            /**
             * May be null; string concatenation in toString prints it as "null" rather than
             * failing.
             */
            public List<TeamRecommend> list;
            public void setName(String name) {
                this.name = name;
            }
            public void setThumb(String thumb) {
                this.thumb = thumb;
            }
            public void setList(List<TeamRecommend> list) {
                this.list = list;
            }
            public String getName() {
                return name;
            }
            public String getThumb() {
                return thumb;
            }
            public List<TeamRecommend> getList() {
                return list;
            }
            @Override
            public String toString() {
                return "HomeTeamRecommend{" +
                        "name='" + name + '\'' +
                        ", thumb='" + thumb + '\'' +
                        ", list=" + list +
                        '}';
            }
        }
        public static class HomeTeamHot implements Serializable {
            public String name,thumb;
            public List<TeamRecommend> list;
            public void setName(String name) {
                this.name = name;
            }
            public void setThumb(String thumb) {
                this.thumb = thumb;
            }
            public void setList(List<TeamRecommend> list) {
                this.list = list;
            }
            public String getName() {
                return name;
            }
            public String getThumb() {
                return thumb;
            }
            public List<TeamRecommend> getList() {
                return list;
            }
            @Override
            public String toString() {
                return "HomeTeamHot{" +
                        "name='" + name + '\'' +
                        ", thumb='" + thumb + '\'' +
                        ", list=" + list +
                        '}';
            }
        }
    }
    /**
     * Declared directly inside HomeTeamRecommendData rather than inside HomeTeamData, so both
     * sections refer to it as HomeTeamRecommendData.TeamRecommend.
     */
    public static class TeamRecommend implements Serializable {
        /**
         * Primitive ints read 0 when never set, so 0 cannot be told apart from a missing value.
         */
        public int id,uid;
        public String title,alias,thumb,api_url;
        public void setId(int id) {
            this.id = id;
        }
        public void setUid(int uid) {
            this.uid = uid;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public void setAlias(String alias) {
            this.alias = alias;
        }
        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
        public void setApi_url(String api_url) {
            this.api_url = api_url;
        }
        public int getId() {
            return id;
        }
        public int getUid() {
            return uid;
        }
        public String getTitle() {
            return title;
        }
        public String getAlias() {
            return alias;
        }
        public String getThumb() {
            return thumb;
        }
        public String getApi_url() {
            return api_url;
        }
        @Override
        public String toString() {
            return "TeamRecommend{" +
                    "id=" + id +
                    ", uid=" + uid +
                    ", title='" + title + '\'' +
                    ", alias='" + alias + '\'' +
                    ", thumb='" + thumb + '\'' +
                    ", api_url='" + api_url + '\'' +
                    '}';
        }
    }
}
