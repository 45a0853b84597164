package com.oblario.coin.cn.common.http.api.requestparams;

/**
 * Storage write body; content_key names the entry, which UpdateStorageParams lacks.
 */
public class SetStorageParams {
    public int category;
    public String content_key;
    public String content_value;
}
