package com.pelvovel.repository.bean.request;

import com.pelvovel.universalib.standard.BaseB;

import java.util.ArrayList;

/**
 * Body of an answer edit. Java, because callers set the fields both as properties and with
 * setCid/setReply/setPicList.
 */
public class EditAnswerRequestB extends BaseB {
    private int cid;
    private String reply;
    /**
     * Left null (and out of the JSON) when the answer has no pictures.
     */
    private ArrayList<String> picList;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }

    public void setPicList(ArrayList<String> picList) {
        this.picList = picList;
    }
}
