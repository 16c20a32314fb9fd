/*
 * Carries one mail record: a numeric status with a message, send and receive titles, body, sender
 * id and name, and recipient names and ids. Status starts at 0 and every string starts null; the
 * accessors copy values in and out with no checks.
 */
package com.pelsano.activity.entity;

public class EmailnfoModel {

    private int Status;              //状态： 0失败，1成功。
    private String Message;          //提示信息
    private String FwdTitle;        //发邮件标题
    private String RecTitle;        //收邮件标题
    private String Content;        //邮件内容
    private String EditUserId;        //邮件发送人Id
    private String EditUserName;        //邮件发送人
    private String UsersName;        //邮件接收人
    /**
     * UsersId is stored separately from Receive; nothing in this class copies one into the other.
     */
    private String UsersId;
    private String Receive;             //接收人Id

    /**
     * Returns the raw int as stored; nothing here maps it to success or failure.
     */
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getFwdTitle() {
        return FwdTitle;
    }

    public void setFwdTitle(String fwdTitle) {
        FwdTitle = fwdTitle;
    }

    public String getRecTitle() {
        return RecTitle;
    }

    public void setRecTitle(String recTitle) {
        RecTitle = recTitle;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getEditUserId() {
        return EditUserId;
    }

    public void setEditUserId(String editUserId) {
        EditUserId = editUserId;
    }

    public String getEditUserName() {
        return EditUserName;
    }

    public void setEditUserName(String editUserName) {
        EditUserName = editUserName;
    }

    public String getUsersName() {
        return UsersName;
    }

    public void setUsersName(String usersName) {
        UsersName = usersName;
    }

    public String getUsersId() {
        return UsersId;
    }

    public void setUsersId(String usersId) {
        UsersId = usersId;
    }

    public String getReceive() {
        return Receive;
    }

    public void setReceive(String receive) {
        Receive = receive;
    }
}
