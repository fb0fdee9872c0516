/*
 * Keeps a local SQLite record of the user's favorite, liked and disliked video ids, and of
 * downloaded videos with their metadata. Each of the three id tables pairs an insert, an existence
 * check and a delete by video id. insertDownloaded fills the downloads table, and rows are read
 * back into VideoItem objects by column position. Rows whose file is missing are treated as gone.
 * Reading depends on the column order fixed in onCreate.
 */
package com.allerex.videostatusmedia.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allerex.videostatusmedia.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoDatabaseHelper extends SQLiteOpenHelper {

    public VideoDatabaseHelper(Context context) {
        // This is version 1 of the database file status_videos. Raising the version triggers
        // onUpgrade, which discards all stored data.
        super(context, "status_videos", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE fav_video(id INTEGER PRIMARY KEY AUTOINCREMENT,video_id TEXT)");

        db.execSQL("CREATE TABLE liked_video(id INTEGER PRIMARY KEY AUTOINCREMENT,video_id TEXT)");

        db.execSQL("CREATE TABLE unliked_video(id INTEGER PRIMARY KEY AUTOINCREMENT,video_id TEXT)");

        // Column order here fixes the cursor indexes used when reading: 0 row id, 1 video id, 2
        // name, 3 image, 4 file path, 5 likes, 6 favorites, 7 unlikes, 8 refer id. Inserts must
        // use these same column names, spelling included.
        db.execSQL("CREATE TABLE downloaded_video(id INTEGER PRIMARY KEY AUTOINCREMENT,video_id TEXT,video_name TEXT," +
                "video_iamge TEXT,video_url TEXT,video_like INTEGER,video_fav INTEGER,video_unlike INTEGER,refer_id INTEGER)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + "fav_video");

        db.execSQL("DROP TABLE IF EXISTS " + "liked_video");

        db.execSQL("DROP TABLE IF EXISTS " + "unliked_video");

        db.execSQL("DROP TABLE IF EXISTS " + "downloaded_video");

        // Every table is dropped and recreated, so favorites, likes and download records do not
        // survive an upgrade.
        onCreate(db);

    }


    //***Insert Method

    public void insertFavorite(VideoItem videoItem) {
        // No check for an existing row is made, so inserting the same video twice adds a second
        // row. The lookups still answer true, and removal deletes both rows.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("video_id", videoItem.getId());

        db.insert("fav_video", null, values);
        // Closing here closes the helper's shared database; the next getWritableDatabase or
        // getReadableDatabase call opens it again.
        db.close();

    }

    public void insertLiked(VideoItem videoItem) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("video_id", videoItem.getId());

        db.insert("liked_video", null, values);
        db.close();

    }

    public void insertUnliked(VideoItem videoItem) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("video_id", videoItem.getId());

        db.insert("unliked_video", null, values);
        db.close();

    }

    public void insertDownloaded(VideoItem videoItem, long referId) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("video_id", videoItem.getId());
        values.put("video_name", videoItem.getTitle());
        values.put("video_iamge", videoItem.getThumb());
        values.put("video_url", videoItem.getVideo());
        values.put("video_like", videoItem.getLikes());
        values.put("video_fav", videoItem.getFavorites());
        values.put("video_unlike", videoItem.getUnlikes());
        // referId is stored so that findDownloadByReferId can find this row later by that number.
        values.put("refer_id", referId);

        db.insert("downloaded_video", null, values);
        db.close();

    }

    public boolean isFavorite(String videoId){

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + "fav_video" +" WHERE video_id = ?";

        // The id is bound as a parameter, so any quotes in it are matched literally.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(videoId)});

        if (cursor.getCount()>0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }


    public boolean isLiked(String videoId){

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + "liked_video" +" WHERE video_id = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(videoId)});

        if (cursor.getCount()>0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }


    public boolean isUnliked(String videoId){

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + "unliked_video" +" WHERE video_id = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(videoId)});

        if (cursor.getCount()>0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }



    //****Delete Method
    public void removeFavorite(String videoId) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Deletes every row with this id, duplicates included; an unknown id deletes nothing.
        sqLiteDatabase.delete("fav_video", "video_id = ?", new String[]{videoId});
    }

    public void removeLiked(String videoId) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete("liked_video", "video_id = ?", new String[]{videoId});
    }

    public void removeUnliked(String videoId) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete("unliked_video", "video_id = ?", new String[]{videoId});
    }


    public void deleteDownloaded(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // id is the table's row id, which the read methods store in the item's local flag.
        db.delete("downloaded_video","id = ?",new String[]{String.valueOf(id)});
    }


    public VideoItem findDownloadByReferId(long id){

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + "downloaded_video" +" WHERE refer_id = "+ id;

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        // With no matching row, an empty VideoItem is returned rather than null, so callers cannot
        // test for null to detect a miss. Only the first matching row is read.
        VideoItem videoItem = new VideoItem();

        if (cursor != null && cursor.getCount() > 0) {

            // Column 0, the row id, goes into the local flag; refer_id in column 8 is not read
            // back.
            videoItem.setLocalFlag(cursor.getInt(0));
            videoItem.setId(cursor.getString(1));
            videoItem.setTitle(cursor.getString(2));
            videoItem.setThumb(cursor.getString(3));
            videoItem.setVideo(cursor.getString(4));
            videoItem.setLikes(cursor.getInt(5));
            videoItem.setFavorites(cursor.getInt(6));
            videoItem.setUnlikes(cursor.getInt(7));
            cursor.close();
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return videoItem;

    }


    public VideoItem findDownloadedByVideoId(String videoId){

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + "downloaded_video" +" WHERE video_id = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(videoId)});

        // Returns null when no row matches, or when the stored path no longer points at an
        // existing file. Only the first matching row is considered.
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return null;
        }

        cursor.moveToFirst();

        // Column 4 holds the downloaded file's local path, which is checked on disk before an item
        // is built.
        String videoPath = cursor.getString(4);

        File videoFile = new File(videoPath);

        if (videoFile.exists()){

            VideoItem videoItem = new VideoItem();

            videoItem.setLocalFlag(cursor.getInt(0));
            videoItem.setId(cursor.getString(1));
            videoItem.setTitle(cursor.getString(2));
            videoItem.setThumb(cursor.getString(3));
            videoItem.setVideo(cursor.getString(4));
            videoItem.setLikes(cursor.getInt(5));
            videoItem.setFavorites(cursor.getInt(6));
            videoItem.setUnlikes(cursor.getInt(7));
            cursor.close();

            return videoItem;
        }

        cursor.close();
        return null;
    }


    public List<VideoItem> getAllDownloads(){

        List<VideoItem> allDownloads = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + "downloaded_video";

        Cursor cursor = db.rawQuery(selectQuery, null);

        LogUtil.logDebug("Downloads : "+ cursor.getCount());

        // Rows come back in no guaranteed order, since the query has no ORDER BY.
        if (cursor.moveToFirst()){

            do{
                LogUtil.logDebug("Downloads : "+ cursor.getString(4));

                File file = new File(cursor.getString(4));

                if(file.exists()){

                    //File exists

                    VideoItem videoItem = new VideoItem();
                    videoItem.setLocalFlag(cursor.getInt(0));
                    videoItem.setId(cursor.getString(1));
                    videoItem.setTitle(cursor.getString(2));
                    videoItem.setThumb(cursor.getString(3));
                    videoItem.setVideo(cursor.getString(4));
                    videoItem.setLikes(cursor.getInt(5));
                    videoItem.setFavorites(cursor.getInt(6));
                    videoItem.setUnlikes(cursor.getInt(7));

                    allDownloads.add(videoItem);

                }else {

                    // For a row whose file is gone, the path is handed to Utility.deleteFileAt and
                    // the row is deleted by its row id. The row is therefore left out of the list,
                    // and each call prunes stale records.
                    Utility.deleteFileAt(cursor.getString(4));
                    deleteDownloaded(cursor.getInt(0));

                    //File does not exists
                }

            }while(cursor.moveToNext());

        }

        cursor.close();


        return allDownloads;

    }

}
