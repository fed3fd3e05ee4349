/*
 * Creates and migrates the app's own SQLite database, and copies two bundled asset databases into
 * the app's database folder. initialize() opens the main database and creates any missing tables.
 * It then reads the stored schema text in sqlite_master to find which later columns an older
 * install lacks, and adds them. After closing that handle it copies the player and names asset
 * files whenever the file is missing or a stored version preference differs. openWithAttachments()
 * reopens the main database and attaches both copied files, so it should run after initialize()
 * has copied them. Both methods share the single database field, which close() closes.
 */
package com.jalrenix.fo4book.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.util.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseHelper {

    /**
     * File name of the main database in the app's database folder; both opening methods use it.
     */
    private String databaseName = "database.db";
    private int openMode = SQLiteDatabase.OPEN_READWRITE;

    /**
     * The most recently opened handle; each call to initialize() or openWithAttachments() replaces
     * it, and close() closes whichever one it holds.
     */
    private SQLiteDatabase database;

    public DatabaseHelper(){

    }


    /**
     * Initialize database.
     */
    public void initialize() {
        database = App.getAppContext().openOrCreateDatabase(databaseName, openMode, null);

        // Every CREATE uses IF NOT EXISTS, so these statements do nothing on later runs; a column
        // added here never reaches an existing install, which is why the column checks further
        // down exist. SPID is the primary key, so each SPID value can be bookmarked at most once.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS BOOKMARK (" +
                        "SPID TEXT PRIMARY KEY ASC, " +
                        "SEASON TEXT, " +
                        "POS TEXT, " +
                        "OVR TEXT, " +
                        "HEIGHT TEXT, " +
                        "WEIGHT TEXT, " +
                        "BODY TEXT, " +
                        "FOOT TEXT, " +
                        "PHOTO TEXT, " +
                        "PLAYERNAME TEXT, " +
                        "TEAMNAME TEXT, " +
                        "SALARY INTEGER, " +
                        "FAME TEXT" +
                ");");

        // tid is the key that MYTEAM_DTL, MYTEAM_TACTICS and MYTEAM_DTL_PERSON point to through
        // their foreign keys.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS MYTEAM (" +
                        "tid INTEGER PRIMARY KEY ASC, " +
                        "teamid INTEGER, " +
                        "teamname TEXT, " +
                        "leaguename TEXT, " +
                        "fw INTEGER, " +
                        "mf INTEGER, " +
                        "df INTEGER, " +
                        "formation TEXT, " +
                        "orderseq INTEGER" +
                ");");

        // Player rows of a team, one per slot, with no primary key of their own; the seq rebuild
        // below gives the table one.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS MYTEAM_DTL (" +
                        "tid INTEGER, " +
                        "positionid INTEGER, " +
                        "positionid2 INTEGER, " +
                        "lx INTEGER, " +
                        "ly INTEGER, " +
                        "level INTEGER, " +
                        "str INTEGER, " +
                        "season TEXT, " +
                        "spid INTEGER, " +
                        "playerid INTEGER, " +
                        "playername TEXT,  " +

                        "sprintspeed INTEGER, " +
                        "acceleration INTEGER, " +
                        "finishing INTEGER, " +
                        "shotpower INTEGER, " +
                        "longshots INTEGER, " +
                        "positioning INTEGER, " +

                        "volleys INTEGER, " +
                        "penalties INTEGER, " +
                        "shortpassing INTEGER, " +
                        "vision INTEGER, " +
                        "crossing INTEGER, " +
                        "longpassing INTEGER, " +

                        "freekickaccuracy INTEGER, " +
                        "curve INTEGER, " +
                        "dribbling INTEGER, " +
                        "ballcontrol INTEGER, " +
                        "agility INTEGER, " +
                        "balance INTEGER, " +

                        "reactions INTEGER, " +
                        "marking INTEGER, " +
                        "standingtackle INTEGER, " +
                        "interceptions INTEGER, " +
                        "headingaccuracy INTEGER, " +
                        "slidingtackle INTEGER, " +

                        "strength INTEGER, " +
                        "stamina INTEGER, " +
                        "aggression INTEGER, " +
                        "jumping INTEGER, " +
                        "composure INTEGER, " +

                        "gkdiving INTEGER, " +
                        "gkhandling INTEGER, " +
                        "gkkicking INTEGER, " +
                        "gkreflexes INTEGER, " +
                        "gkpositioning INTEGER, " +

                        "photo TEXT, " +
                        "salary INTEGER, " +

                        "FOREIGN KEY(tid) REFERENCES MYTEAM(tid)" +
                ");");


        // Tactic settings stored per tid, with no primary key.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS MYTEAM_TACTICS (" +
                        "tid INTEGER, " +
                        "speed INTEGER, " +
                        "pass1 INTEGER, " +
                        "position1 TEXT, " +
                        "pass2 INTEGER, " +
                        "crossing INTEGER, " +
                        "shoot INTEGER, " +
                        "position2 TEXT, " +
                        "pressure INTEGER, " +
                        "initiative INTEGER, " +
                        "spacing INTEGER, " +
                        "position3 TEXT, " +

                        "FOREIGN KEY(tid) REFERENCES MYTEAM(tid)" +
                ");");


        // seq uses AUTOINCREMENT, so each new notification row gets a new, higher number.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS NOTIFI_HISTORY (" +
                        "seq INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "flag TEXT, " +
                        "id TEXT, " +
                        "message TEXT, " +
                        "senddt TEXT, " +
                        "readyn TEXT" +
                ");");

        database.execSQL(
                "CREATE TABLE IF NOT EXISTS NOTIFI_NOPUSH (" +
                        "ID TEXT PRIMARY KEY ASC, " +
                        "FLAG TEXT" +
                ");");

        // The composite primary key lets each (tid, spid, code) triple be stored only once.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS MYTEAM_DTL_PERSON (" +
                        " tid INTEGER " +
                        ", spid INTEGER " +
                        ", code TEXT " +
                        ", PRIMARY KEY(tid, spid, code) " +
                        ", FOREIGN KEY(tid) REFERENCES MYTEAM(tid) " +
                ");");

        database.execSQL("CREATE TABLE IF NOT EXISTS FORUM_BOOKMARK (seq INTEGER PRIMARY KEY AUTOINCREMENT, contid TEXT, flag TEXT);");


        // Each subquery counts the sqlite_master rows for a table whose CREATE text contains the
        // given word; 0 means the column is absent. The match is a substring match, so
        // participation1 satisfies the check for "participation".
        String checkSql =
                "select " +
                "      (SELECT count(1) cnt FROM sqlite_master where name='MYTEAM' and sql like '%myteamname%') myteamname " +
                "      , (SELECT count(1) cnt FROM sqlite_master where name='MYTEAM_DTL' and sql like '%participation%') participation " +
                "      , (SELECT count(1) cnt FROM sqlite_master where name='MYTEAM_DTL' and sql like '%seq%') seq " +
                "";

        // A SELECT made only of scalar subqueries always returns exactly one row, so moveToFirst()
        // always lands on it.
        Cursor cursor = database.rawQuery(checkSql, null);
        cursor.moveToFirst();

        int myteamnameCnt = cursor.getInt(cursor.getColumnIndex("myteamname"));
        int participationCnt = cursor.getInt(cursor.getColumnIndex("participation"));
        int seqCnt = cursor.getInt(cursor.getColumnIndex("seq"));

        cursor.close();

        // ALTER ADD COLUMN leaves myteamname NULL in the rows that already exist.
        if( myteamnameCnt == 0 ){
            database.execSQL("ALTER TABLE MYTEAM ADD COLUMN myteamname TEXT;");
        }

        if( participationCnt == 0 ){
            // The default of 2 also fills these columns in existing rows. This step has to run
            // before the seq rebuild, because that rebuild's INSERT…SELECT reads participation1
            // and participation2 from the old table.
            database.execSQL("ALTER TABLE MYTEAM_DTL ADD COLUMN participation1 INTEGER default 2;");
            database.execSQL("ALTER TABLE MYTEAM_DTL ADD COLUMN participation2 INTEGER default 2;");
        }

        // 자동증가 기본 col이 없어서 생성
        if( seqCnt == 0 ){

            // SQLite's ALTER TABLE cannot add a PRIMARY KEY column. The table is therefore rebuilt
            // in four steps: create a copy with seq, copy the rows, drop the old table, and rename
            // the copy. A fresh install, created above without seq, also goes through this once.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS MYTEAM_DTL_TEMP (" +
                            "seq INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "tid INTEGER, " +
                            "positionid INTEGER, " +
                            "positionid2 INTEGER, " +
                            "lx INTEGER, " +
                            "ly INTEGER, " +
                            "level INTEGER, " +
                            "str INTEGER, " +
                            "season TEXT, " +
                            "spid INTEGER, " +
                            "playerid INTEGER, " +
                            "playername TEXT,  " +

                            "sprintspeed INTEGER, " +
                            "acceleration INTEGER, " +
                            "finishing INTEGER, " +
                            "shotpower INTEGER, " +
                            "longshots INTEGER, " +
                            "positioning INTEGER, " +

                            "volleys INTEGER, " +
                            "penalties INTEGER, " +
                            "shortpassing INTEGER, " +
                            "vision INTEGER, " +
                            "crossing INTEGER, " +
                            "longpassing INTEGER, " +

                            "freekickaccuracy INTEGER, " +
                            "curve INTEGER, " +
                            "dribbling INTEGER, " +
                            "ballcontrol INTEGER, " +
                            "agility INTEGER, " +
                            "balance INTEGER, " +

                            "reactions INTEGER, " +
                            "marking INTEGER, " +
                            "standingtackle INTEGER, " +
                            "interceptions INTEGER, " +
                            "headingaccuracy INTEGER, " +
                            "slidingtackle INTEGER, " +

                            "strength INTEGER, " +
                            "stamina INTEGER, " +
                            "aggression INTEGER, " +
                            "jumping INTEGER, " +
                            "composure INTEGER, " +

                            "gkdiving INTEGER, " +
                            "gkhandling INTEGER, " +
                            "gkkicking INTEGER, " +
                            "gkreflexes INTEGER, " +
                            "gkpositioning INTEGER, " +

                            "photo TEXT, " +
                            "salary INTEGER , " +

                            "participation1 INTEGER default 2, " +
                            "participation2 INTEGER default 2, " +

                            "FOREIGN KEY(tid) REFERENCES MYTEAM(tid)" +
                    ");");

            // seq is left out of both column lists, so AUTOINCREMENT numbers the copied rows in
            // the order they are inserted.
            database.execSQL("INSERT INTO MYTEAM_DTL_TEMP " +
                    "(tid , positionid , positionid2 , lx , ly , level , str , season , spid , playerid , playername , sprintspeed , acceleration , finishing , shotpower , longshots , positioning , volleys , penalties , shortpassing , vision , crossing , longpassing , freekickaccuracy , curve , dribbling , ballcontrol , agility , balance , reactions , marking , standingtackle , interceptions , headingaccuracy , slidingtackle , strength , stamina , aggression , jumping , composure , gkdiving , gkhandling , gkkicking , gkreflexes , gkpositioning , photo , salary , participation1 , participation2 ) " +
                    "SELECT tid , positionid , positionid2 , lx , ly , level , str , season , spid , playerid , playername , sprintspeed , acceleration , finishing , shotpower , longshots , positioning , volleys , penalties , shortpassing , vision , crossing , longpassing , freekickaccuracy , curve , dribbling , ballcontrol , agility , balance , reactions , marking , standingtackle , interceptions , headingaccuracy , slidingtackle , strength , stamina , aggression , jumping , composure , gkdiving , gkhandling , gkkicking , gkreflexes , gkpositioning , photo , salary , participation1 , participation2 FROM  MYTEAM_DTL;");

            // Drop the old table only after its rows are in the copy; the rename then gives the
            // copy the name that other code queries.
            database.execSQL("DROP TABLE MYTEAM_DTL;");

            database.execSQL("ALTER TABLE MYTEAM_DTL_TEMP RENAME TO MYTEAM_DTL;");

        }



        // Closes the migration handle before the file copies; the field keeps this closed handle
        // until openWithAttachments() replaces it.
        close();


        // 선수 DB 가져오기
        File playerDB = App.getAppContext().getDatabasePath("db");

        // 버전이 다르면 다시 가져와야함
        if(!playerDB.exists() || !"2".equals(AppPreferences.getPref("posDBVer"))){

            // Declared outside the try block so that the finally block can close whichever streams
            // were opened.
            InputStream is = null;
            FileOutputStream fos = null;
            try {

                is = App.getAppContext().getAssets().open("db");
                // The buffer is sized from available(), and the loop writes each chunk it reads
                // until read() returns -1.
                int size = is.available();
                byte[] buffer = new byte[size];

                // The target is the path from getDatabasePath("db"); FileOutputStream overwrites
                // any older copy there.
                File outFile = new File(playerDB.getPath());
                fos = new FileOutputStream(outFile);
                int read;
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }

                is.close();
                fos.close();

                // The version is stored only after a successful copy, so a failed copy is retried
                // on the next initialize() call.
                AppPreferences.putPref("posDBVer", "2");

            } catch (IOException e) {
                // If the output file had already been opened it may hold a partial copy; deleting
                // it makes exists() false, which forces a new copy next time.
                Log.e("DatabaseHelper", Log.getStackTraceString(e));
                if(fos != null) playerDB.delete();
            } finally {
                // After a successful copy the streams were already closed above; these calls also
                // cover the exception path.
                try{
                    if(is != null)is.close();
                    if(fos != null)fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }





        // 닉네임 DB 가져오기
        File nameDB = App.getAppContext().getDatabasePath("names");

        // Same copy procedure as for the player file, but for the names asset, checked against its
        // own preference key and version string "10".
        if(!nameDB.exists() || !"10".equals(AppPreferences.getPref("namesDBVer"))){

            InputStream is = null;
            FileOutputStream fos = null;
            try {

                is = App.getAppContext().getAssets().open("names");
                int size = is.available();
                byte[] buffer = new byte[size];

                File outFile = new File(nameDB.getPath());
                fos = new FileOutputStream(outFile);
                int read;
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }

                is.close();
                fos.close();

                AppPreferences.putPref("namesDBVer", "10");

            } catch (IOException e) {
                Log.e("DatabaseHelper", Log.getStackTraceString(e));
                // Deletes a partial names file for the same reason as for the player file.
                if(fos != null) nameDB.delete();
            } finally {
                try{
                    if(is != null)is.close();
                    if(fos != null)fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }



    }

    /**
     * Close the database.
     */
    public void close() {
        // Closes whichever handle was opened last, by initialize() or by openWithAttachments().
        database.close();
    }


    /**
     * Open database with the player and names databases attached.
     */
    public SQLiteDatabase openWithAttachments() {
        // Opens a new handle to the main database, replacing the field, so that the attachments
        // belong to this connection.
        database = App.getAppContext().openOrCreateDatabase(databaseName, openMode, null);

        // Attaches the copied player file under the schema name p, so queries on this handle can
        // use p.<table> next to the main tables.
        database.execSQL("ATTACH DATABASE '" + App.getAppContext().getDatabasePath("db").getPath() + "' AS p;");
        // Attaches the names file under the schema name names in the same way.
        database.execSQL("ATTACH DATABASE '" + App.getAppContext().getDatabasePath("names").getPath() + "' AS names;");

        // The caller uses the returned handle; close() on this helper closes the same object.
        return database;
    }
}
