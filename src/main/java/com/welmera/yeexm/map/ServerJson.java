/*
 * Holds one server reply: an integer et, a list of map entries (Info) and a list of messages
 * (Msg), each with its own stored length. The setters change each field on its own, so InfoLen and
 * MsgLen are not updated when a list is replaced and can differ from the list sizes.
 */
package com.welmera.yeexm.map;

import java.util.List;

public class ServerJson {
    private int et;
    private int InfoLen;
    private int MsgLen;
    private List<MapJson> Info;
    private List<MsgJson> Msg;

    public ServerJson(int et, int infolen, int msglen, List<MapJson> info, List<MsgJson> msg) {
        this.et = et;
        this.InfoLen = infolen;
        this.MsgLen = msglen;
        this.Info = info;
        this.Msg = msg;
    }

    public int getEt() {
        return et;
    }
    public void setEt(int et) {
        this.et = et;
    }
    public int getInfoLen() {
        return InfoLen;
    }
    public void setInfoLen(int infoLen) {
        this.InfoLen = infoLen;
    }
    public int getMsgLen() {
        return MsgLen;
    }
    public void setMsgLen(int msgLen) {
        this.MsgLen = msgLen;
    }
    public List<MapJson> getInfo() {
        return Info;
    }
    public void setInfo(List<MapJson> info) {
        this.Info = info;
    }
    public List<MsgJson> getMsg() {
        return Msg;
    }
    public void setMsg(List<MsgJson> msg) {
        this.Msg = msg;
    }
}
