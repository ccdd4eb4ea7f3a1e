/*
 * Reward video request settings. The constructor presets type to TYPE_REWARD_VIDEO, and the other
 * fields describe the user and the reward.
 */
package com.ss.union.sdk.ad.dto;

/**
 * 激励视频广告请求配置
 */
public class LGRewardVideoAdDTO extends LGBaseConfigAdDTO {
    // 用户的标识
    public String userID;
    // 奖励的名称
    public String rewardName;
    // 奖励的数量
    public int rewardAmount;
    // 透传给媒体的附加参数
    public String extra;

    public LGRewardVideoAdDTO() {
        type = Type.TYPE_REWARD_VIDEO;
    }
}
