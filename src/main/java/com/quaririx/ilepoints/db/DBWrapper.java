/*
 * Caches app data in a local SQLite database behind one shared, writable handle. It stores
 * hot-airport JSON and system-parameter JSON as single text values, and club cards, user cards and
 * promotions as one row per model object. getInstance builds the only instance on first use, and
 * every later method goes through the mDb opened then. The bulk insert methods replace a table's
 * whole contents: they delete every row if any exist, then insert the list one item at a time.
 * Each query walks a cursor, copies columns by name into new model objects and closes the cursor
 * before returning the list.
 */
package com.quaririx.ilepoints.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaririx.ilepoints.model.ClubCard;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.model.UserCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用 SQLite 本地数据库缓存信用卡信息和促销
 */
public class DBWrapper {

    /**
     * Lazily created singleton. Once set it is returned for every later call, whatever Context
     * that call passes.
     */
    private static DBWrapper sInstance;

    /**
     * The one writable database handle. The constructor opens it, every read and write method here
     * uses it, and only finalize closes it.
     */
    private SQLiteDatabase mDb;

    /**
     * Both synchronized blocks lock the same class monitor, so every call, not just the first,
     * takes the lock before reading sInstance. Only the thread that finds it null builds the
     * instance, so the database is opened once per process.
     */
    public static DBWrapper getInstance(Context context) {
        synchronized (DBWrapper.class) {
            if (sInstance == null) {
                synchronized (DBWrapper.class) {
                    // The application context is used instead of the caller's, so a long-lived
                    // singleton does not keep an Activity or other short-lived context alive.
                    Context appContext = context.getApplicationContext();
                    sInstance = new DBWrapper(appContext);
                }
            }
        }
        // Read under the lock on the first call; afterwards it simply returns the instance built
        // then.
        return sInstance;
    }

    /**
     * Private, so the only way to get an instance is getInstance. Construction opens the database
     * at once, so the first getInstance call does the disk work.
     */
    private DBWrapper(Context context) {
        DBHelper helper = new DBHelper(context);
        // The helper itself is not kept, only the database it returns. Every query and write below
        // depends on this handle staying open.
        mDb = helper.getWritableDatabase();
    }

    /**
     * 暂存热门机场
     * 
     * @param airportJson
     */
    public void insertHotAirport(String airportJson) {
        // Chooses insert or update from the text currently stored. If queryHotAirport finds no row
        // it returns an empty string and a row is inserted. Otherwise the existing rows are
        // overwritten. For example, with one stored row "X", calling this with "Y" reads "X" and
        // takes the update branch, so the table still holds one row, now "Y".
        if (queryHotAirport().equals("")) {
            ContentValues values = new ContentValues();
            values.put("airport_json", airportJson);
            // Only this branch adds a row, so repeated calls keep the lp_airport table at a single
            // row when the stored value is not empty.
            mDb.insert("lp_airport", null, values);
        } else {
            // Goes through updataHotAirport, which rewrites every row rather than one matched row.
            updataHotAirport(airportJson);
        }
    }

    /**
     * 查询热门机场
     */
    public String queryHotAirport() {
        String airport_json = "";
        // No selection and no sort order, so all rows come back in whatever order SQLite gives.
        Cursor c = mDb.query("lp_airport", null,
                null, null, null, null, null);
        int airportJsonIndex = c.getColumnIndex("airport_json");
        // Each row overwrites the previous value, so with several rows the last one read wins.
        // With zero rows the loop never runs and the initial empty string is returned.
        while (c.moveToNext()) {
            airport_json = c.getString(airportJsonIndex);
        }
        // The cursor is closed before returning so no native cursor resources are left open.
        // Nothing here guards the close if getString throws first.
        c.close();
        return airport_json;
    }

    /**
     * 更新热门机场
     */
    public void updataHotAirport(String airportJson) {
        ContentValues cv = new ContentValues();
        cv.put("airport_json", airportJson);
        // A null where clause updates every row in lp_airport. Callers rely on the table holding
        // one row for this to mean "replace the stored value". If the table is empty, nothing is
        // written.
        mDb.update("lp_airport", cv, null, null);
    }

    /**
     * 暂存系统参数
     * 
     * @param colorJson
     */
    public void insertParams(String colorJson) {
        // Same insert-or-update rule as insertHotAirport, applied to lp_params and its color_json
        // column. An empty result from queryParams leads to an insert, and anything else rewrites
        // all rows.
        String params = queryParams();
        if (params.equals("")) {
            ContentValues values = new ContentValues();
            values.put("color_json", colorJson);
            mDb.insert("lp_params", null, values);
        } else {
            updataParams(colorJson);
        }
    }

    /**
     * 查询系统参数
     */
    public String queryParams() {
        String color_json = "";
        // Reads every lp_params row. The loop below keeps only the last row's color_json, and the
        // method returns an empty string when the table is empty.
        Cursor c = mDb.query("lp_params", null, null,
                null, null, null, null);
        int colorJsonIndex = c.getColumnIndex("color_json");
        while (c.moveToNext()) {
            color_json = c.getString(colorJsonIndex);
        }
        c.close();
        return color_json;
    }

    /**
     * 更新系统参数
     * 
     * @param colorJson
     */
    public void updataParams(String colorJson) {
        ContentValues cv = new ContentValues();
        cv.put("color_json", colorJson);
        // A null where clause rewrites color_json in all rows of lp_params. On an empty table it
        // changes nothing, which is why insertParams inserts in that case.
        mDb.update("lp_params", cv, null, null);
    }

    /**
     * 暂存paternner
     * 
     * @param cardlist
     */
    public void insertClub(List<ClubCard> cardlist) {
        // Loads and maps every club row only to test whether the table is non-empty. If it is, the
        // whole table is cleared, so the list passed in fully replaces what was cached. An empty
        // list leaves lp_club empty.
        if (queryClubs().size() != 0) {
            mDb.delete("lp_club", null, null);
        }
        // Rows are inserted one at a time, each with its own insert call, in list order. The list
        // order does not set the read order, because queryClubs sorts by displayOrder.
        for (int i = 0; i < cardlist.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("idClub", cardlist.get(i).idClub);
            values.put("companyName",
                    cardlist.get(i).companyName);
            values.put("clubName", cardlist.get(i).clubName);
            values.put("clubType", cardlist.get(i).clubType);
            values.put("clubDisplayname",
                    cardlist.get(i).clubDisplayname);
            values.put("displayOrder",
                    cardlist.get(i).displayOrder);
            values.put("website", cardlist.get(i).website);
            values.put("phone", cardlist.get(i).phone);
            values.put("sysParamsKey",
                    cardlist.get(i).sysParamsKey);
            values.put("sysParamsCardColor",
                    cardlist.get(i).sysParamsCardColor);
            values.put("sysParamsDetailColor",
                    cardlist.get(i).sysParamsDetailColor);
            values.put("sysIconUrl", cardlist.get(i).sysIconUrl);
            values.put("sysPreserve",
                    cardlist.get(i).sysPreserve);
            values.put("verifactionCodeStatus",
                    cardlist.get(i).verifactionCodeStatus);
            values.put("status", cardlist.get(i).status);
            values.put("userId", cardlist.get(i).userId);
            values.put("isBound", cardlist.get(i).isBound);
            // The return value of insert is ignored, so a row the database rejects is skipped
            // silently and the loop goes on to the next card.
            mDb.insert("lp_club", null, values);
        }
    }

    /**
     * 查询所有的paternner
     */
    public List<ClubCard> queryClubs() {
        // Passes null selection and arguments, so every row of lp_club is returned, still sorted
        // by displayOrder.
        return queryClubs(null, null, null);
    }

    /**
     * 查询基于clubType 的paternner
     */
    public List<ClubCard> queryClubs(String clubType, String status) {
        // A null status drops the status test and filters by clubType alone. Otherwise both must
        // match. For example, ("2", "1") builds "clubType=? and status=?" with arguments {"2",
        // "1"}.
        if (status == null)
            return queryClubs("clubType=?",
                    new String[] { clubType }, null);
        else
            return queryClubs("clubType=? and status=?",
                    new String[] { clubType, status }, null);
    }

    /**
     * 查询基于clubId 的paternner
     */
    public List<ClubCard> queryClub(String clubId) {
        // Returns a list rather than one card. It is empty when no row has that idClub and can
        // hold several rows if the table has duplicates.
        return queryClubs("idClub=?",
                new String[] { clubId }, null);
    }

    /**
     * 根据selection,selectArgs查询paternner，始终按displayOrder排序
     * 
     * @param selection
     * @param selectArgs
     * @param sortOrder
     *            未使用
     */
    public List<ClubCard> queryClubs(String selection, String[] selectArgs,
            String sortOrder) {
        List<ClubCard> cards = new ArrayList<ClubCard>();

        // The last argument is a fixed "displayOrder ASC", never the sortOrder parameter. For
        // example, cards with displayOrder 3, 1, 2 come back as 1, 2, 3 for every overload that
        // ends here.
        Cursor c = mDb.query("lp_club", null,
                selection, selectArgs, null, null, "displayOrder ASC"); // 按displayOrder正序排序
        // Column positions are looked up once before the loop so each row is read by index rather
        // than by name. If any of these names changes in the table, the matching index and read
        // below must change with it.
        int IDCLUBIndex = c.getColumnIndex("idClub");
        int COMPANYNAMEIndex = c.getColumnIndex("companyName");
        int CLUBNAMEIndex = c.getColumnIndex("clubName");
        int CLUBTYPEIndex = c.getColumnIndex("clubType");
        int CLUBDISPLAYNAMEIndex = c
                .getColumnIndex("clubDisplayname");
        int DISPLAYORDERIndex = c.getColumnIndex("displayOrder");
        int WEBSITEIndex = c.getColumnIndex("website");
        int PHONEIndex = c.getColumnIndex("phone");
        int SYSPARAMSKEYIndex = c.getColumnIndex("sysParamsKey");
        int SYSPARAMSCARDCOLORIndex = c
                .getColumnIndex("sysParamsCardColor");
        int SYSPARAMSDETAILCOLORIndex = c
                .getColumnIndex("sysParamsDetailColor");
        int SYSICONURLIndex = c.getColumnIndex("sysIconUrl");
        int SYSPRESERVEIndex = c.getColumnIndex("sysPreserve");
        int VERIFACTIONCODESTATUSIndex = c
                .getColumnIndex("verifactionCodeStatus");
        int USERIDIndex = c.getColumnIndex("userId");
        int ISBOUNDIndex = c.getColumnIndex("isBound");

        while (c.moveToNext()) {
            ClubCard card = new ClubCard();

            card.idClub = c.getInt(IDCLUBIndex);

            card.companyName = c.getString(COMPANYNAMEIndex);

            card.clubName = c.getString(CLUBNAMEIndex);

            card.clubType = c.getInt(CLUBTYPEIndex);

            card.clubDisplayname = c.getString(CLUBDISPLAYNAMEIndex);

            card.displayOrder = c.getInt(DISPLAYORDERIndex);

            card.website = c.getString(WEBSITEIndex);

            card.phone = c.getString(PHONEIndex);

            card.sysParamsKey = c.getString(SYSPARAMSKEYIndex);

            card.sysParamsCardColor = c.getString(SYSPARAMSCARDCOLORIndex);

            card.sysParamsDetailColor = c
                    .getString(SYSPARAMSDETAILCOLORIndex);

            card.sysIconUrl = c.getString(SYSICONURLIndex);

            card.sysPreserve = c.getString(SYSPRESERVEIndex);

            card.verifactionCodeStatus = c
                    .getInt(VERIFACTIONCODESTATUSIndex);

            // Unlike the other columns, status has its position looked up again on every row
            // instead of using a precomputed index.
            card.status = c.getInt(c.getColumnIndex("status"));

            card.userId = c.getString(USERIDIndex);

            // isBound is read back as a string here. In queryPromotions the promotion's isBound is
            // turned into a boolean by comparing with 1.
            card.isBound = c.getString(ISBOUNDIndex);

            cards.add(card);
        }
        c.close();
        return cards;
    }

    /**
     * 插入全部的信用卡
     * 
     * @param mCards
     */
    public void insertCards(List<UserCard> mCards) {
        // Same replace-all rule as insertClub. Any existing lp_card row triggers a full delete, so
        // cards missing from mCards disappear from the cache.
        if (queryCards().size() != 0) {
            mDb.delete("lp_card", null, null);
        }
        // Each UserCard becomes one row. The column names put here must match those read in
        // queryCards for a card to round-trip.
        for (int i = 0; i < mCards.size(); i++) {
            ContentValues values = new ContentValues();
            UserCard mUserCard = mCards.get(i); // 一个个insert
            values.put("idProgram", mUserCard.idProgram);
            values.put("userId", mUserCard.userId);
            values.put("clubId", mUserCard.clubId);
            values.put("memberno", mUserCard.memberno);
            values.put("cardno", mUserCard.cardno);
            values.put("fullname", mUserCard.fullname);
            values.put("promotionPushFlag",
                    mUserCard.promotionPushFlag);
            values.put("balancePushFlag",
                    mUserCard.balancePushFlag);
            values.put("expirePushFlag",
                    mUserCard.expirePushFlag);
            values.put("dateUpdated", mUserCard.dateUpdated);
            values.put("displayOrder", mUserCard.displayOrder);
            values.put("autoRefreshFlag",
                    mUserCard.autoRefreshFlag);
            values.put("companyName", mUserCard.companyName);
            values.put("clubDisplayname",
                    mUserCard.clubDisplayname);
            values.put("clubType", mUserCard.clubType);
            values.put("supportWebsite",
                    mUserCard.supportWebsite);
            values.put("supportEmail", mUserCard.supportEmail);
            values.put("supportPhones",
                    mUserCard.supportPhones);
            values.put("sysIconUrl", mUserCard.sysIconUrl);
            values.put("sysParamsKey", mUserCard.sysParamsKey);
            values.put("sysPreserve", mUserCard.sysPreserve);
            values.put("balance", mUserCard.balance);
            values.put("balanceGoExpire",
                    mUserCard.balanceGoExpire);
            values.put("balanceGoExpireDate",
                    mUserCard.balanceGoExpireDate);
            values.put("clubLevelDisplayName",
                    mUserCard.clubLevelDisplayName);
            values.put("nextClubLevelDisplayName",
                    mUserCard.nextClubLevelDisplayName);
            values.put("levelExpireDate",
                    mUserCard.levelExpireDate);
            values.put("balanceTracks", mUserCard.balanceTracks);
            values.put("nextLevelCriterias",
                    mUserCard.nextLevelCriterias);
            values.put("qualifyingCriterias",
                    mUserCard.qualifyingCriterias);
            values.put("levelCycleEnd",
                    mUserCard.levelCycleEnd);
            values.put("lastJobStatus", mUserCard.lastJobStatus);
            values.put("statusReason", mUserCard.statusReason);
            values.put("sysIconUrl3x", mUserCard.sysIconUrl3x);
            values.put("detailList", mUserCard.detailList);

            // The result of insert is not checked, so a failed row is dropped without stopping the
            // remaining inserts.
            mDb.insert("lp_card", null, values);
        }
    }

    /**
     * 插入单张信用卡
     * 
     * @param mUserCard
     */
    public void insertCard(UserCard mUserCard) {
        // Adds one card without deleting or checking for an existing row with the same idProgram.
        // To change a stored card, updataCard is the method that matches by idProgram.
        ContentValues values = new ContentValues();
        values.put("idProgram", mUserCard.idProgram);
        values.put("userId", mUserCard.userId);
        values.put("clubId", mUserCard.clubId);
        values.put("memberno", mUserCard.memberno);
        values.put("cardno", mUserCard.cardno);
        values.put("fullname", mUserCard.fullname);
        values.put("promotionPushFlag",
                mUserCard.promotionPushFlag);
        values.put("balancePushFlag",
                mUserCard.balancePushFlag);
        values.put("expirePushFlag", mUserCard.expirePushFlag);
        values.put("dateUpdated", mUserCard.dateUpdated);
        values.put("displayOrder", mUserCard.displayOrder);
        values.put("autoRefreshFlag", mUserCard.autoRefreshFlag);
        values.put("companyName", mUserCard.companyName);
        values.put("clubDisplayname", mUserCard.clubDisplayname);
        values.put("clubType", mUserCard.clubType);
        values.put("supportWebsite", mUserCard.supportWebsite);
        values.put("supportEmail", mUserCard.supportEmail);
        values.put("supportPhones", mUserCard.supportPhones);
        values.put("sysIconUrl", mUserCard.sysIconUrl);
        values.put("sysParamsKey", mUserCard.sysParamsKey);
        values.put("sysPreserve", mUserCard.sysPreserve);
        values.put("balance", mUserCard.balance);
        values.put("balanceGoExpire", mUserCard.balanceGoExpire);
        values.put("balanceGoExpireDate",
                mUserCard.balanceGoExpireDate);
        values.put("clubLevelDisplayName",
                mUserCard.clubLevelDisplayName);
        values.put("nextClubLevelDisplayName",
                mUserCard.nextClubLevelDisplayName);
        values.put("levelExpireDate", mUserCard.levelExpireDate);
        values.put("balanceTracks", mUserCard.balanceTracks);
        values.put("nextLevelCriterias",
                mUserCard.nextLevelCriterias);
        values.put("qualifyingCriterias",
                mUserCard.qualifyingCriterias);
        values.put("levelCycleEnd", mUserCard.levelCycleEnd);
        values.put("lastJobStatus", mUserCard.lastJobStatus);
        values.put("statusReason", mUserCard.statusReason);
        values.put("sysIconUrl3x", mUserCard.sysIconUrl3x);
        values.put("detailList", mUserCard.detailList);

        // Appends to lp_card. The same column list as insertCards is used, so queryCards can read
        // the row back.
        mDb.insert("lp_card", null, values);
    }

    /**
     * 删除单张信用卡
     * 
     * @param idProgram
     *            信用卡id
     */
    public void deleteCard(int idProgram) {
        // The int id is turned into a string bind argument, for example 42 becomes "42". Every row
        // with that idProgram is removed, and no match is a no-op.
        mDb.delete("lp_card",
                "idProgram=?",
                new String[] { String.valueOf(idProgram) });
    }

    /**
     * 更新UserCard
     * 
     * @param mUserCard
     */
    public void updataCard(UserCard mUserCard) {
        // The key is taken from the card itself, so the object passed in must carry the idProgram
        // of the row to change.
        String idProgram = String.valueOf(mUserCard.idProgram);
        ContentValues values = new ContentValues();
        // idProgram is the only column not written, so the key of the matched row never changes.
        // Every other column is overwritten, including with null values the card holds.
        values.put("userId", mUserCard.userId);
        values.put("clubId", mUserCard.clubId);
        values.put("memberno", mUserCard.memberno);
        values.put("cardno", mUserCard.cardno);
        values.put("fullname", mUserCard.fullname);
        values.put("promotionPushFlag",
                mUserCard.promotionPushFlag);
        values.put("balancePushFlag",
                mUserCard.balancePushFlag);
        values.put("expirePushFlag", mUserCard.expirePushFlag);
        values.put("dateUpdated", mUserCard.dateUpdated);
        values.put("displayOrder", mUserCard.displayOrder);
        values.put("autoRefreshFlag", mUserCard.autoRefreshFlag);
        values.put("companyName", mUserCard.companyName);
        values.put("clubDisplayname", mUserCard.clubDisplayname);
        values.put("clubType", mUserCard.clubType);
        values.put("supportWebsite", mUserCard.supportWebsite);
        values.put("supportEmail", mUserCard.supportEmail);
        values.put("supportPhones", mUserCard.supportPhones);
        values.put("sysIconUrl", mUserCard.sysIconUrl);
        values.put("sysParamsKey", mUserCard.sysParamsKey);
        values.put("sysPreserve", mUserCard.sysPreserve);
        values.put("balance", mUserCard.balance);
        values.put("balanceGoExpire", mUserCard.balanceGoExpire);
        values.put("balanceGoExpireDate",
                mUserCard.balanceGoExpireDate);
        values.put("clubLevelDisplayName",
                mUserCard.clubLevelDisplayName);
        values.put("nextClubLevelDisplayName",
                mUserCard.nextClubLevelDisplayName);
        values.put("levelExpireDate", mUserCard.levelExpireDate);
        values.put("balanceTracks", mUserCard.balanceTracks);
        values.put("nextLevelCriterias",
                mUserCard.nextLevelCriterias);
        values.put("qualifyingCriterias",
                mUserCard.qualifyingCriterias);
        values.put("levelCycleEnd", mUserCard.levelCycleEnd);
        values.put("lastJobStatus", mUserCard.lastJobStatus);
        values.put("statusReason", mUserCard.statusReason);
        values.put("sysIconUrl3x", mUserCard.sysIconUrl3x);
        values.put("detailList", mUserCard.detailList);

        // Updates only rows whose idProgram matches. When none match, nothing is written and no
        // row is inserted.
        mDb.update("lp_card", values,
                "idProgram=?",
                new String[] { idProgram });
    }

    /**
     * 查询卡的IDprogram
     */
    public List<Integer> queryCardIdProgram() {
        List<Integer> listIdProgram = new ArrayList<Integer>();

        // Reads full rows even though only idProgram is used. There is no sort order, so the ids
        // come back in database order, and duplicates appear once per row.
        Cursor c = mDb.query("lp_card", null, null,
                null, null, null, null);
        int IDPROGRAMIndex = c.getColumnIndex("idProgram");

        while (c.moveToNext()) {
            int idProgram = c.getInt(IDPROGRAMIndex);
            listIdProgram.add(idProgram);
        }
        c.close();
        return listIdProgram;
    }

    /**
     * 查询单张信用卡
     * 
     * @param idProgram
     */
    public List<UserCard> querCard(String idProgram) {
        // The id is taken as a string and bound as the argument, so an empty list means no cached
        // card has that idProgram.
        return queryCards("idProgram=?",
                new String[] { idProgram });
    }

    /**
     * 查询全部的信用卡
     */
    public List<UserCard> queryCards() {
        return queryCards(null, null);
    }

    /**
     * 根据clubtype查询信用卡
     * 
     * @param clubtype
     */
    public List<UserCard> queryCards(String clubtype) {
        // Overload resolution keeps this single-String form separate from queryCards(String,
        // String[]). Passing a clubtype filters on the clubType column.
        return queryCards("clubType=?",
                new String[] { clubtype });
    }

    /**
     * 根据selection,selectArgs查询信用卡
     * 
     * @param selection
     * @param selectArgs
     */
    public List<UserCard> queryCards(String selection, String[] selectArgs) {
        List<UserCard> mCards = new ArrayList<UserCard>();

        // No sort order is given, so cards come back in database order, not by displayOrder as
        // clubs are.
        Cursor c = mDb.query("lp_card", null,
                selection, selectArgs, null, null, null);

        // Each position is looked up once before the loop. Adding a column means adding it here,
        // in the read loop, and in the two insert methods and updataCard.
        int IDPROGRAMIndex = c.getColumnIndex("idProgram");
        int USERIDIndex = c.getColumnIndex("userId");
        int CLUBIDIndex = c.getColumnIndex("clubId");
        int MEMBERNOIndex = c.getColumnIndex("memberno");
        int CARDNOIndex = c.getColumnIndex("cardno");
        int FULLNAMEIndex = c.getColumnIndex("fullname");
        int PROMOTIONPUSHFLAGIndex = c
                .getColumnIndex("promotionPushFlag");
        int BALANCEPUSHFLAGIndex = c
                .getColumnIndex("balancePushFlag");
        int EXPIREPUSHFLAGIndex = c
                .getColumnIndex("expirePushFlag");
        int DATEUPDATEDIndex = c.getColumnIndex("dateUpdated");
        int DISPLAYORDERIndex = c
                .getColumnIndex("displayOrder");
        int AUTOREFRESHFLAGIndex = c
                .getColumnIndex("autoRefreshFlag");
        int CMPANYNAMEIndex = c.getColumnIndex("companyName");
        int CLUBDISPLAYNAMEIndex = c
                .getColumnIndex("clubDisplayname");
        int CLUBTYPEIndex = c.getColumnIndex("clubType");
        int SUPPORTWEBSITEIndex = c
                .getColumnIndex("supportWebsite");
        int SUPPORTEMAILIndex = c
                .getColumnIndex("supportEmail");
        int SUPPORTPHONESIndex = c
                .getColumnIndex("supportPhones");
        int SYSICONURLIndex = c.getColumnIndex("sysIconUrl");
        int SYSPARAMSKEYIndex = c
                .getColumnIndex("sysParamsKey");
        int SYSPRESERVEIndex = c.getColumnIndex("sysPreserve");
        int BALANCEIndex = c.getColumnIndex("balance");
        int BALANCEGOEXPIREIndex = c
                .getColumnIndex("balanceGoExpire");
        int BALANCEGOEXPIREDATEIndex = c
                .getColumnIndex("balanceGoExpireDate");
        int CLUBLEVELDISPLAYNAMEIndex = c
                .getColumnIndex("clubLevelDisplayName");
        int NEXTCLUBLEVELDISPLAYNAMEIndex = c
                .getColumnIndex("nextClubLevelDisplayName");
        int LEVELEXPIREDATEIndex = c
                .getColumnIndex("levelExpireDate");
        int BALANCETRACKSIndex = c
                .getColumnIndex("balanceTracks");
        int NEXTLEVELCRITERIASIndex = c
                .getColumnIndex("nextLevelCriterias");
        int QUALIFYINGCRITERIASIndex = c
                .getColumnIndex("qualifyingCriterias");
        int LEVELCYCLEENDIndex = c
                .getColumnIndex("levelCycleEnd");
        int LASTJOBSTATUSIndex = c
                .getColumnIndex("lastJobStatus");
        int STATUSREASONIndex = c
                .getColumnIndex("statusReason");
        int SYSICONURL3XIndex = c.getColumnIndex("sysIconUrl3x");
        int DETAILLISTIndex = c.getColumnIndex("detailList");

        while (c.moveToNext()) {
            UserCard mCard = new UserCard();
            mCard.idProgram = c.getInt(IDPROGRAMIndex);

            // userId is read as an int here, while queryClubs reads the club table's userId as a
            // string.
            mCard.userId = c.getInt(USERIDIndex);

            mCard.clubId = c.getInt(CLUBIDIndex);

            mCard.memberno = c.getString(MEMBERNOIndex);

            mCard.cardno = c.getString(CARDNOIndex);

            mCard.fullname = c.getString(FULLNAMEIndex);

            mCard.promotionPushFlag = c.getInt(PROMOTIONPUSHFLAGIndex);

            mCard.balancePushFlag = c.getInt(BALANCEPUSHFLAGIndex);

            mCard.expirePushFlag = c.getInt(EXPIREPUSHFLAGIndex);

            // dateUpdated is read with getLong, so the stored value is kept as a whole number
            // rather than cut to int range.
            mCard.dateUpdated = c.getLong(DATEUPDATEDIndex);

            mCard.displayOrder = c.getInt(DISPLAYORDERIndex);

            mCard.autoRefreshFlag = c.getInt(AUTOREFRESHFLAGIndex);

            mCard.companyName = c.getString(CMPANYNAMEIndex);

            mCard.clubDisplayname = c.getString(CLUBDISPLAYNAMEIndex);

            mCard.clubType = c.getInt(CLUBTYPEIndex);

            mCard.supportWebsite = c.getString(SUPPORTWEBSITEIndex);

            mCard.supportEmail = c.getString(SUPPORTEMAILIndex);

            mCard.supportPhones = c.getString(SUPPORTPHONESIndex);

            mCard.sysIconUrl = c.getString(SYSICONURLIndex);

            mCard.sysParamsKey = c.getString(SYSPARAMSKEYIndex);

            mCard.sysPreserve = c.getString(SYSPRESERVEIndex);

            mCard.balance = c.getString(BALANCEIndex);

            mCard.balanceGoExpire = c.getString(BALANCEGOEXPIREIndex);

            mCard.balanceGoExpireDate = c.getString(BALANCEGOEXPIREDATEIndex);

            mCard.clubLevelDisplayName = c.getString(CLUBLEVELDISPLAYNAMEIndex);

            mCard.nextClubLevelDisplayName = c
                    .getString(NEXTCLUBLEVELDISPLAYNAMEIndex);

            mCard.levelExpireDate = c.getString(LEVELEXPIREDATEIndex);

            mCard.balanceTracks = c.getString(BALANCETRACKSIndex);

            mCard.nextLevelCriterias = c.getString(NEXTLEVELCRITERIASIndex);

            mCard.qualifyingCriterias = c
                    .getString(QUALIFYINGCRITERIASIndex);

            mCard.levelCycleEnd = c.getString(LEVELCYCLEENDIndex);

            mCard.lastJobStatus = c.getString(LASTJOBSTATUSIndex);

            mCard.statusReason = c.getString(STATUSREASONIndex);

            mCard.sysIconUrl3x = c.getString(SYSICONURL3XIndex);

            mCard.detailList = c.getString(DETAILLISTIndex);

            mCards.add(mCard);
        }
        c.close();
        return mCards;
    }

    /**
     * 插入全部的promotions
     * 
     * @param mPromotions
     */
    public void insertPromotions(List<Promotion> mPromotions) {
        // Calls queryPromotions() only to test whether rows exist, mapping every row first. A
        // non-empty table is then wiped, so mPromotions becomes the full promotion cache.
        if (queryPromotions().size() != 0) {
            mDb.delete("lp_promotion", null, null);
        }
        // One insert per promotion, in list order. Read order is decided by the sort order each
        // query passes, not by this order.
        for (int i = 0; i < mPromotions.size(); i++) {
            ContentValues values = new ContentValues();
            Promotion mPromotion = mPromotions.get(i); // 一个个插入
            values.put("idPromotion", mPromotion.idPromotion);
            values.put("clubId", mPromotion.clubId);
            values.put("basePromotionId",
                    mPromotion.basePromotionId);
            values.put("relatedPromotionIds",
                    mPromotion.relatedPromotionIds);
            values.put("pageId", mPromotion.pageId);
            values.put("title", mPromotion.title);
            values.put("contents", mPromotion.contents);
            values.put("url", mPromotion.url);
            values.put("status", mPromotion.status);
            values.put("startDate", mPromotion.startDate);
            values.put("endDate", mPromotion.endDate);
            values.put("expire", mPromotion.expire);
            values.put("sortFlag", mPromotion.sortFlag);
            values.put("specialFlag", mPromotion.specialFlag);
            values.put("dateUpdated", mPromotion.dateUpdated);
            values.put("lastEditor", mPromotion.lastEditor);
            values.put("pushStatus",
                    mPromotion.pushStatus);
            values.put("isBound", mPromotion.isBound);
            values.put("isFavorite", mPromotion.isFavorite);
            values.put("isLiked", mPromotion.isLiked);
            values.put("likedNumber", mPromotion.likedNumber);
            values.put("commentNumber", mPromotion.commentNumber);
            values.put("clubType", mPromotion.clubType);
            values.put("clubDisplayname",
                    mPromotion.clubDisplayname);
            values.put("sysIconUrl", mPromotion.sysIconUrl);
            values.put("clientCol", mPromotion.clientCol);
            values.put("recommend", mPromotion.recommend);
            values.put("important", mPromotion.important);
            values.put("imageUrl", mPromotion.imageUrl);
            // The insert result is not checked, so a rejected row is skipped and the loop
            // continues.
            mDb.insert("lp_promotion", null, values);
        }
    }

    /**
     * 根据idPromotion查询promotion
     * 
     * @param idPromotion
     */
    public List<Promotion> queryPromotion(String idPromotion) {
        // Looks up by idPromotion with no sort order. The list is empty when no row matches.
        return queryPromotions("idPromotion=?",
                new String[] { idPromotion }, null);
    }

    /**
     * 按照不同的排序规则查询全部的Promotions
     * 
     * @param order
     */
    public List<Promotion> queryPromotions(int order) {
        // Maps the order code to an ORDER BY clause: 1 gives startDate DESC, 2 gives endDate DESC,
        // 3 gives commentNumber DESC. Any other value leaves it null, so SQLite returns rows
        // unsorted. That differs from queryPromotions(), which sorts by dateUpdated.
        String sortorder = null;
        switch (order) {
        case 1:// order by startDate desc
            sortorder = "startDate DESC";
            break;
        case 2:// order by endDate desc
            sortorder = "endDate DESC";
            break;
        // This case has no break, so control falls into default, which only breaks. sortorder
        // keeps "commentNumber DESC".
        case 3:// order by commentNumber desc
            sortorder = "commentNumber DESC";
        default:
            break;
        }
        // Passes no selection, so every promotion is returned in the chosen order.
        return queryPromotions(null, null, sortorder);
    }

    /**
     * 查询全部的promotions
     */
    public List<Promotion> queryPromotions() {
        // Newest dateUpdated first. insertPromotions also calls this, but only to check whether
        // the table is empty.
        return queryPromotions(null, null,
                "dateUpdated DESC");
    }

    /**
     * 按照selection,selectArgs查询全部的promotions
     * 
     * @param selection
     * @param selectArgs
     * @param sortOrder
     */
    public List<Promotion> queryPromotions(String selection,
            String[] selectArgs, String sortOrder) {
        List<Promotion> mPromotions = new ArrayList<Promotion>();

        // Whatever sortOrder the caller passes is used as the ORDER BY clause. A null value means
        // no ordering.
        Cursor c = mDb.query("lp_promotion", null,
                selection, selectArgs, null, null, sortOrder);

        int IDPROMOTIONIndex = c.getColumnIndex("idPromotion");
        int CLUBIDIndex = c.getColumnIndex("clubId");
        int BASEPTOMOTIONIDIndex = c
                .getColumnIndex("basePromotionId");
        int RELATEDPROMOTIONIDSIndex = c
                .getColumnIndex("relatedPromotionIds");
        int PAGEIDIndex = c.getColumnIndex("pageId");
        int TITLEIndex = c.getColumnIndex("title");
        int CONTENTSIndex = c.getColumnIndex("contents");
        int URLIndex = c.getColumnIndex("url");
        int STATUSIndex = c.getColumnIndex("status");
        int STARTDATEIndex = c.getColumnIndex("startDate");
        int ENDDATEIndex = c.getColumnIndex("endDate");
        int EXPIREIndex = c.getColumnIndex("expire");
        int SORTFLAGIndex = c.getColumnIndex("sortFlag");
        int SPECIALFLAGIndex = c.getColumnIndex("specialFlag");
        int DATEUPDATEDIndex = c.getColumnIndex("dateUpdated");
        int LASTEDITORIndex = c.getColumnIndex("lastEditor");
        int PROMOTIONPUSHSTATUSIndex = c
                .getColumnIndex("pushStatus");
        int ISBOUNDIndex = c.getColumnIndex("isBound");
        int ISFAVORITEIndex = c.getColumnIndex("isFavorite");
        int ISLIKEDIndex = c.getColumnIndex("isLiked");
        int LIKEDNUMIndex = c.getColumnIndex("likedNumber");
        int COMMENTNUMBERIndex = c
                .getColumnIndex("commentNumber");
        int CLUBTYPEIndex = c.getColumnIndex("clubType");
        int CLUBDISPLAYNAMEIndex = c
                .getColumnIndex("clubDisplayname");
        int SYSICONURLIndex = c.getColumnIndex("sysIconUrl");
        int CLIENTCOLIndex = c.getColumnIndex("clientCol");
        int ISRECOMMENDIndex = c.getColumnIndex("recommend");
        int ISIMPORTANTIndex = c.getColumnIndex("important");
        int IMAGEURLIndex = c.getColumnIndex("imageUrl");

        while (c.moveToNext()) {
            Promotion mPromotion = new Promotion();

            mPromotion.idPromotion = c.getInt(IDPROMOTIONIndex);

            mPromotion.clubId = c.getInt(CLUBIDIndex);

            mPromotion.basePromotionId = c.getString(BASEPTOMOTIONIDIndex);

            mPromotion.relatedPromotionIds = c.getString(RELATEDPROMOTIONIDSIndex);

            mPromotion.pageId = c.getInt(PAGEIDIndex);

            mPromotion.title = c.getString(TITLEIndex);

            mPromotion.contents = c.getString(CONTENTSIndex);

            mPromotion.url = c.getString(URLIndex);

            mPromotion.status = c.getInt(STATUSIndex);

            mPromotion.startDate = c.getLong(STARTDATEIndex);

            mPromotion.endDate = c.getLong(ENDDATEIndex);

            mPromotion.expire = c.getString(EXPIREIndex);

            mPromotion.sortFlag = c.getInt(SORTFLAGIndex);

            mPromotion.specialFlag = c.getInt(SPECIALFLAGIndex);

            mPromotion.dateUpdated = c.getLong(DATEUPDATEDIndex);

            mPromotion.lastEditor = c.getString(LASTEDITORIndex);

            mPromotion.pushStatus = c.getString(PROMOTIONPUSHSTATUSIndex);

            // Flags are stored as integers. A stored 1 becomes true and any other value becomes
            // false, and the same holds for isFavorite, isLiked, recommend and important below.
            mPromotion.isBound = c.getInt(ISBOUNDIndex) == 1;

            mPromotion.isFavorite = c.getInt(ISFAVORITEIndex) == 1;

            mPromotion.isLiked = c.getInt(ISLIKEDIndex) == 1;

            mPromotion.likedNumber = c.getInt(LIKEDNUMIndex);

            mPromotion.commentNumber = c.getInt(COMMENTNUMBERIndex);

            mPromotion.clubType = c.getInt(CLUBTYPEIndex);

            mPromotion.clubDisplayname = c.getString(CLUBDISPLAYNAMEIndex);

            mPromotion.sysIconUrl = c.getString(SYSICONURLIndex);

            mPromotion.clientCol = c.getString(CLIENTCOLIndex);

            mPromotion.recommend = c.getInt(ISRECOMMENDIndex) == 1;

            mPromotion.important = c.getInt(ISIMPORTANTIndex) == 1;

            mPromotion.imageUrl = c.getString(IMAGEURLIndex);

            mPromotions.add(mPromotion);
        }
        c.close();
        return mPromotions;
    }

    /**
     * 查询全部的favorite promotions
     */
    public List<Promotion> queryFavoritePromotions() {
        List<Promotion> mPromotions = new ArrayList<Promotion>();

        // Gives the same result as queryPromotions("isFavorite=?", new String[] { "1" },
        // "dateUpdated DESC"). Only rows whose isFavorite equals 1 are returned, newest
        // dateUpdated first.
        Cursor c = mDb.query("lp_promotion", null,
                "isFavorite=?",
                new String[] { "1" }, null,
                null, "dateUpdated DESC");

        // This column lookup and the row mapping below repeat those in queryPromotions. A change
        // to the promotion columns has to be made in both methods, or favourite results will
        // differ from the main list.
        int IDPROMOTIONIndex = c.getColumnIndex("idPromotion");
        int CLUBIDIndex = c.getColumnIndex("clubId");
        int BASEPTOMOTIONIDIndex = c
                .getColumnIndex("basePromotionId");
        int RELATEDPROMOTIONIDSIndex = c
                .getColumnIndex("relatedPromotionIds");
        int PAGEIDIndex = c.getColumnIndex("pageId");
        int TITLEIndex = c.getColumnIndex("title");
        int CONTENTSIndex = c.getColumnIndex("contents");
        int URLIndex = c.getColumnIndex("url");
        int STATUSIndex = c.getColumnIndex("status");
        int STARTDATEIndex = c.getColumnIndex("startDate");
        int ENDDATEIndex = c.getColumnIndex("endDate");
        int EXPIREIndex = c.getColumnIndex("expire");
        int SORTFLAGIndex = c.getColumnIndex("sortFlag");
        int SPECIALFLAGIndex = c.getColumnIndex("specialFlag");
        int DATEUPDATEDIndex = c.getColumnIndex("dateUpdated");
        int LASTEDITORIndex = c.getColumnIndex("lastEditor");
        int PROMOTIONPUSHSTATUSIndex = c.getColumnIndex("pushStatus");
        
        int ISBOUNDIndex = c.getColumnIndex("isBound");
        int ISFAVORITEIndex = c.getColumnIndex("isFavorite");
        int ISLIKEDIndex = c.getColumnIndex("isLiked");
        int LIKEDNUMIndex = c.getColumnIndex("likedNumber");
        int COMMENTNUMBERIndex = c
                .getColumnIndex("commentNumber");
        int CLUBTYPEIndex = c.getColumnIndex("clubType");
        int CLUBDISPLAYNAMEIndex = c
                .getColumnIndex("clubDisplayname");
        int SYSICONURLIndex = c.getColumnIndex("sysIconUrl");
        int CLIENTCOLIndex = c.getColumnIndex("clientCol");
        int ISRECOMMENDIndex = c.getColumnIndex("recommend");
        int ISIMPORTANTIndex = c.getColumnIndex("important");
        int IMAGEURLIndex = c.getColumnIndex("imageUrl");

        while (c.moveToNext()) {
            Promotion mPromotion = new Promotion();

            mPromotion.idPromotion = c.getInt(IDPROMOTIONIndex);

            mPromotion.clubId = c.getInt(CLUBIDIndex);

            mPromotion.basePromotionId = c.getString(BASEPTOMOTIONIDIndex);

            mPromotion.relatedPromotionIds = c.getString(RELATEDPROMOTIONIDSIndex);

            mPromotion.pageId = c.getInt(PAGEIDIndex);

            mPromotion.title = c.getString(TITLEIndex);

            mPromotion.contents = c.getString(CONTENTSIndex);

            mPromotion.url = c.getString(URLIndex);

            mPromotion.status = c.getInt(STATUSIndex);

            mPromotion.startDate = c.getLong(STARTDATEIndex);

            mPromotion.endDate = c.getLong(ENDDATEIndex);

            mPromotion.expire = c.getString(EXPIREIndex);

            mPromotion.sortFlag = c.getInt(SORTFLAGIndex);

            mPromotion.specialFlag = c.getInt(SPECIALFLAGIndex);

            mPromotion.dateUpdated = c.getLong(DATEUPDATEDIndex);

            mPromotion.lastEditor = c.getString(LASTEDITORIndex);

            mPromotion.pushStatus = c.getString(PROMOTIONPUSHSTATUSIndex);

            mPromotion.isBound = c.getInt(ISBOUNDIndex) == 1;

            mPromotion.isFavorite = c.getInt(ISFAVORITEIndex) == 1;

            mPromotion.isLiked = c.getInt(ISLIKEDIndex) == 1;

            mPromotion.likedNumber = c.getInt(LIKEDNUMIndex);

            mPromotion.commentNumber = c.getInt(COMMENTNUMBERIndex);

            mPromotion.clubType = c.getInt(CLUBTYPEIndex);

            mPromotion.clubDisplayname = c.getString(CLUBDISPLAYNAMEIndex);

            mPromotion.sysIconUrl = c.getString(SYSICONURLIndex);

            mPromotion.clientCol = c.getString(CLIENTCOLIndex);

            mPromotion.recommend = c.getInt(ISRECOMMENDIndex) == 1;

            mPromotion.important = c.getInt(ISIMPORTANTIndex) == 1;

            mPromotion.imageUrl = c.getString(IMAGEURLIndex);

            mPromotions.add(mPromotion);
        }
        c.close();
        return mPromotions;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs only if the garbage collector finalizes this instance. It closes the shared handle
        // before chaining to the superclass finalize, and no method here reopens mDb afterwards.
        mDb.close();
        super.finalize();
    }
}
