/*
 * Stores game and app entries in a local SQLite database with two tables of the same shape:
 * appInf, filled by the add game and add app methods, and localInf, which also has a state column.
 * A lazily created singleton owns one DBHelper, and its constructor creates both tables because
 * the helper's onCreate does nothing. Writers upsert rows keyed by package name with a type code
 * from 0 to 3 and carry over each row's counts value. addCounts and addLocalCounts increase that
 * value, and the readers return rows ordered by it, highest first, filtered to the package names
 * the caller passes in.
 */
package com.calberio.client.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.renmevex.client.game.GameInfoEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * database util
 */
public class DBUtils {
    private final static String DATABASE_NAME = "appinfo.db";	// name of database
    private static final String TABLE_NAME = "appInf";	// name of table
    private static final String TABLE_NAME2 = "localInf"; // name of another table
    // fields of table
    private final static String PACKAGENAME = "packagename";	
    private final static String APPNAME = "appname";
    private final static String SIZE = "size";
    private final static String SORT = "sort";
    private final static String TYPE = "type";
    private final static String COUNTS = "counts";
    private final static String FEATURE = "feature";
    private final static String ICON = "icon";
    private final static String IS_DEFAULT_ICON = "isDefaultIcon";
    /**
     * Only localInf has this column, so any write that puts it must target TABLE_NAME2.
     */
    private final static String STATE = "state";

    /**
     * Shared instance built on the first getInstance call; contexts passed on later calls are not
     * used.
     */
    private static DBUtils instance;
    /**
     * Opens appinfo.db lazily; every method goes through this helper, so all methods share the
     * database it caches.
     */
    private DBHelper mDatabase = null;

    private DBUtils(Context context) {
        mDatabase = new DBHelper(context);
        // Both tables are created here rather than in DBHelper.onCreate, which is empty.
        // packagename is the primary key, so each package has at most one row per table, and the
        // replace-on-conflict inserts below overwrite that row.
        String sql = "CREATE TABLE " + TABLE_NAME
                + " (packagename TEXT PRIMARY KEY UNIQUE,appname TEXT,size INTEGER,sort TEXT,type INTEGER,counts INTEGER  DEFAULT 0,feature TEXT,icon TEXT,isDefaultIcon TEXT)";
        String sql2 = "CREATE TABLE " + TABLE_NAME2
        		+ " (packagename TEXT PRIMARY KEY UNIQUE,appname TEXT,size INTEGER,sort TEXT,type INTEGER,counts INTEGER  DEFAULT 0,feature TEXT,icon TEXT,isDefaultIcon TEXT,state INTEGER)";
        // When the table already exists, execSQL throws and the catch only logs it, so building
        // the singleton again on a later start does not fail.
        try {
        	Log.i("database","table create");
            mDatabase.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
        	Log.i("database","database exists");
        }
        // A separate try block, so an existing appInf does not stop localInf from being created.
        try {
        	Log.i("database","table create");
            mDatabase.getWritableDatabase().execSQL(sql2);
        } catch (Exception e) {
        	Log.i("database","database exists");
        }
        Log.i("database","construct");
    }

    /**
     * Returns the same instance on every call once it exists; the first caller's context is the
     * one handed to DBHelper.
     */
    public static final DBUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DBUtils(context);
            Log.i("database","instance");
        }
        return instance;
    }
    //修改online表
    public void addCounts(String packagename) {

        // Increments counts in place in SQL, so no read is needed; if no row has this package
        // name, nothing changes. Example: counts 4 becomes 5. String.valueOf turns a null name
        // into the text "null".
        String sql = "UPDATE " + TABLE_NAME + " set counts" + " = " + "counts+1" + " WHERE " + PACKAGENAME + "=?";

        mDatabase.getWritableDatabase().execSQL(sql, new Object[] { String.valueOf(packagename) });

    }
    
    //修改local表
    public void addLocalCounts(String packagename) {

        // Same increment as addCounts but on localInf, whose counts order getLocalGameList and
        // getLocalAllAppList.
        String sql = "UPDATE " + TABLE_NAME2 + " set counts" + " = " + "counts+1" + " WHERE " + PACKAGENAME + "=?";

        mDatabase.getWritableDatabase().execSQL(sql, new Object[] { String.valueOf(packagename) });

    }

    // the list of games is added into the app table, keeping the existing counts
    public void addGameList(List<GameInfoEntity> gameList) {

        // A null or empty list writes nothing.
        if (gameList == null || gameList.size() == 0)
            return;

        for (GameInfoEntity gameInfoEntity : gameList) {

            int count = 0;
            // Reads the existing counts first because CONFLICT_REPLACE deletes the old row and
            // inserts a new one; without putting the value back, counts would drop to its default
            // of 0. Example: a row at counts 7 is rewritten still holding 7.
            Cursor cursor = mDatabase.getReadableDatabase().query(TABLE_NAME, new String[] { COUNTS },
                    PACKAGENAME + "=?", new String[] { String.valueOf(gameInfoEntity.getPackageName()) }, null, null, null);
            // 判断数据存在
            if (cursor.moveToFirst()) {
            	// A missing row leaves count at 0, so a new package starts from zero.
            	count = cursor.getInt(cursor.getColumnIndex(COUNTS));
            } 

            ContentValues content = new ContentValues();
            content.put(PACKAGENAME, gameInfoEntity.getPackageName());
            
            // When both icons are non-empty the app icon wins, because the second put overwrites
            // ICON. When both are empty, ICON is left out and the replaced row holds null there.
            if (!TextUtils.isEmpty(gameInfoEntity.getIconUrl())) {
            	content.put(ICON, gameInfoEntity.getIconUrl());
            }
            
            if (!TextUtils.isEmpty(gameInfoEntity.getAppIcon())) {
            	content.put(ICON, gameInfoEntity.getAppIcon());
            }
            
            // The boolean is bound as 1 or 0, and the TEXT column keeps it as "1" or "0", the
            // strings the readers compare against.
            content.put(IS_DEFAULT_ICON, gameInfoEntity.isDefaultIcon());

            content.put(APPNAME, gameInfoEntity.getGameName());
            content.put(SIZE, gameInfoEntity.getSize());
            content.put(SORT, gameInfoEntity.getSort());
            // Type 0 marks the rows that getGameList and the game branch of getAllAppList return.
            content.put(TYPE, 0);
            content.put(FEATURE, gameInfoEntity.getFeatures());
            content.put(COUNTS, count);
            // Columns not put above end up null or at their default after the replace.
            mDatabase.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, content, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
    
 // the list of games is added into the local table, keeping the existing counts
    public void addLocalGameList(List<GameInfoEntity> gameList) {

        if (gameList == null || gameList.size() == 0)
            return;

        for (GameInfoEntity gameInfoEntity : gameList) {

            int count = 0;
            // Same carry-over of counts as in addGameList, but read from localInf.
            Cursor cursor = mDatabase.getReadableDatabase().query(TABLE_NAME2, new String[] { COUNTS },
                    PACKAGENAME + "=?", new String[] { String.valueOf(gameInfoEntity.getPackageName()) }, null, null, null);
            // 判断数据存在
            if (cursor.moveToFirst()) {
            	count = cursor.getInt(cursor.getColumnIndex(COUNTS));
            } 
            
            ContentValues content = new ContentValues();
            content.put(PACKAGENAME, gameInfoEntity.getPackageName());
            
            // The icon URL is stored unconditionally, so an empty or null URL overwrites an
            // earlier one; getLocalGameList reads this column back as the icon URL.
            content.put(ICON, gameInfoEntity.getIconUrl());

            content.put(APPNAME, gameInfoEntity.getGameName());
            content.put(SIZE, gameInfoEntity.getSize());
            content.put(SORT, gameInfoEntity.getSort());
            // Type 2 rows are the ones getLocalGameList returns and the filtered branch of
            // getLocalAllAppList keeps.
            content.put(TYPE, 2);
            content.put(FEATURE, gameInfoEntity.getFeatures());
            content.put(COUNTS, count);
            // state exists only in localInf.
            content.put(STATE, gameInfoEntity.getState());
            mDatabase.getWritableDatabase().insertWithOnConflict(TABLE_NAME2, null, content, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
    
    
    /**
     * Stores entries in localInf with type 3 and keeps each row's counts. Only package, name, icon
     * and counts are set, so size, sort, feature and state are null after the replace.
     */
    public void addLocalAllApp(List<GameInfoEntity> gameList) {

    	if (gameList == null || gameList.size() == 0)
            return;

    	for (GameInfoEntity gameInfoEntity : gameList) {

    	    int count = 0;
    	    Cursor cursor = mDatabase.getReadableDatabase().query(TABLE_NAME2, new String[] { COUNTS },
    	            PACKAGENAME + "=?", new String[] { String.valueOf(gameInfoEntity.getPackageName()) }, null, null, null);
    	 // 判断数据存在
    	    if (cursor.moveToFirst()) {
    	    	count = cursor.getInt(cursor.getColumnIndex(COUNTS));
    	    } 
    	    
    	    ContentValues content = new ContentValues();
    	    content.put(PACKAGENAME, gameInfoEntity.getPackageName());

    	    content.put(APPNAME, gameInfoEntity.getGameName());
    	    // getLocalAllAppList returns type 3 rows whether or not the caller lists them as
    	    // installed.
    	    content.put(TYPE, 3);
    	    content.put(COUNTS, count);
    	    
    	    // The app icon, not the icon URL, is stored for these rows and is read back with
    	    // setAppIcon.
    	    content.put(ICON, gameInfoEntity.getAppIcon());
    	    mDatabase.getWritableDatabase().insertWithOnConflict(TABLE_NAME2, null, content, SQLiteDatabase.CONFLICT_REPLACE);
    	}
    }
    
    //add game item into the app table
    public void addGame(GameInfoEntity game) {
        if (game != null) {
        	Log.i("database", "add game:"+game.toString());
        }

        // Same steps as one pass of the addGameList loop: counts carry-over, the same icon choice
        // and type 0.
        int count = 0;
        Cursor cursor = mDatabase.getReadableDatabase().query(TABLE_NAME, new String[] { COUNTS },
                PACKAGENAME + "=?", new String[] { String.valueOf(game.getPackageName()) }, null, null, null);
        // 判断数据存在
        if (cursor.moveToFirst()) {
        	count = cursor.getInt(cursor.getColumnIndex(COUNTS));
        } 

        ContentValues content = new ContentValues();
        content.put(PACKAGENAME, game.getPackageName());
        
        if (!TextUtils.isEmpty(game.getIconUrl())) {
        	content.put(ICON, game.getIconUrl());
        }
        
        if (!TextUtils.isEmpty(game.getAppIcon())) {
        	content.put(ICON, game.getAppIcon());
        }
        
        content.put(IS_DEFAULT_ICON, game.isDefaultIcon());

        content.put(APPNAME, game.getGameName());
        content.put(SIZE, game.getSize());
        content.put(SORT, game.getSort());
        content.put(TYPE, 0);
        content.put(FEATURE, game.getFeatures());
        content.put(COUNTS, count);
        mDatabase.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, content, SQLiteDatabase.CONFLICT_REPLACE);
    }
    
    //add app item into the app table
    public void addApp(GameInfoEntity app) {
        if (app != null) {
        	Log.i("database", "add game:"+app.toString());
        }

        // Like addGame, but with type 1 and only the app icon considered; an empty app icon leaves
        // ICON null after the replace, even if the old row had one.
        int count = 0;
        Cursor cursor = mDatabase.getReadableDatabase().query(TABLE_NAME, new String[] { COUNTS },
                PACKAGENAME + "=?", new String[] { String.valueOf(app.getPackageName()) }, null, null, null);
        // 判断数据存在
        if (cursor.moveToFirst()) {
        	count = cursor.getInt(cursor.getColumnIndex(COUNTS));
        } 

        ContentValues content = new ContentValues();
        content.put(PACKAGENAME, app.getPackageName());
        
        if (!TextUtils.isEmpty(app.getAppIcon())) {
        	content.put(ICON, app.getAppIcon());
        }
        
        content.put(IS_DEFAULT_ICON, app.isDefaultIcon());

        content.put(APPNAME, app.getGameName());
        content.put(SIZE, app.getSize());
        content.put(SORT, app.getSort());
        // Type 1 rows are returned only by the app branch of getAllAppList.
        content.put(TYPE, 1);
        content.put(FEATURE, app.getFeatures());
        content.put(COUNTS, count);
        mDatabase.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, content, SQLiteDatabase.CONFLICT_REPLACE);
    }

    //add the list of items into the app table
    public void addAppList(List<GameInfoEntity> appList) {

        if (appList == null || appList.size() == 0) {
            return;
        }

        for (GameInfoEntity app : appList) {

            // Carries counts over as in addGameList, but size, sort and feature are not put, so
            // replacing an existing row clears them.
            Cursor cursor = mDatabase.getReadableDatabase().query(TABLE_NAME, new String[] { COUNTS },
                    PACKAGENAME + "=?", new String[] { String.valueOf(app.getPackageName()) }, null, null, null);
            int count = 0;
            // 判断数据存在
            if (cursor.moveToFirst()) {
            	count = cursor.getInt(cursor.getColumnIndex(COUNTS));
            } 

            ContentValues content = new ContentValues();
            content.put(PACKAGENAME, app.getPackageName());
            
            if (!TextUtils.isEmpty(app.getAppIcon())) {
            	content.put(ICON, app.getAppIcon());
            }
            
            
            content.put(IS_DEFAULT_ICON, app.isDefaultIcon());

            content.put(APPNAME, app.getGameName());
            content.put(TYPE, 1);
            content.put(COUNTS, count);
            mDatabase.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, content, SQLiteDatabase.CONFLICT_REPLACE);
        }

    }

    // delete the game
    public void deleteGame(String packageName) {
        // Removes the package's row from appInf only; localInf keeps its own copy.
        mDatabase.getWritableDatabase().delete(TABLE_NAME, PACKAGENAME + "=?", new String[] { String.valueOf(packageName) });
    }

    // get the list of the items 
    public List<GameInfoEntity> getGameList(List<GameInfoEntity> installedGameList) {

        // Returns null, not an empty list, for a null or empty input, so callers must check for
        // null.
        if (installedGameList == null || installedGameList.size() == 0)
            return null;

        // Package names of the installed games; the set gives constant-time lookups while every
        // type 0 row is scanned.
        Set<String> packageNameSet = new HashSet<String>();
        for (GameInfoEntity gameInfoEntity : installedGameList) {
            packageNameSet.add(gameInfoEntity.getPackageName());
        }
        List<GameInfoEntity> gameList = new ArrayList<GameInfoEntity>();

        String sql = TYPE + "=" + 0;

        // Sorted by counts descending, so the highest counts come first. Example: type 0 rows A
        // (counts 9), B (2) and C (5) with installed {A, B} give [A, B].
        Cursor cursor = mDatabase.getReadableDatabase().query(
                TABLE_NAME,
                new String[] { PACKAGENAME, ICON, APPNAME, SIZE, SORT, FEATURE, IS_DEFAULT_ICON },
                sql, null, null, null, COUNTS+" DESC");

        if (cursor.moveToFirst()) {
            do {
                if (packageNameSet.contains(cursor.getString(cursor.getColumnIndex(PACKAGENAME)))) {
                    GameInfoEntity game = new GameInfoEntity();
                    game.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGENAME)));
                    String temp = cursor.getString(cursor.getColumnIndex(ICON));
                    if(temp.contains("http://")){
                    	game.setIconUrl(cursor.getString(cursor.getColumnIndex(ICON)));
                    }else{
                    	game.setAppIcon(temp);
                    }
                    
                    game.setGameName(cursor.getString(cursor.getColumnIndex(APPNAME)));
                    game.setSize(cursor.getLong(cursor.getColumnIndex(SIZE)));
                    game.setSort(cursor.getString(cursor.getColumnIndex(SORT)));
                    game.setFeatures(cursor.getString(cursor.getColumnIndex(FEATURE)));

                    String isDefaultIcon = cursor.getString(cursor.getColumnIndex(IS_DEFAULT_ICON));
                    boolean isDefaultIconBoolean = false;
                    // "1" gives true; "0" and any other string leave the flag false.
                    if (isDefaultIcon.equals("0")) {
                        isDefaultIconBoolean = false;
                    } else if (isDefaultIcon.equals("1")) {
                        isDefaultIconBoolean = true;
                    }

                    game.setDefaultIcon(isDefaultIconBoolean);
                    
                    gameList.add(game);
                    Log.i("database", "pakageName:"+cursor.getString(cursor.getColumnIndex(PACKAGENAME)));
                }
            } while (cursor.moveToNext());
        }

        Log.i("database", "gameList:"+gameList.toString());
        return gameList;
    }

    // get the list of the items 
    public List<GameInfoEntity> getLocalGameList(List<GameInfoEntity> installedGameList) {

    	Set<String> packageNameSet = new HashSet<String>();
    	
        // Same scheme as getGameList but over type 2 rows of localInf; a null or empty input also
        // returns null.
        if (installedGameList == null || installedGameList.size() == 0)
            return null;

        for (GameInfoEntity gameInfoEntity : installedGameList) {
        	packageNameSet.add(gameInfoEntity.getPackageName());
        }

        List<GameInfoEntity> gameList = new ArrayList<GameInfoEntity>();

        String sql = TYPE + "=" + 2;

        Cursor cursor = mDatabase.getReadableDatabase().query(
                TABLE_NAME2,
                new String[] { PACKAGENAME, ICON, APPNAME, SIZE, SORT, FEATURE, STATE },
                sql, null, null, null, COUNTS+" DESC");

        if (cursor.moveToFirst()) {
            do {
                if (packageNameSet.contains(cursor.getString(cursor.getColumnIndex(PACKAGENAME)))) {
                	GameInfoEntity game = new GameInfoEntity();
                    game.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGENAME)));
                    // The icon is always treated as a URL here, matching addLocalGameList, which
                    // stores the icon URL.
                    game.setIconUrl(cursor.getString(cursor.getColumnIndex(ICON)));
                    game.setGameName(cursor.getString(cursor.getColumnIndex(APPNAME)));
                    game.setSize(cursor.getLong(cursor.getColumnIndex(SIZE)));
                    game.setSort(cursor.getString(cursor.getColumnIndex(SORT)));
                    game.setFeatures(cursor.getString(cursor.getColumnIndex(FEATURE)));
                    // state is read only from localInf.
                    game.setState(cursor.getInt(cursor.getColumnIndex(STATE)));
                    gameList.add(game);
                    Log.i("database", "pakageName:"+cursor.getString(cursor.getColumnIndex(PACKAGENAME)));
                }
            } while (cursor.moveToNext());
        }

        Log.i("database", "local gameList:"+gameList.toString());
        return gameList;
    }
    
    // get the list of the items 
    public List<GameInfoEntity> getAllAppList(List<GameInfoEntity> installedGameList, List<GameInfoEntity> installedAppList) {

    	// Either list may be null or empty, which only disables its branch; the result is an empty
    	// list rather than null when nothing matches.
    	boolean gameListEmpty = false;
    	boolean appListEmpty = false;
    	
    	if (installedGameList == null || installedGameList.size() == 0){
        	gameListEmpty = true;
        }
    	
    	if (installedAppList == null || installedAppList.size() == 0){
        	appListEmpty = true;
        }
    	

        Set<String> packageNameSet1 = new HashSet<String>();
        Set<String> packageNameSet2 = new HashSet<String>();
        if (!gameListEmpty) {
        	for (GameInfoEntity gameInfoEntity : installedGameList) {
        		packageNameSet1.add(gameInfoEntity.getPackageName());
        	}
        }
        
        if (!appListEmpty) {
        	for (GameInfoEntity gameInfoEntity : installedAppList) {
        		packageNameSet2.add(gameInfoEntity.getPackageName());
        	}
        }

        List<GameInfoEntity> gameList = new ArrayList<GameInfoEntity>();

        // One query over all of appInf sorted by counts, so games and apps come back interleaved
        // by counts rather than grouped. Example: installed game G (counts 3) and installed app P
        // (counts 8) give [P, G].
        Cursor cursor = mDatabase.getReadableDatabase().query(
                TABLE_NAME,
                new String[] { PACKAGENAME, ICON, APPNAME, SIZE, SORT, FEATURE, IS_DEFAULT_ICON, TYPE },
                null, null, null, null, COUNTS+" DESC");

        if (cursor.moveToFirst()) {
            do {
                // A row is kept as a game only if it has type 0 and appears in the installed game
                // list; a type 0 package that is only in the app list is skipped.
                if(!gameListEmpty
                		&&cursor.getInt(cursor.getColumnIndex(TYPE))==0
                		&&packageNameSet1.contains(cursor.getString(cursor.getColumnIndex(PACKAGENAME)))){
                	GameInfoEntity game = new GameInfoEntity();
                    game.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGENAME)));
                    String temp = cursor.getString(cursor.getColumnIndex(ICON));
                    if(temp.contains("http://")){
                    	game.setIconUrl(temp);
                    }else{
                    	game.setAppIcon(temp);
                    }
                    
                    String isDefaultIcon = cursor.getString(cursor.getColumnIndex(IS_DEFAULT_ICON));
                    boolean isDefaultIconBoolean = false;
                    if (isDefaultIcon.equals("0")) {
                        isDefaultIconBoolean = false;
                    } else if (isDefaultIcon.equals("1")) {
                        isDefaultIconBoolean = true;
                    }

                    game.setDefaultIcon(isDefaultIconBoolean);
                    game.setGameName(cursor.getString(cursor.getColumnIndex(APPNAME)));
                    game.setSize(cursor.getLong(cursor.getColumnIndex(SIZE)));
                    game.setSort(cursor.getString(cursor.getColumnIndex(SORT)));
                    game.setFeatures(cursor.getString(cursor.getColumnIndex(FEATURE)));
                    
                    gameList.add(game);
                }else if(!appListEmpty
                		&&cursor.getInt(cursor.getColumnIndex(TYPE))==1
                		&&packageNameSet2.contains(cursor.getString(cursor.getColumnIndex(PACKAGENAME)))){
                	// App rows of type 1 get only package, icon as app icon, name and the
                	// default-icon flag; size, sort and feature stay unset.
                	GameInfoEntity app = new GameInfoEntity();
                    app.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGENAME)));
                    app.setAppIcon(cursor.getString(cursor.getColumnIndex(ICON)));
                    app.setGameName(cursor.getString(cursor.getColumnIndex(APPNAME)));
                    String isDefaultIcon = cursor.getString(cursor.getColumnIndex(IS_DEFAULT_ICON));
                    boolean isDefaultIconBoolean = false;
                    if (isDefaultIcon.equals("0")) {
                        isDefaultIconBoolean = false;
                    } else if (isDefaultIcon.equals("1")) {
                        isDefaultIconBoolean = true;
                    }

                    app.setDefaultIcon(isDefaultIconBoolean);
                    gameList.add(app);
                }
            } while (cursor.moveToNext());
        }
        
        return gameList;
    }
    
    //clear the online table
    public void deleteRemoteAllAppList() {
        // Deletes every row of appInf, counts included, so the order by counts starts over.
        mDatabase.getReadableDatabase().delete(
                TABLE_NAME, null, null);		
	}
    
    //clear the local table
    public void deleteLocalAllAppList() {
        // Deletes every row of localInf, counts included.
        mDatabase.getReadableDatabase().delete(
                TABLE_NAME2, null, null);		
	}

    // get the list of the items 
    public List<GameInfoEntity> getLocalAllAppList(List<GameInfoEntity> installedGameList) {

    	// Type 2 rows are filtered by the installed list, while type 3 rows are returned
    	// unconditionally, so a null or empty list leaves only the type 3 rows.
    	boolean gameListEmpty = false;
    	
    	if (installedGameList == null || installedGameList.size() == 0){
        	gameListEmpty = true;
        }
    	

        Set<String> packageNameSet1 = new HashSet<String>();

        if (!gameListEmpty) {
        	for (GameInfoEntity gameInfoEntity : installedGameList) {
        		packageNameSet1.add(gameInfoEntity.getPackageName());
        	}
        }

        List<GameInfoEntity> gameList = new ArrayList<GameInfoEntity>();

        // Sorted by counts descending across both types. Example: type 3 row X (counts 1) and
        // installed type 2 row Y (counts 4) give [Y, X].
        Cursor cursor = mDatabase.getReadableDatabase().query(
                TABLE_NAME2,
                new String[] { PACKAGENAME, ICON, APPNAME, SIZE, SORT, FEATURE, TYPE },
                null, null, null, null, COUNTS+" DESC");

        if (cursor.moveToFirst()) {
            do {
                if(!gameListEmpty
                		&&cursor.getInt(cursor.getColumnIndex(TYPE))==2
                		&&packageNameSet1.contains(cursor.getString(cursor.getColumnIndex(PACKAGENAME)))){
                	GameInfoEntity game = new GameInfoEntity();
                    game.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGENAME)));
                    game.setIconUrl(cursor.getString(cursor.getColumnIndex(ICON)));
                    game.setGameName(cursor.getString(cursor.getColumnIndex(APPNAME)));
                    game.setSize(cursor.getLong(cursor.getColumnIndex(SIZE)));
                    game.setSort(cursor.getString(cursor.getColumnIndex(SORT)));
                    game.setFeatures(cursor.getString(cursor.getColumnIndex(FEATURE)));
                    gameList.add(game);
                }else if(cursor.getInt(cursor.getColumnIndex(TYPE))==3){
                	GameInfoEntity app = new GameInfoEntity();
                    app.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGENAME)));
                    app.setAppIcon(cursor.getString(cursor.getColumnIndex(ICON)));
                    app.setGameName(cursor.getString(cursor.getColumnIndex(APPNAME)));
                    gameList.add(app);
                }
            } while (cursor.moveToNext());
        }

        return gameList;
    }
    

    /**
     * Closes the helper's database. The singleton remains, and the next getReadableDatabase or
     * getWritableDatabase call through the helper opens the database again.
     */
    public void closeDatabase() {
        mDatabase.close();
    }

    /**
     * Helper at schema version 1 with empty onCreate and onUpgrade. The tables come only from the
     * DBUtils constructor, whose CREATE TABLE fails on an existing table, so a schema change there
     * does not reach an existing database file.
     */
    class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
