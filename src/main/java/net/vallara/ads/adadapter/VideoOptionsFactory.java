/*
 * Builds a TTVideoOption for the mediation SDK, nesting per-network GDT and Baidu settings inside
 * it.
 */
package net.vallara.ads.adadapter;

import com.bytedance.msdk.api.BaiduExtraOptions;
import com.bytedance.msdk.api.GDTExtraOption;
import com.bytedance.msdk.api.TTVideoOption;

public class VideoOptionsFactory {

    /**
     * A new option object is returned on each call. The single muted flag drives GDT autoplay, the
     * GDT detail page and the top-level mute setting, so all three agree.
     */
    public static TTVideoOption createVideoOption(boolean muted){

        GDTExtraOption gdtExtraOption = new GDTExtraOption.Builder()
                .setGDTAutoPlayMuted(muted) //设置自动播放视频时是否静音
                .setGDTDetailPageMuted(muted) //设置视频详情页播放视频时是否静音
                .setGDTEnableDetailPage(true) //设置是否允许显示视频详情
                .setGDTEnableUserControl(false) //设置是否显示视频控制栏
                .setGDTMaxVideoDuration(15) //设置可以播放的最大视频时长，单位：秒
                .setGDTMinVideoDuration(5) //设置可以播放的最小视频时长，单位：秒
                .setAutoPlayPolicy(0) //设置 wifi 环境是否自动播放
                .build();

        BaiduExtraOptions baiduExtraOptions = new BaiduExtraOptions.Builder()
                .setGDTExtraOption(2) //设置加载广点通Banner广告规则
                .setCacheVideoOnlyWifi(true) //设置非WiFi环境下是否允许播放视频
                .build();
        // The GDT and Baidu options must be built first because the outer builder takes the
        // finished objects.
        TTVideoOption ttVideoOption = new TTVideoOption.Builder()
                .setMuted(muted)
                .setAdmobAppVolume(1.0f)
                .setGDTExtraOption(gdtExtraOption)
                .setBaiduExtraOption(baiduExtraOptions)
                .build();
        return ttVideoOption;
    }
}
