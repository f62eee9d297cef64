package com.welbevia.datalibrary.postreq;

/**
 * Body of completeData. Unset fields are left out of the JSON.
 */
public class CompleteDataReq {
    private String name;
    private String avatar;
    private String grade;

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
