package com.welbevia.datalibrary.util;

/**
 * Evaluation engine settings.
 */
public class XSConfig {

    public static final String APPKEY = "YOUR_XIANSHENG_APP_KEY";
    public static final String SECERTKEY = "YOUR_XIANSHENG_SECRET_KEY";

    // The page's oralType -> engine core type: 1 word, 2 sentence, 3 paragraph, 9 sight-singing
    // (scored against the answer list); any other code is scored as a sentence.
    public static String getOralType(String oralType) {
        switch (oralType) {
            case "1":
                return "en.word.score";
            case "3":
                return "en.pred.score";
            case "9":
                return "sing.sight";
            default:
                return "en.sent.score";
        }
    }
}
