package com.welbevia.datalibrary.respresult;

/**
 * Reply to sendCode: the SMS outcome is in result, apart from the reply's own code.
 */
public class CodeResult extends BaseModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
