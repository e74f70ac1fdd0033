/*
 * Holds one notice pop-up configuration: its subject, type, names, message text, display limits
 * and creation details, plus two locally tracked values for the last click and the tap count. The
 * class has only the default constructor, so every field starts at 0, false or null until a setter
 * assigns it. Its methods are plain accessors, plus a toString that prints every field. Nothing
 * here enforces the display limits or changes the counters; callers read, compare and write these
 * values back themselves.
 */
package com.solvito.newer.tiku.bean;

public class NotifyMessage {

    /**
     * Id and NoticeId are separate int fields. Either one reads 0 when it was never set, so 0
     * cannot be told apart from a missing value.
     */
    private int Id;//编号
    private int SubjectParentId;//学科编号
    private String SubjectParentName;//学科名称
    private String NoticeTypeName;//类型名称
    private String NoticeName;//名称
    private String MsgName;//弹框消息
    private int NoticeType;//弹框类型
    private int NoticeId;//弹框编号
    /**
     * Stored exactly as given. This class does not compare it against localTapCount or reject
     * negative numbers.
     */
    private int DisplayMaxCount;//最大弹次
    private int DisplayInterval;//间隔天数
    /**
     * Kept as raw text; nothing in this class parses it into a time.
     */
    private String CreateTime;//创建时间
    private String Creator;//创建人
    /**
     * The field is named State, so its boolean getter follows the is-prefix form, isState.
     */
    private boolean State;//当前状态

    /**
     * Starts as false and changes only through setLastLaunchClick.
     */
    private boolean lastLaunchClick;//记录上次运营弹框是否点击
    /**
     * Starts at 0. There is no increment method, so a caller must read the value, add to it and
     * set it back.
     */
    private int localTapCount;//记录弹框的点击次数

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getSubjectParentId() {
        return SubjectParentId;
    }

    public void setSubjectParentId(int subjectParentId) {
        SubjectParentId = subjectParentId;
    }

    public String getSubjectParentName() {
        return SubjectParentName;
    }

    public void setSubjectParentName(String subjectParentName) {
        SubjectParentName = subjectParentName;
    }

    public String getNoticeTypeName() {
        return NoticeTypeName;
    }

    public void setNoticeTypeName(String noticeTypeName) {
        NoticeTypeName = noticeTypeName;
    }

    public String getNoticeName() {
        return NoticeName;
    }

    public void setNoticeName(String noticeName) {
        NoticeName = noticeName;
    }

    public String getMsgName() {
        return MsgName;
    }

    public void setMsgName(String msgName) {
        MsgName = msgName;
    }

    public int getNoticeType() {
        return NoticeType;
    }

    public void setNoticeType(int noticeType) {
        NoticeType = noticeType;
    }

    public int getNoticeId() {
        return NoticeId;
    }

    public void setNoticeId(int noticeId) {
        NoticeId = noticeId;
    }

    public int getDisplayMaxCount() {
        return DisplayMaxCount;
    }

    public void setDisplayMaxCount(int displayMaxCount) {
        DisplayMaxCount = displayMaxCount;
    }

    public int getDisplayInterval() {
        return DisplayInterval;
    }

    public void setDisplayInterval(int displayInterval) {
        DisplayInterval = displayInterval;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getCreator() {
        return Creator;
    }

    public void setCreator(String creator) {
        Creator = creator;
    }

    public boolean isState() {
        return State;
    }

    public void setState(boolean state) {
        State = state;
    }

    /**
     * Returns the stored count unchanged. For example, after setLocalTapCount(2) this returns 2
     * until the next set.
     */
    public int getLocalTapCount() {
        return localTapCount;
    }

    public void setLocalTapCount(int localTapCount) {
        this.localTapCount = localTapCount;
    }

    public boolean isLastLaunchClick() {
        return lastLaunchClick;
    }

    public void setLastLaunchClick(boolean lastLaunchClick) {
        this.lastLaunchClick = lastLaunchClick;
    }

    /**
     * Lists all fifteen fields in declaration order and wraps String values in single quotes. A
     * String that was never set prints as 'null', because string concatenation turns a null
     * reference into that text.
     */
    @Override
    public String toString() {
        return "NotifyMessage{" +
                "Id=" + Id +
                ", SubjectParentId=" + SubjectParentId +
                ", SubjectParentName='" + SubjectParentName + '\'' +
                ", NoticeTypeName='" + NoticeTypeName + '\'' +
                ", NoticeName='" + NoticeName + '\'' +
                ", MsgName='" + MsgName + '\'' +
                ", NoticeType=" + NoticeType +
                ", NoticeId=" + NoticeId +
                ", DisplayMaxCount=" + DisplayMaxCount +
                ", DisplayInterval=" + DisplayInterval +
                ", CreateTime='" + CreateTime + '\'' +
                ", Creator='" + Creator + '\'' +
                ", State=" + State +
                ", lastLaunchClick=" + lastLaunchClick +
                ", localTapCount=" + localTapCount +
                '}';
    }
}
