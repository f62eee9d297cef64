/*
 * Fields can be set but never read, because the object only exists to be written out. Under Gson's
 * default, unset null fields such as lm are left out of the JSON.
 */
package com.welbevia.datalibrary.respresult;

import java.util.List;

/**
 * Engine request for sight-singing (oralType 9), written with Gson: lm holds the answer list.
 */
public class AudioTextInfo {
    private String coreType;
    private String rank;
    private String precision;
    private List<LmBean> lm;

    public void setCoreType(String coreType) {
        this.coreType = coreType;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public void setLm(List<LmBean> lm) {
        this.lm = lm;
    }

    /**
     * One answer in lm, written as an object with a single text key.
     */
    public static class LmBean {
        private String text;

        public void setText(String text) {
            this.text = text;
        }
    }
}
