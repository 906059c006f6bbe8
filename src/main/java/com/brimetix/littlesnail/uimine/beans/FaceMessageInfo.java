/*
 * Mutable holder for one face photo record: an id, an update time, a source and the image, all
 * strings, with one getter and one setter each. Unlike the application-flow beans, it does not
 * implement Serializable, so it cannot be put in an Intent extra as a Serializable.
 */
package com.brimetix.littlesnail.uimine.beans;

/**
 * 人脸照片信息
 */
public class FaceMessageInfo {

    private String uid;
    private String update_time;
    private String source;
    private String face_image;

    public FaceMessageInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFace_image() {
        return face_image;
    }

    public void setFace_image(String face_image) {
        this.face_image = face_image;
    }
}
