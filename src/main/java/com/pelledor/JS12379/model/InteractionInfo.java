/*
 * Holds one report entry from the interaction list endpoint and provides the request for that list
 * and the parse of its reply. The callback form of getInteractionList posts an optional user name
 * and a page code. Its JSON reply is then passed to the other overload, which copies ten
 * upper-case keys from each element of "o" into new objects. Code that reads parsed items must use
 * the upper-case getters.
 */
package com.pelledor.JS12379.model;

import com.pelledor.JS12379.base.ClientConfig;
import android.content.Context;

import com.syvaNix.netutils.NetUtils;
import com.syvaNix.netutils.POST;
import com.pelledor.JS12379.base.BaseObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two independent field sets. The upper-case fields match server keys and are the ones
 * the response parse fills. The camelCase fields are separate and are set only through their own
 * setters.
 */
public class InteractionInfo extends BaseObject {
    private String id;
    private String title;
    private String content;
    private String cntHtml;
    private String createDate;
    /**
     * The only list-valued field; the parse keeps file names in the single FILENAMELIST string
     * instead.
     */
    private List<String> fileList;
    private String locationName;
    private String resName;
    private String attachId;
    private String path;
    private String status;
    private String type;

    private String ID;
    private String TITLE;
   private String CONTENT;
    private String RN;
    private String LOCATIONNAME;
    private String TYPE;
    private String ATTACH_ID;
    private String CREATE_DATE;
    /**
     * Receives the raw FILENAMELIST text unchanged; the parse does not split it into fileList.
     */
    private String FILENAMELIST;
    /**
     * CNT_HTML and SRC are not filled by the response parse; they stay null unless set.
     */
    private String CNT_HTML;

   private String PATH;
   private String USERNAME;
   private String SRC;

    public String getSRC() {
        return SRC;
    }

    public void setSRC(String SRC) {
        this.SRC = SRC;
    }

    public String getUSERNAME() {
        return USERNAME;
    }

    public void setUSERNAME(String USERNAME) {
        this.USERNAME = USERNAME;
    }


    public String getPATH() {
        return PATH;
    }

    public void setPATH(String PATH) {
        this.PATH = PATH;
    }

    public String getCNT_HTML() {
        return CNT_HTML;
    }

    public void setCNT_HTML(String CNT_HTML) {
        this.CNT_HTML = CNT_HTML;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCONTENT() {
        return CONTENT;
    }

    public void setCONTENT(String CONTENT) {
        this.CONTENT = CONTENT;
    }

    public String getRN() {
        return RN;
    }

    public void setRN(String RN) {
        this.RN = RN;
    }

    public String getLOCATIONNAME() {
        return LOCATIONNAME;
    }

    public void setLOCATIONNAME(String LOCATIONNAME) {
        this.LOCATIONNAME = LOCATIONNAME;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public String getATTACH_ID() {
        return ATTACH_ID;
    }

    public void setATTACH_ID(String ATTACH_ID) {
        this.ATTACH_ID = ATTACH_ID;
    }

    public String getCREATE_DATE() {
        return CREATE_DATE;
    }

    public void setCREATE_DATE(String CREATE_DATE) {
        this.CREATE_DATE = CREATE_DATE;
    }

    public String getFILENAMELIST() {
        return FILENAMELIST;
    }

    public void setFILENAMELIST(String FILENAMELIST) {
        this.FILENAMELIST = FILENAMELIST;
    }

    /**
     * Adds the user name only when it is non-null, so leaving it out sends a request without that
     * field. The reply goes to the callback, not straight to the parsing overload.
     */
    public static void getInteractionList(Context mContext,String userName, String pageCode, NetUtils.onNetCallBack onNetCallBack) {
        String url = ClientConfig.interactionList;
        LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
        if(userName!=null) {
            parameters.put("userName", userName);
        }
            // Put in every case, so a null pageCode is sent as a null value in the map.
            parameters.put("pageCode", pageCode);

        new POST(mContext, url, parameters, true, false, onNetCallBack);
    }

    /**
     * Returns an empty list when success is false and when "o" is empty. An element missing any of
     * the ten keys makes getString throw JSONException, which ends the whole parse and discards
     * the items read so far.
     */
    public static List<InteractionInfo> getInteractionList(Context mContext, JSONObject jsonObject)
            throws JSONException {
        List<InteractionInfo> infoList = new ArrayList<InteractionInfo>();
        if (getJsonBoolean(jsonObject, "success")) {
            JSONArray jsonArray = jsonObject.getJSONArray("o");
            // This early return gives the same result the loop would give with zero elements.
            if (jsonArray.length() == 0) {
                return infoList;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                InteractionInfo info = new InteractionInfo();
                // getString turns non-string values into text, so a numeric ID 42 is stored as
                // "42".
                info.setPATH(item.getString("PATH"));
                info.setCREATE_DATE(item.getString("CREATE_DATE"));
                info.setTITLE(item.getString("TITLE"));
                info.setID(item.getString("ID"));
                info.setCONTENT(item.getString("CONTENT"));
                info.setRN(item.getString("RN"));
                info.setLOCATIONNAME(item.getString("LOCATIONNAME"));
                info.setTYPE(item.getString("TYPE"));
                // USERNAME comes from each element, separately from any userName sent in the
                // request.
                info.setUSERNAME(item.getString("USERNAME"));
                info.setFILENAMELIST(item.getString("FILENAMELIST"));
                // Items keep the order of the reply array.
                infoList.add(info);
            }
        }
        return infoList;
    }

    /**
     * The camelCase accessors are never touched by the response parse, so they return null on
     * parsed items.
     */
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCntHtml() {
        return cntHtml;
    }

    public void setCntHtml(String cntHtml) {
        this.cntHtml = cntHtml;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this object.
     */
    public List<String> getFileList() {
        return fileList;
    }

    public void setFileList(List<String> fileList) {
        this.fileList = fileList;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
