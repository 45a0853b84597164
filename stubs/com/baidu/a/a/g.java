package com.baidu.a.a;

/**
 * Stand-in for the Baidu native ad SDK's load errors (see f, the SDK's own short names).
 */
public enum g {
    LOAD_AD_FAILED
}
