/*
 * Plain holder pairing a read state with a class id, both kept as strings and set through the
 * constructor or the setters.
 */
package com.dorroro.bean;

public class UploadDataBean {
    private String readState;
    private String classId;

    public UploadDataBean(String readState, String classId) {
        this.readState = readState;
        this.classId = classId;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }


}
