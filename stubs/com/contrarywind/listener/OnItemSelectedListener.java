// Stand-in for the wheel view library (com.contrarywind, not served here): the item a wheel settles on.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
