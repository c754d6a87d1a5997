package com.jalvinia.db;

/**
 * Names of the play-history (DBHelper) and draft (DraftDBHelper) databases. Their files differ from
 * DbContanst's History.db / SearchHistory.db, which hold other schemas.
 */
public class DBContanst {

    public static final String HISTORY_DB_NAME = "PlayHistory.db";
    public static final String HISTORYLIST_TABLENAME = "History";
    public static final String VIDEO_ID = "id";
    public static final int VERSION = 1;

    public static final String DRAFT_DB_NAME = "Draft.db";
    public static final String DRAFTLIST_TABLENAME = "DraftList";
    public static final String DRAFT_ID = "draft_id";
    public static final String DRAFT_TYPE = "type";
    public static final String DRAFT_TITLE = "title";
    public static final String DRAFT_INTRO = "intro";
    public static final String DRAFT_PATH = "path";
    public static final int DRAFT_VERSION = 1;
}
