/*
 * Connects the completion screen's view with CompleteModel: view actions for image upload,
 * submitting a CompleteDataReq and fetching the upload token go to the model, and the model's
 * results return to the view unchanged. The model is created with this presenter, so its callbacks
 * arrive here.
 */
package com.welbevia.longzmdyw.presenter;

import android.app.Activity;

import com.welbevia.datalibrary.postreq.CompleteDataReq;
import com.welbevia.datalibrary.respresult.CompleteResult;
import com.welbevia.longzmdyw.contract.CompleteContract;
import com.welbevia.longzmdyw.model.CompleteModel;

public class CompletePresenter implements CompleteContract.Presenter {
    private CompleteContract.View view;
    private CompleteModel model;

    public CompletePresenter(CompleteContract.View view, Activity activity) {
        this.view = view;
        model = new CompleteModel(this, activity);
    }

    @Override
    public void getQiniuPic(String uriString) {
        // Unlike the main screen's upload, this call carries no picture-or-audio flag.
        model.uploadImg2QiNiu(uriString);
    }

    @Override
    public void onComplete(CompleteDataReq dataReq) {
        model.setCompleteData(dataReq);
    }

    @Override
    public void onCompleteSuccess(CompleteResult completeResult) {
        view.onSuccess(completeResult);
    }

    @Override
    public void onCompleteFailed(String failed) {
        view.onFailed(failed);
    }

    @Override
    public void getPicSuccess(String key) {
        view.getViewQiniuPic(key);
    }

    @Override
    public void getPicFailed(String message) {
        view.getViewQiniuPicFailed(message);
    }

    @Override
    public void getQiNiuToken() {
        model.getUploadToken();
    }

    @Override
    public void qiNiuToken() {
        view.qiNiuToken();
    }
}
