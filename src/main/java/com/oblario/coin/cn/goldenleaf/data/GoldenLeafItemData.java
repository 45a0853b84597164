/*
 * Ties one configured golden-leaf task to its position in the task list and to a status set by the
 * store: 1 rewarded, 0 available but not rewarded, -1 neither. The config bean and index are fixed
 * at construction, and only the status changes, through setStatus.
 */
package com.oblario.coin.cn.goldenleaf.data;

import kotlin.jvm.internal.Intrinsics;

import com.oblario.coin.cn.common.http.api.bean.ConfigData;

public final class GoldenLeafItemData {

    private final ConfigData.ClientConfigBean.GoldenLeafBean.TaskListBean configData;

    /**
     * Position of the task in the config list; the store saves this number, not the task itself,
     * in its rewarded and not-rewarded lists.
     */
    private final int index;

    private int status;

    public GoldenLeafItemData(ConfigData.ClientConfigBean.GoldenLeafBean.TaskListBean configData,
            int index, int status) {
        Intrinsics.checkNotNullParameter(configData, "configData");
        this.configData = configData;
        this.index = index;
        this.status = status;
    }

    public final ConfigData.ClientConfigBean.GoldenLeafBean.TaskListBean getConfigData() {
        return this.configData;
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * Compares task, index and status. Status is mutable and also feeds hashCode, so an item's
     * equality and hash change whenever its status is set, which matters if items are kept in
     * hashed collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof GoldenLeafItemData) {
                GoldenLeafItemData goldenLeafItemData = (GoldenLeafItemData) obj;
                if (Intrinsics.areEqual(this.configData, goldenLeafItemData.configData)) {
                    if (this.index == goldenLeafItemData.index) {
                        if (this.status == goldenLeafItemData.status) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        ConfigData.ClientConfigBean.GoldenLeafBean.TaskListBean taskListBean = this.configData;
        return ((((taskListBean != null ? taskListBean.hashCode() : 0) * 31) + this.index) * 31)
                + this.status;
    }

    @Override
    public String toString() {
        return "GoldenLeafItemData(configData=" + this.configData + ", index=" + this.index
                + ", status=" + this.status + ")";
    }
}
