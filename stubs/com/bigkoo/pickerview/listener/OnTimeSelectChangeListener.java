// Stand-in for the picker view library (com.bigkoo.pickerview, not served here): each wheel change.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
