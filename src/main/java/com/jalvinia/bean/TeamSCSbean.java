/*
 * Models a team summary reply whose status is an int code with a msg and whose payload sits in
 * data. TeamSucEntity groups the payload into base details, an active block, an effect block, a
 * qrcode string and a member list, each reached through its own getter. ActiveEntity and
 * EffectEntity share the province, rank and beat fields, but only ActiveEntity carries the
 * per-item counts and scores. Every class here is Serializable and stores values exactly as set,
 * with no parsing or checks, so any numeric use of the text fields falls to the caller.
 */
package com.jalvinia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 团队接口返回数据
 */
public class TeamSCSbean implements Serializable {

    /**
     * code is an int here, while the other reply classes in this package keep errno as a String,
     * so the two kinds of status are compared differently.
     */
    public int code;
    public String msg;
     //注意此处为data而不是response

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    /**
     * Null until setData runs, and each block under it can also be null on its own. A caller
     * reading getData().getActive() must therefore check both levels.
     */
    public TeamSucEntity data;

    public TeamSucEntity getData() {
        return data;
    }

    public void setData(TeamSucEntity data) {
        this.data = data;
    }

    public static class TeamSucEntity implements Serializable {

        public String visitor;
        public BaseEntity base;
        public ActiveEntity active;
        /**
         * effect, like active, is a separate object that stays null until it is set.
         */
        public EffectEntity effect;
        public String qrcode;
        /**
         * member holds MemberEntity entries in the order they were set. MemberEntity.uid is a
         * String, unlike the int uid in NetTeamInfo, so comparing ids across the two needs a
         * conversion.
         */
        public List<MemberEntity> member;

        public String getVisitor() {
            return visitor;
        }

        public void setVisitor(String visitor) {
            this.visitor = visitor;
        }

        public BaseEntity getBase() {
            return base;
        }

        public void setBase(BaseEntity base) {
            this.base = base;
        }

        public ActiveEntity getActive() {
            return active;
        }

        public void setActive(ActiveEntity active) {
            this.active = active;
        }

        public EffectEntity getEffect() {
            return effect;
        }

        public void setEffect(EffectEntity effect) {
            this.effect = effect;
        }

        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public List<MemberEntity> getMember() {
            return member;
        }

        public void setMember(List<MemberEntity> member) {
            this.member = member;
        }

        /**
         * id is a String here, so team ids from this reply compare as text.
         */
        public static class BaseEntity implements Serializable {

            public String id;
            public String title;
            public String portrait;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getPortrait() {
                return portrait;
            }

            public void setPortrait(String portrait) {
                this.portrait = portrait;
            }
        }

        /**
         * The sample gives the counts as text with a unit character attached, such as video_count
         * 6个 and play_count 126次, and beat_rate as 50%. Turning one into a number means stripping
         * the suffix first, for example 126次 becomes 126.
         */
        public static class ActiveEntity implements Serializable {
            /**
             * beat_rate : 50%
             * beat_team : 1个
             * video_count : 6个
             * play_count : 126次
             * like_count : 0个
             * comment_count : 0个
             * share_count : 0次
             */

            public String beat_rate;
            public String beat_team;
            public String video_count;
            public String play_count;
            public String like_count;
            public String comment_count;
            public String share_count;
            /**
             * rank, province and province_rank repeat fields of EffectEntity with the same types.
             * The two blocks are filled separately and need not match.
             */
            public String rank;
            public String province;
            public String province_rank;
            /**
             * The six scores are doubles, unlike the string counts above. Nothing here combines
             * video_score, comment_score, like_score, share_score and play_score into
             * standard_score, which is set on its own.
             */
            public double video_score;
            public double comment_score;
            public double like_score;
            public double share_score;
            public double play_score;
            public double standard_score;
            /**
             * active_text is free text with its own getter and setter, and nothing here builds it
             * from the other fields.
             */
            public String active_text;

            public String getProvince() {
                return province;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public String getProvince_rank() {
                return province_rank;
            }

            public void setProvince_rank(String province_rank) {
                this.province_rank = province_rank;
            }

            public String getRank() {
                return rank;
            }

            public void setRank(String rank) {
                this.rank = rank;
            }

            public double getStandard_score() {
                return standard_score;
            }

            public void setStandard_score(double standard_score) {
                this.standard_score = standard_score;
            }

            public double getVideo_score() {
                return video_score;
            }

            public void setVideo_score(double video_score) {
                this.video_score = video_score;
            }

            public double getComment_score() {
                return comment_score;
            }

            public void setComment_score(double comment_score) {
                this.comment_score = comment_score;
            }

            public double getLike_score() {
                return like_score;
            }

            public void setLike_score(double like_score) {
                this.like_score = like_score;
            }

            public double getShare_score() {
                return share_score;
            }

            public void setShare_score(double share_score) {
                this.share_score = share_score;
            }

            public double getPlay_score() {
                return play_score;
            }

            public void setPlay_score(double play_score) {
                this.play_score = play_score;
            }

            public String getBeat_rate() {
                return beat_rate;
            }

            public void setBeat_rate(String beat_rate) {
                this.beat_rate = beat_rate;
            }

            public String getBeat_team() {
                return beat_team;
            }

            public void setBeat_team(String beat_team) {
                this.beat_team = beat_team;
            }

            public String getVideo_count() {
                return video_count;
            }

            public void setVideo_count(String video_count) {
                this.video_count = video_count;
            }

            public String getPlay_count() {
                return play_count;
            }

            public void setPlay_count(String play_count) {
                this.play_count = play_count;
            }

            public String getLike_count() {
                return like_count;
            }

            public void setLike_count(String like_count) {
                this.like_count = like_count;
            }

            public String getComment_count() {
                return comment_count;
            }

            public void setComment_count(String comment_count) {
                this.comment_count = comment_count;
            }

            public String getShare_count() {
                return share_count;
            }

            public void setShare_count(String share_count) {
                this.share_count = share_count;
            }

            public String getActive_text() {
                return active_text;
            }

            public void setActive_text(String active_text) {
                this.active_text = active_text;
            }
        }

        /**
         * Holds the ranking fields shared with ActiveEntity, plus standard_score and active_text,
         * but none of the per-item counts or scores.
         */
        public static class EffectEntity implements Serializable {
            /**
             * province : 浙江
             * province_rank : 60
             * rank : 189
             * beat_rate : 66%
             * beat_team : 19个
             */

            public String province;
            public String province_rank;
            /**
             * rank and province_rank are strings, so sorting them as text misorders them. With the
             * sample values, "189" sorts before "60" because '1' precedes '6', so compare them as
             * numbers only after parsing.
             */
            public String rank;
            /**
             * beat_rate keeps its percent sign, as in the sample 66%, so reading it as a number
             * needs the sign removed first: 66% becomes 66.
             */
            public String beat_rate;
            public String beat_team;
            public double standard_score;
            /**
             * active_text has no getter or setter here, unlike the same field in ActiveEntity, so
             * it is read and written only as a public field.
             */
            public String active_text;

            public String getProvince() {
                return province;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public String getProvince_rank() {
                return province_rank;
            }

            public void setProvince_rank(String province_rank) {
                this.province_rank = province_rank;
            }

            public String getRank() {
                return rank;
            }

            public void setRank(String rank) {
                this.rank = rank;
            }

            public double getStandard_score() {
                return standard_score;
            }

            public void setStandard_score(double standard_score) {
                this.standard_score = standard_score;
            }

            public String getBeat_rate() {
                return beat_rate;
            }

            public void setBeat_rate(String beat_rate) {
                this.beat_rate = beat_rate;
            }

            public String getBeat_team() {
                return beat_team;
            }

            public void setBeat_team(String beat_team) {
                this.beat_team = beat_team;
            }
        }

        /**
         * Holds one team member: uid, name and faceurl, all strings stored as given. faceurl is
         * kept as text and is not checked to be a usable address.
         */
        public static class MemberEntity implements Serializable {

            public String uid;
            public String name;
            public String faceurl;

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getFaceurl() {
                return faceurl;
            }

            public void setFaceurl(String faceurl) {
                this.faceurl = faceurl;
            }
        }
    }


}
