/*
 * Defines and versions the app's local SQLite database through SQLiteOpenHelper: a params table
 * and an airport table that each hold one JSON text column, plus club, card and promotion tables
 * whose columns mirror record fields. onCreate builds these five tables in their current layout in
 * one pass. onUpgrade instead walks an existing database forward one version at a time with ALTER
 * TABLE statements. Both paths must end at the same columns, so a column added for a new version
 * goes into onCreate and into a new upgrade case. The table name constants are public so other
 * code can address the tables by them.
 */
package com.quaririx.ilepoints.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * File name passed to SQLiteOpenHelper; the database is kept under this name in the app's
	 * private database directory, so a different name would open a new empty database rather than
	 * upgrade the existing one.
	 */
	private static final String DB_NAME = "lepoints.db";

	public static final String TABLE_NAME_PARAMS = "lp_params";
	public static final String TABLE_NAME_HOTAIRPORT = "lp_airport";
	public static final String TABLE_NAME_CLUB = "lp_club";
	public static final String TABLE_NAME_CARD = "lp_card";
	public static final String TABLE_NAME_PROMOTION = "lp_promotion";
	public static final String TABLE_NAME_INSTRUCTION = "lp_instruction";

	//version 2:add recommend, important, imageUrl in promotion. status in club, displayOrder, autoRefreshFlag in card.
	//version 3:add 2 column: sysIconUrl3x, detailList in card.
	private static final int DB_VERSION = 3;

	/**
	 * Passes a null cursor factory, so queries use the default cursor. No database is opened here;
	 * SQLiteOpenHelper opens it, and runs onCreate or onUpgrade, when a readable or writable
	 * handle is first requested.
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs only when no database file exists yet, so it must create the tables in their latest
	 * form, version 3 columns included; an install that starts at version 3 never goes through
	 * onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// One builder is reused for every statement and emptied before the next. Each CREATE uses
		// IF NOT EXISTS, so an existing table of the same name is left as it is.
		StringBuilder sql_builder = new StringBuilder();

		sql_builder.append("CREATE TABLE IF NOT EXISTS ");
		sql_builder.append(TABLE_NAME_PARAMS);
		sql_builder.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		sql_builder.append("color_json TEXT)");
		db.execSQL(sql_builder.toString());

		// Replacing the whole length with an empty string clears the builder; without this the
		// next statement would be appended to the previous SQL and the execSQL call would fail.
		sql_builder.replace(0, sql_builder.length(), "");
		sql_builder.append("CREATE TABLE IF NOT EXISTS ");
		sql_builder.append(TABLE_NAME_HOTAIRPORT);
		sql_builder.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		sql_builder.append("airport_json TEXT)");
		db.execSQL(sql_builder.toString());
		
		sql_builder.replace(0, sql_builder.length(), "");
		sql_builder.append("CREATE TABLE IF NOT EXISTS ");
		sql_builder.append(TABLE_NAME_CLUB);
		sql_builder.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		sql_builder.append("idClub INTEGER,");
		sql_builder.append("companyName TEXT,");
		sql_builder.append("clubName TEXT,");
		sql_builder.append("clubType INTEGER,");
		sql_builder.append("clubDisplayname TEXT,");
		sql_builder.append("displayOrder INTEGER,");
		sql_builder.append("website TEXT,");
		sql_builder.append("phone TEXT,");
		sql_builder.append("sysParamsKey TEXT,");
		sql_builder.append("sysParamsCardColor TEXT,");
		sql_builder.append("sysParamsDetailColor TEXT,");
		sql_builder.append("sysIconUrl TEXT,");
		sql_builder.append("sysPreserve TEXT,");
		sql_builder.append("verifactionCodeStatus INTEGER,");
		sql_builder.append("status INTEGER,");
		sql_builder.append("userId TEXT,");
		sql_builder.append("isBound TEXT)");
		db.execSQL(sql_builder.toString());
		
		sql_builder.replace(0, sql_builder.length(), "");		
		sql_builder.append("CREATE TABLE IF NOT EXISTS ");
		sql_builder.append(TABLE_NAME_CARD);
		sql_builder.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		sql_builder.append("idProgram INTEGER,");
		sql_builder.append("userId INTEGER,");
		sql_builder.append("clubId INTEGER,");
		sql_builder.append("memberno TEXT,");
		sql_builder.append("cardno TEXT,");
		sql_builder.append("fullname TEXT,");
		sql_builder.append("promotionPushFlag INTEGER,");
		sql_builder.append("balancePushFlag INTEGER,");
		sql_builder.append("expirePushFlag INTEGER,");
		// LONG is not a SQLite storage class; under SQLite's affinity rules the column gets
		// NUMERIC affinity, which stores whole numbers as integers.
		sql_builder.append("dateUpdated LONG,");
		sql_builder.append("displayOrder INTEGER,");
		sql_builder.append("autoRefreshFlag INTEGER,");
		sql_builder.append("companyName TEXT,");
		sql_builder.append("clubDisplayname TEXT,");
		sql_builder.append("clubType INTEGER,");
		sql_builder.append("supportWebsite TEXT,");
		sql_builder.append("supportEmail TEXT,");
		sql_builder.append("supportPhones TEXT,");
		sql_builder.append("sysIconUrl TEXT,");
		sql_builder.append("sysParamsKey TEXT,");
		sql_builder.append("sysPreserve TEXT,");		
		sql_builder.append("balance TEXT,");
		sql_builder.append("balanceGoExpire TEXT,");
		sql_builder.append("balanceGoExpireDate TEXT,");
		sql_builder.append("clubLevelDisplayName TEXT,");
		sql_builder.append("nextClubLevelDisplayName TEXT,");
		sql_builder.append("levelExpireDate TEXT,");
		sql_builder.append("balanceTracks TEXT,");
		sql_builder.append("nextLevelCriterias TEXT,");
		sql_builder.append("qualifyingCriterias TEXT,");
		sql_builder.append("levelCycleEnd TEXT,");
		sql_builder.append("lastJobStatus TEXT,");
		sql_builder.append("statusReason TEXT,");
		sql_builder.append("cardColor TEXT,");
		sql_builder.append("detailColor TEXT,");
		// These two columns, like displayOrder and autoRefreshFlag above, are also added by
		// onUpgrade, so both places must use the same names and types.
		sql_builder.append("sysIconUrl3x TEXT,");
		sql_builder.append("detailList TEXT)");
		db.execSQL(sql_builder.toString());

		sql_builder.replace(0, sql_builder.length(), "");		
		sql_builder.append("CREATE TABLE IF NOT EXISTS ");
		sql_builder.append(TABLE_NAME_PROMOTION);
		sql_builder.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		sql_builder.append("idPromotion INTEGER,");
		sql_builder.append("clubId INTEGER,");
		sql_builder.append("basePromotionId TEXT,");
		sql_builder.append("relatedPromotionIds TEXT,");
		sql_builder.append("pageId INTEGER,");
		sql_builder.append("title TEXT,");
		sql_builder.append("contents TEXT,");
		sql_builder.append("url TEXT,");
		sql_builder.append("status INTEGER,");
		sql_builder.append("startDate LONG,");
		sql_builder.append("endDate LONG,");
		sql_builder.append("expire TEXT,");
		sql_builder.append("sortFlag INTEGER,");
		sql_builder.append("specialFlag INTEGER,");
		sql_builder.append("dateUpdated LONG,");
		sql_builder.append("lastEditor TEXT,");
		sql_builder.append("pushStatus TEXT,");
		// BOOL, like LONG, falls to NUMERIC affinity, because SQLite has no boolean type; the flag
		// is stored as a number.
		sql_builder.append("isBound BOOL,");
		sql_builder.append("isFavorite BOOL,");
		sql_builder.append("isLiked BOOL,");
		sql_builder.append("likedNumber INTEGER,");
		sql_builder.append("commentNumber INTEGER,");
		sql_builder.append("clubType INTEGER,");
		sql_builder.append("clubDisplayname TEXT,");
		sql_builder.append("sysIconUrl TEXT,");
		sql_builder.append("clientCol TEXT,");
		sql_builder.append("recommend BOOL,");
		sql_builder.append("important BOOL,");
		sql_builder.append("imageUrl TEXT)");
		db.execSQL(sql_builder.toString());
	}

	/**
     * version 2
     * lp_promotion   add <recommend BOOL> <important BOOL> <imageUrl TEXT> columns;
     * lp_club        add <status INTEGER> columns;
     * lp_card        add <displayOrder INTEGER> <autoRefreshFlag INTEGER> columns;
     *
     * version 3
     * lp_card        add <sysIconUrl3x TEXT> <detailList TEXT> columns;
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Applies every version step after oldVersion up to newVersion in order. Going from 1 to 3
		// runs case 2 and then case 3; going from 2 to 3 runs only case 3. A version with no case
		// here falls to default and changes nothing.
		for(int version = oldVersion+1; version <= newVersion; version ++){
			switch(version){
				case 2:
					// The step's ALTER statements share one transaction and are committed together
					// only once setTransactionSuccessful is reached; endTransaction in finally
					// closes the transaction on every path.
					db.beginTransaction();
					try{
						db.execSQL("ALTER TABLE " + TABLE_NAME_PROMOTION +" ADD recommend BOOL");
						db.execSQL("ALTER TABLE " + TABLE_NAME_PROMOTION +" ADD important BOOL");						
						db.execSQL("ALTER TABLE " + TABLE_NAME_PROMOTION +" ADD imageUrl TEXT");
						
						db.execSQL("ALTER TABLE " + TABLE_NAME_CLUB +" ADD status INTEGER");
						
						db.execSQL("ALTER TABLE " + TABLE_NAME_CARD +" ADD displayOrder INTEGER");
						db.execSQL("ALTER TABLE " + TABLE_NAME_CARD +" ADD autoRefreshFlag INTEGER");

						db.setTransactionSuccessful();
					}catch(Exception e){

					}finally{
						db.endTransaction();
					}
					break;
				case 3:
					db.beginTransaction();
					try{
						// ALTER TABLE ADD appends the column at the end of the table and gives
						// existing rows null in it, so card rows saved under version 2 read null
						// here until they are written again.
						db.execSQL("ALTER TABLE " + TABLE_NAME_CARD +" ADD sysIconUrl3x TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_CARD +" ADD detailList TEXT");

						db.setTransactionSuccessful();
					}catch(Exception e){

					}finally{
						db.endTransaction();
					}
					break;
				default:
					break;
			}
		}
	}

}
