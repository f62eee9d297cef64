// Stand-in for the XianSheng evaluation SDK (not served here): where scoring runs.
package com.constraint;

public enum CoreProvideTypeEnum {
    CLOUD, NATIVE
}
