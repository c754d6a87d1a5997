/*
 * Models a topic made up of seasons, episodes and videos. SpecialData wraps one SpecialEntity in
 * response, beside the errno, msg and version strings. SpecialEntity holds the topic's own text
 * fields, the current season and episode as ints, and three lists built from the nested entity
 * classes. Each class exposes its fields both as public fields and through setters and getters,
 * with no checks or derived values, so a direct read and a getter read give the same value.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 专题各季数据
 */
public class SpecialData {

    public String errno;
    public String msg;
    public String version;
    /**
     * Null until setResponse runs or the public field is assigned. All topic data is reached
     * through it, so check it before reading anything below.
     */
    public SpecialEntity response;

    public void setErrno(String errno) {
        this.errno = errno;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setResponse(SpecialEntity response) {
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

    public SpecialEntity getResponse() {
        return response;
    }

    /**
     * There is no constructor, so the three lists stay null and the two ints stay 0 until they are
     * set. Callers should check the lists before iterating.
     */
    public static class SpecialEntity {

        public String cid;
        public String name;
        public String icon;
        public String description;
        /**
         * current_season and current_season_episode are plain ints. Nothing here links them to
         * entries of the lists below or checks that such an entry exists.
         */
        public int current_season;
        public int current_season_episode;
        public List<SeasonListEntity> season_list;
        public List<SeasonEpisodeListEntity> season_episode_list;
        /**
         * video_list holds VideoListEntity from this file, not the Video type used by NetTeamInfo
         * and SpecialDetialItem, so the two kinds of list are not interchangeable.
         */
        public List<VideoListEntity> video_list;

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setCurrent_season(int current_season) {
            this.current_season = current_season;
        }

        public void setCurrent_season_episode(int current_season_episode) {
            this.current_season_episode = current_season_episode;
        }

        public void setSeason_list(List<SeasonListEntity> season_list) {
            this.season_list = season_list;
        }

        public void setSeason_episode_list(List<SeasonEpisodeListEntity> season_episode_list) {
            this.season_episode_list = season_episode_list;
        }

        public void setVideo_list(List<VideoListEntity> video_list) {
            this.video_list = video_list;
        }

        public String getCid() {
            return cid;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getDescription() {
            return description;
        }

        public int getCurrent_season() {
            return current_season;
        }

        public int getCurrent_season_episode() {
            return current_season_episode;
        }

        public List<SeasonListEntity> getSeason_list() {
            return season_list;
        }

        public List<SeasonEpisodeListEntity> getSeason_episode_list() {
            return season_episode_list;
        }

        public List<VideoListEntity> getVideo_list() {
            return video_list;
        }

        /**
         * In the sample, id is 4 and season_api_url is a relative path with a query string rather
         * than a full address.
         */
        public static class SeasonListEntity {
            /**
             * id : 4
             * season_name : 第一季
             * icon : /upload/images/web-images/assets/intelligent/channel_1.png
             * description :
             * season_api_url : /api/video/subject/index/4?2.0&cid=11
             */

            public int id;
            /**
             * The field keeps the key name season_name, but its accessors are setName and getName,
             * so a search for getSeason_name finds nothing.
             */
            public String season_name;
            public String icon;
            public String description;
            public String season_api_url;

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.season_name = name;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setSeason_api_url(String season_api_url) {
                this.season_api_url = season_api_url;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return season_name;
            }

            public String getIcon() {
                return icon;
            }

            public String getDescription() {
                return description;
            }

            public String getSeason_api_url() {
                return season_api_url;
            }
        }

        /**
         * In the sample, episode is the int 1 and episode_name is text naming that episode, while
         * episode_api_url is again a relative path. episode and episode_name are set separately
         * and need not agree.
         */
        public static class SeasonEpisodeListEntity {
            /**
             * episode_name : 第1集
             * episode : 1
             * episode_api_url : /api/video/subject/episode/4/1?2.0&cid=11
             */

            public String episode_name;
            public int episode;
            public String episode_api_url;

            public String getEpisode_name() {
                return episode_name;
            }

            public void setEpisode_name(String episode_name) {
                this.episode_name = episode_name;
            }

            public void setEpisode(int episode) {
                this.episode = episode;
            }

            public void setEpisode_api_url(String episode_api_url) {
                this.episode_api_url = episode_api_url;
            }

            public int getEpisode() {
                return episode;
            }

            public String getEpisode_api_url() {
                return episode_api_url;
            }
        }

        /**
         * Holds one video item of the topic: the ints id, play_count and uid, and the strings
         * title, alias, publisher and thumb, all stored as given. play_count is an int holding the
         * raw number, unlike the suffixed count strings in TeamSCSbean.ActiveEntity.
         */
        public static class VideoListEntity {

            public int id;
            public String title;
            public String alias;
            public int play_count;
            public int uid;
            public String publisher;
            public String thumb;

            public void setId(int id) {
                this.id = id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setAlias(String alias) {
                this.alias = alias;
            }

            public void setPlay_count(int play_count) {
                this.play_count = play_count;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }

            public void setPublisher(String publisher) {
                this.publisher = publisher;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getAlias() {
                return alias;
            }

            public int getPlay_count() {
                return play_count;
            }

            public int getUid() {
                return uid;
            }

            public String getPublisher() {
                return publisher;
            }

            public String getThumb() {
                return thumb;
            }
        }
    }
}
