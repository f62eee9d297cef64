package com.welbevia.longzmdyw.contract;

import com.welbevia.datalibrary.respresult.UserResult;

public interface LaunchContract {
  interface View {

    /**
     * type is 0 when the name is set, 1 when it is empty, 2 on failure with a null bean.
     */
    void returnUserData(int type, UserResult.UserInfoBean userInfoBean);
  }

  interface Presenter {

    void onGetUserData();

    void onReturnUserData(int code, UserResult.UserInfoBean userInfoBean);

    void onGetAppConfig();
  }
}
