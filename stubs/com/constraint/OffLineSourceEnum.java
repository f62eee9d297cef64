// Stand-in for the XianSheng evaluation SDK (not served here): the offline resource language.
package com.constraint;

public enum OffLineSourceEnum {
    SOURCE_EN, SOURCE_CN
}
