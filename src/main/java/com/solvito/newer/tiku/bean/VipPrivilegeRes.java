/*
 * Holds a VIP privilege response with the fields S, MsgCode and Msg, the integer lists Pris and
 * Locks, 0/1 flag fields, counts and a title description, each with a getter and setter. The
 * nested VipPrivilege enum gives every privilege a fixed int from 1 to 9, read through value().
 */
package com.solvito.newer.tiku.bean;

import java.util.List;

public class VipPrivilegeRes {
  /**
   * Declared protected, unlike the fields below, so subclasses and classes in the same package can
   * reach these three directly.
   */
  protected int S;

    protected int MsgCode;

    protected String Msg;

    private List<Integer> Pris;

    /**
     * Kept as an int rather than a boolean; the setter accepts any value, not only 0 or 1.
     */
    private int HasVipPrivilege;//是否vip（0否1有）

    private int Triable;//是否可以尝试（0否1有）
    private List<Integer> Locks;

    private int TotalVip;//vip总个数

    private int IsSetFree;//是否永久免费（0 否1 是）

    private int ShowCount;//解锁时，vip特权控件显示个数
    private String TitleDesc;//优秀课程标题描述

    public int getS() {
        return S;
    }

    public void setS(int s) {
        S = s;
    }

    public int getMsgCode() {
        return MsgCode;
    }

    public void setMsgCode(int msgCode) {
        MsgCode = msgCode;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    /**
     * Returns the stored list reference itself, which is null until setPris is called.
     */
    public List<Integer> getPris() {
        return Pris;
    }

    public void setPris(List<Integer> pris) {
        Pris = pris;
    }

    public int getHasVipPrivilege() {
        return HasVipPrivilege;
    }

    public void setHasVipPrivilege(int hasVipPrivilege) {
        HasVipPrivilege = hasVipPrivilege;
    }

    public int getTriable() {
        return Triable;
    }

    public void setTriable(int triable) {
        Triable = triable;
    }

    /**
     * Returns the stored list itself, so changes a caller makes through it are visible in this
     * object.
     */
    public List<Integer> getLocks() {
        return Locks;
    }

    public void setLocks(List<Integer> locks) {
        Locks = locks;
    }

    public int getTotalVip() {
        return TotalVip;
    }

    public void setTotalVip(int totalVip) {
        TotalVip = totalVip;
    }

    public int getIsSetFree() {
        return IsSetFree;
    }

    public void setIsSetFree(int isSetFree) {
        IsSetFree = isSetFree;
    }

    public int getShowCount() {
        return ShowCount;
    }

    public void setShowCount(int showCount) {
        ShowCount = showCount;
    }



    public String getTitleDesc() {
        return TitleDesc;
    }

    public void setTitleDesc(String titleDesc) {
        TitleDesc = titleDesc;
    }

    /**
     * Each constant carries its own number, and value() returns that number rather than ordinal(),
     * which starts at 0. For example, NoAd.value() is 5, while NoAd.ordinal() is 4.
     */
    public enum VipPrivilege{

    VideoParsing(1),//视频解析权限

    LivePlayback(2),//直播回放权限

    PurchaseDiscount(3),//类别优惠

    Unlock(4),//解锁

    NoAd(5),//开启无广告模式

    MockParsingFree(6),//所有模拟题免费解析

    MockMakeUpExam(7),//模拟题免费补考

    VipClock(8),//vip闹钟

    VipExcellentCourses(9);//vip优秀课程

    /**
     * Assigned only in the constructor, so each constant's number stays fixed after it is created.
     */
    private int value;

    VipPrivilege(int value) {
        this.value = value;
    }

    public int value(){
        return this.value;
    }
}




}
