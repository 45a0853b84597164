package com.baidu.a.a;

/**
 * Stand-in for the Baidu native ad SDK's ad as its feed view takes it (see h, whose ads the
 * stand-in's loaders f and b_2 hand out as k; the SDK's own short names).
 */
public class k extends h {
    k(String adPlaceId) {
        super(adPlaceId);
    }
}
