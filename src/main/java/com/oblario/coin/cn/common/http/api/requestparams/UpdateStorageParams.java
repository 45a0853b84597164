package com.oblario.coin.cn.common.http.api.requestparams;

/**
 * Storage update body: the same as SetStorageParams, but without content_key.
 */
public class UpdateStorageParams {
    public int category;
    public String content_value;
}
