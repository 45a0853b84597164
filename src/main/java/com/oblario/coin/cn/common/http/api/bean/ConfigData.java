/*
 * Models a client configuration reply as a tree of public fields. The root holds a
 * ClientConfigBean and an int timestamp, and ClientConfigBean nests one class per feature block,
 * some as single objects and some as lists. No method does any work, so callers read the fields
 * directly once the JSON has been mapped onto them. Only the two fields keyed "switch" carry
 * @SerializedName. Under Gson's default naming every other field is matched by its own name, so
 * renaming one changes which key it reads.
 */
package com.oblario.coin.cn.common.http.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigData {

    public ClientConfigBean client_config;
    /**
     * A plain int, so its range ends at 2147483647; its unit is not fixed here.
     */
    public int timestamp;

    /**
     * A block missing from the JSON leaves its field null and a missing number leaves 0, so check
     * nested beans for null before use.
     */
    public static class ClientConfigBean {

        public int new_user_reward_diamond;
        public int coin_to_cash_exchange_rate;
        public LotteryWheelBean lottery_wheel;
        public List<FlowerItemListBean> flower_item_list;
        public CleanBugBean clean_bug;
        public AccelerateAllBean accelerate_all;
        public FreeDiamondBean free_diamond;
        public ClockInBean clock_in;
        public FloatBoxBean float_box;
        public int bug_appear_interval_minutes;
        public int accelerate_cost_diamond;
        public GoldenLeafBean golden_leaf;
        public List<DailyTaskListBean> daily_task_list;
        public List<OrderListBean> order_list;
        public List<String> action_list;

        public static class LotteryWheelBean {

            public int daily_limit;
            /**
             * Holds boxed Integer values; this class does not tie the list's length to
             * daily_limit.
             */
            public List<Integer> need_to_watch_ad_video_times;
            public List<BoxRewardListBean> box_reward_list;
            public List<RewardListBean> reward_list;

            /**
             * Each entry is tied to a wheel_target count; status and reward_type stay raw strings,
             * and their allowed values are not checked here.
             */
            public static class BoxRewardListBean {

                public int wheel_target;
                public String reward_type;
                public double reward_value;
                public String status;
                public String task_name;
            }

            public static class RewardListBean {

                public String reward_type;
                public double reward_value;
                public String task_name;
                public int weight;
            }
        }

        public static class FlowerItemListBean {

            public String flower_name;
            public String name_description;
            public int cool_down_minutes;
            public double generate_bug_ratio;
        }

        public static class CleanBugBean {

            public int min_reward_diamond;
            public int max_reward_diamond;
            public int daily_limit;
        }

        public static class AccelerateAllBean {

            public int cost_diamond;
            public int daily_limit;
        }

        public static class FreeDiamondBean {

            public int reward;
            public int daily_limit;
        }

        public static class ClockInBean {

            /**
             * The JSON key "switch" is a Java keyword and cannot name a field, so the annotation
             * maps it onto switchX; a missing key leaves it false.
             */
            @SerializedName("switch")
            public boolean switchX;
            public String title;
            public String action;
            public String action_display_name;
            public int target;
            public List<TaskListBean> task_list;

            public static class TaskListBean {

                public String display_reward_value;
                public int seq_id;
                public int target;
                public String title;
                public String content;
            }
        }

        public static class FloatBoxBean {

            public String reward_type;
            public String task_name;
            public int min_reward_value;
            public int max_reward_value;
            public int interval_seconds;
            public int daily_count;
        }

        public static class GoldenLeafBean {

            /**
             * Uses the same keyword mapping as ClockInBean; a missing key also reads false.
             */
            @SerializedName("switch")
            public boolean switchX;
            public String title;
            public String display_reward_value;
            public int target;
            public int seq_id;
            public List<TaskListBean> task_list;

            /**
             * Shares its simple name with ClockInBean.TaskListBean but has different fields, with
             * an int reward in place of a display string, so references must name the outer class.
             */
            public static class TaskListBean {

                public String title;
                public String content;
                public int reward;
            }
        }

        public static class DailyTaskListBean {

            public String display_name;
            public String action_name;
            public String reward_type;
            public double reward_value;
            public String task_name;
            public int action_target;
        }

        public static class OrderListBean {

            public String task_name;
            public String display_name;
            public String reward_type;
            public double reward_value;
            public List<RequirementBean> requirement;

            /**
             * Pairs flower_name with flower_number and current_count; comparing the two counts is
             * left to callers.
             */
            public static class RequirementBean {

                public String flower_name;
                public int flower_number;
                public int current_count;
            }
        }
    }
}
