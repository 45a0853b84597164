/*
 * Wraps an invite reply in an envelope of data, an int code and a message. DataBean holds the
 * payload: an invite code, a total reward type and value, and a task list. No field carries a name
 * annotation, so a mapper that binds by field name reads keys identical to the field names,
 * underscores included. The getter and setter names keep the same underscores.
 */
package com.oblario.coin.cn.common.http.api.bean;

import java.util.List;

public class InviteBean {

    private DataBean data;
    /**
     * The envelope's numeric status; what each value means is not set by this class.
     */
    private int code;
    private String message;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DataBean {

        private String invite_code;
        /**
         * An int, unlike the String reward_type in other beans of this package, so values cannot
         * pass between them without conversion.
         */
        private int total_reward_type;
        private double total_reward_value;
        /**
         * Null if the key is absent; the getter hands back this same list reference.
         */
        private List<TasksBean> tasks;

        public String getInvite_code() {
            return invite_code;
        }

        public int getTotal_reward_type() {
            return total_reward_type;
        }

        public double getTotal_reward_value() {
            return total_reward_value;
        }

        public List<TasksBean> getTasks() {
            return tasks;
        }

        public void setInvite_code(String invite_code) {
            this.invite_code = invite_code;
        }

        public void setTotal_reward_type(int total_reward_type) {
            this.total_reward_type = total_reward_type;
        }

        public void setTotal_reward_value(double total_reward_value) {
            this.total_reward_value = total_reward_value;
        }

        public void setTasks(List<TasksBean> tasks) {
            this.tasks = tasks;
        }

        /**
         * One task, with int task_id and reward_type and a double reward_value; a missing number
         * reads as 0.
         */
        public static class TasksBean {

            private int task_id;
            private String task_name;
            private int reward_type;
            private double reward_value;

            public int getTask_id() {
                return task_id;
            }

            public String getTask_name() {
                return task_name;
            }

            public int getReward_type() {
                return reward_type;
            }

            public double getReward_value() {
                return reward_value;
            }

            public void setTask_id(int task_id) {
                this.task_id = task_id;
            }

            public void setTask_name(String task_name) {
                this.task_name = task_name;
            }

            public void setReward_type(int reward_type) {
                this.reward_type = reward_type;
            }

            public void setReward_value(double reward_value) {
                this.reward_value = reward_value;
            }
        }
    }
}
