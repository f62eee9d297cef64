/*
 * Pairs View and Presenter callbacks for submitting a CompleteDataReq, obtaining an upload token
 * and uploading a picture; CompleteModel calls the Presenter's onCompleteSuccess/onCompleteFailed,
 * getPicSuccess/getPicFailed and qiNiuToken from its network and upload callbacks.
 */
package com.welbevia.longzmdyw.contract;

import com.welbevia.datalibrary.postreq.CompleteDataReq;
import com.welbevia.datalibrary.respresult.CompleteResult;

public interface CompleteContract {
  interface View {

    void onSuccess(CompleteResult completeResult);

    void onFailed(String msg);

    void getViewQiniuPic(String key);

    void getViewQiniuPicFailed(String msg);

    void qiNiuToken();
  }

  interface Presenter {

    void onComplete(CompleteDataReq req);

    void onCompleteSuccess(CompleteResult completeResult);

    void onCompleteFailed(String msg);

    void getQiniuPic(String path);

    void getPicSuccess(String key);

    void getPicFailed(String msg);

    void getQiNiuToken();

    void qiNiuToken();
  }
}
