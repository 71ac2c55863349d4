/*
 * Turns the server's JSON reply strings into the app's model objects, one static method per kind
 * of reply. Each method parses the raw text with org.json and usually reads return_code and then
 * the data field. Several replies carry data, and some nested fields, as JSON text, so that text
 * is read with getString and parsed a second time. The methods share no state and may be called in
 * any order. Failures are handled in two ways: getRegister, getReply and getUpMsg catch
 * JSONException and return null, while the others throw it to the caller.
 */
package com.quaririx.ilepoints.utils;

import com.quaririx.ilepoints.model.ImportantPromotion;
import com.quaririx.ilepoints.model.Message;
import com.quaririx.ilepoints.model.MessageCount;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.model.Register;
import com.quaririx.ilepoints.model.UpDate;
import com.quaririx.ilepoints.model.ValidateCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册数据解析
 */
public class JSONRegister {
    //注册并获得用户id的方法
    public static Register getRegister(String data){
        // Only return_code 0 and -1 produce a Register, and any other code leaves reg null. For
        // example, {"return_code":0,"result":"ok","data":"{\"userId\":7}"} yields a success
        // Register with userId 7, while code -1 builds the error form from result, error and
        // error_code.
        Register reg=null;
        try {
            JSONObject json=new JSONObject(data);
            int return_code=json.getInt("return_code");
            if(return_code==0){
                String result=json.getString("result");
                String dataText=json.getString("data");
                JSONObject ret = null;
                // The userId sits inside data, so data is parsed again as its own object; a
                // missing userId throws and the method returns null.
                ret = new JSONObject(dataText);
                int userId = ret.getInt("userId");
                reg=new Register(result,userId,return_code);
            }
            if(return_code==-1){
                String result=json.getString("result");
                String error=json.getString("error");
                String error_code=json.getString("error_code");
                // The error constructor takes return_code in second place, while the success
                // constructor takes it last, so the argument order must match each Register
                // overload.
                reg=new Register(result, return_code, error,error_code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed text or a missing key, including one in the nested data, makes the whole
            // call return null, so callers must check for null before reading fields.
            reg=null;
        }
        return reg;
    }

    /**
     * Handles return_code the same way as getRegister, except that on success data is kept as
     * plain message text instead of being parsed for a user id; codes other than 0 and -1 give
     * null.
     */
    public static Register getReply(String data){
        Register reg=null;
        try {
            JSONObject json=new JSONObject(data);
            int return_code=json.getInt("return_code");
            if(return_code==0){
                String message=json.getString("data");
                String result=json.getString("result");
                reg=new Register(result, return_code, message);
            }
            if(return_code==-1){
                String result=json.getString("result");
                String error=json.getString("error");
                String error_code=json.getString("error_code");
                reg=new Register(result, return_code, error,error_code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            reg=null;
        }
        return reg;
    }
    //检测更新信息获取
    public static UpDate getUpMsg(String data)
    {
        // return_code is not checked here, so the reply must carry data.android; a missing key,
        // even on an error reply, ends in null.
        UpDate ud=null;
        String android,last_update,force_upgrade,url;
        String version;
        int return_code;
        String result;
        String dataText;
        JSONObject json,ret;
        try {
            json=new JSONObject(data);
            return_code=json.getInt("return_code");
            result=json.getString("result");
            dataText=json.getString("data");
            ret=new JSONObject(dataText);
            android=ret.getString("android");
            // android is itself JSON text holding the version details, so ret is replaced by that
            // parsed object; the raw android text is still passed to UpDate along with the fields
            // read from it.
            ret=new JSONObject(android);
            last_update=ret.getString("last_update");
            force_upgrade=ret.getString("force_upgrade");
            url=ret.getString("url");
            version=ret.getString("version");
            ud=new UpDate(return_code,result,android,last_update,force_upgrade,url,version);
        } catch (JSONException e) {
            e.printStackTrace();
            ud=null;
        }
        return ud;
    }
    //获得验证码的方法
    public static ValidateCode getCode(String data )throws JSONException
    {

        String result;
        String dataText;
        String bytes,cookies;
        ValidateCode content;
        JSONObject ret,json;
        // Unlike the parsers above, this one does not catch errors: a missing data, bytes or
        // cookies key throws JSONException to the caller. return_code is stored but not used to
        // choose a path.
        json=new JSONObject(data);
        int return_code = json.getInt("return_code");
        result = json.getString("result");
        dataText = json.getString("data");
        ret = new JSONObject(dataText);
        bytes = ret.getString("bytes");
        cookies = ret.getString("cookies");
        content = new ValidateCode(result,bytes,cookies,return_code);

        return content;

    }
    //获得重要促销数据集合
    public static List<ImportantPromotion> getImportantPromotion(String data)throws Exception{
        List<ImportantPromotion> list=new ArrayList<ImportantPromotion>();
        JSONObject json=new JSONObject(data);
        JSONArray array=json.getJSONArray("data");
        // An empty data array gives null rather than an empty list, so callers must handle null as
        // well as exceptions; a missing key in any element throws and no partial list is returned.
        if(array.length()==0){
            list=null;
        }else{
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ImportantPromotion iPromotion = new ImportantPromotion();
                // Each field is read with a typed getter, so a key that is absent or of the wrong
                // type throws; this mapping is repeated in getIpromotion and the two must be kept
                // in step.
                iPromotion.idPromotion = object.getInt("idPromotion");
                iPromotion.clubId = object.getInt("clubId");
                iPromotion.basePromotionId = object.getString("basePromotionId");
                iPromotion.relatedPromotionIds = object.getString("relatedPromotionIds");
                iPromotion.pageId = object.getInt("pageId");
                iPromotion.title = object.getString("title");
                iPromotion.contents = object.getString("contents");
                iPromotion.url = object.getString("url");
                iPromotion.status = object.getInt("status");
                iPromotion.startDate = object.getLong("startDate");
                iPromotion.endDate = object.getLong("endDate");
                iPromotion.expire = object.getString("expire");
                iPromotion.sortFlag = object.getInt("sortFlag");
                iPromotion.specialFlag = object.getInt("specialFlag");
                iPromotion.dateUpdated = object.getLong("dateUpdated");
                iPromotion.lastEditor = object.getString("lastEditor");
                iPromotion.pushStatus = object.getString("pushStatus");
                iPromotion.isBound = object.getString("isBound");
                iPromotion.isFavorite = object.getBoolean("isFavorite");
                iPromotion.isLiked = object.getBoolean("isLiked");
                iPromotion.likedNumber = object.getInt("likedNumber");
                iPromotion.commentNumber = object.getInt("commentNumber");
                iPromotion.clubType = object.getInt("clubType");
                iPromotion.clubDisplayname = object.getString("clubDisplayname");
                iPromotion.sysIconUrl = object.getString("sysIconUrl");
                iPromotion.clientCol = object.getString("clientCol");
                iPromotion.recommend = object.getBoolean("recommend");
                iPromotion.important = object.getBoolean("important");
                iPromotion.imageUrl = object.getString("imageUrl");

                list.add(iPromotion);
            }

        }
        return list;
    }

    //获得重要促销单数据实例
    public static ImportantPromotion getIpromotion(String result)throws Exception{
        JSONObject json = new JSONObject(result);
        // Here data is read directly as a JSON object rather than as text to parse again, and it
        // must hold one promotion with all the keys the list parser also reads.
        JSONObject object = json.getJSONObject("data");
        ImportantPromotion iPromotion = new ImportantPromotion();
        iPromotion.idPromotion = object.getInt("idPromotion");
        iPromotion.clubId = object.getInt("clubId");
        iPromotion.basePromotionId = object.getString("basePromotionId");
        iPromotion.relatedPromotionIds = object.getString("relatedPromotionIds");
        iPromotion.pageId = object.getInt("pageId");
        iPromotion.title = object.getString("title");
        iPromotion.contents = object.getString("contents");
        iPromotion.url = object.getString("url");
        iPromotion.status = object.getInt("status");
        iPromotion.startDate = object.getLong("startDate");
        iPromotion.endDate = object.getLong("endDate");
        iPromotion.expire = object.getString("expire");
        iPromotion.sortFlag = object.getInt("sortFlag");
        iPromotion.specialFlag = object.getInt("specialFlag");
        iPromotion.dateUpdated = object.getLong("dateUpdated");
        iPromotion.lastEditor = object.getString("lastEditor");
        iPromotion.pushStatus = object.getString("pushStatus");
        iPromotion.isBound = object.getString("isBound");
        iPromotion.isFavorite = object.getBoolean("isFavorite");
        iPromotion.isLiked = object.getBoolean("isLiked");
        iPromotion.likedNumber = object.getInt("likedNumber");
        iPromotion.commentNumber = object.getInt("commentNumber");
        iPromotion.clubType = object.getInt("clubType");
        iPromotion.clubDisplayname = object.getString("clubDisplayname");
        iPromotion.sysIconUrl = object.getString("sysIconUrl");
        iPromotion.clientCol = object.getString("clientCol");
        iPromotion.recommend = object.getBoolean("recommend");
        iPromotion.important = object.getBoolean("important");
        iPromotion.imageUrl = object.getString("imageUrl");
        return iPromotion;
    }

    /**
     * Returns a map rather than a model. On return_code -1 the map holds only "return_code"; on
     * any other code it also holds "isNextPage" (a Boolean) and "list" (a List of Message). A code
     * of 0 with a two-item list, for example, yields three entries with a list of size 2.
     */
    public static Map<String,Object> getMessge(String result)throws JSONException{
        Map<String,Object> map=new HashMap<String,Object>();
        List<Message> list=new ArrayList<Message>();
        JSONObject json=new JSONObject(result);
        int return_code =json.getInt("return_code");
        // Only -1 counts as failure, so any other code, including an unexpected one, is parsed as
        // a page of messages and must carry data.
        if(!(return_code==-1)){
            String data=json.getString("data");
            JSONObject jsondata=new JSONObject(data);
            boolean isNextPage=jsondata.getBoolean("isNextPage");
            JSONArray array=jsondata.getJSONArray("list");
            // An empty list array still stores an empty list, unlike getImportantPromotion, which
            // returns null when there are no items.
            for(int i=0;i<array.length();i++){
                JSONObject obj=array.getJSONObject(i);
                int idUserMessage=obj.getInt("idUserMessage");
                int  type=obj.getInt("type");
                long createDate=obj.getLong("createDate");
                long updateDate=obj.getLong("updateDate");
                String  content=obj.getString("content");
                String  objectId=obj.getString("objectId");
                String clubId=obj.getString("clubId");
                String count=obj.getString("count");
                boolean read=obj.getBoolean("read");
                String detail=obj.getString("detail");
                int status=obj.getInt("status");
                Message msg=new Message(idUserMessage, type, createDate, updateDate, content, objectId, clubId, count, read, detail, status);
                list.add(msg);
            }
            map.put("return_code",return_code);
            map.put("isNextPage", isNextPage);
            map.put("list",list);
        }else{
            map.put("return_code", return_code);
        }

        return map;
    }

    /**
     * There is no return_code check: the count is read from data parsed as nested JSON, and a
     * missing key throws JSONException.
     */
    public static MessageCount getCount(String result)throws JSONException{
        JSONObject json=new JSONObject(result);
        String data=json.getString("data");
        int count=new JSONObject(data).getInt("count");
        return new MessageCount(count);
    }
    //获取消息列表中的单品活动数据
    public static Promotion getMessagePro(String result)throws Exception{
        // data and its main_promotion field are each JSON text, so the reply is parsed three times
        // to reach the promotion object.
        String data=new JSONObject(result).getString("data");
        String main_promotion=new JSONObject(data).getString("main_promotion");
        JSONObject mainObj=new JSONObject(main_promotion);
        // Promotion gets a subset of the fields that getIpromotion reads; keys such as pageId or
        // imageUrl are ignored here even if present.
        Promotion mPromotion=new Promotion();
        mPromotion.idPromotion = mainObj.getInt("idPromotion");
        mPromotion.clubId = mainObj.getInt("clubId");
        mPromotion.title = mainObj.getString("title");
        mPromotion.contents = mainObj.getString("contents");
        mPromotion.url = mainObj.getString("url");
        mPromotion.status = mainObj.getInt("status");
        mPromotion.startDate = mainObj.getLong("startDate");
        mPromotion.endDate = mainObj.getLong("endDate");
        mPromotion.expire = mainObj.getString("expire");
        mPromotion.sortFlag = mainObj.getInt("sortFlag");
        mPromotion.specialFlag = mainObj.getInt("specialFlag");
        mPromotion.dateUpdated = mainObj.getLong("dateUpdated");
        mPromotion.lastEditor = mainObj.getString("lastEditor");
        mPromotion.pushStatus = mainObj.getString("pushStatus");
        mPromotion.isFavorite = mainObj.getBoolean("isFavorite");
        mPromotion.isLiked = mainObj.getBoolean("isLiked");
        mPromotion.likedNumber = mainObj.getInt("likedNumber");
        mPromotion.commentNumber = mainObj.getInt("commentNumber");
        return mPromotion;
    }
}
