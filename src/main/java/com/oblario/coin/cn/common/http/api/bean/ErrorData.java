/*
 * Error reply shape: error holds an error_type string and a message object with two message
 * strings.
 */
package com.oblario.coin.cn.common.http.api.bean;

public class ErrorData {

    public ErrorBean error;

    public static class ErrorBean {

        public String error_type;
        public MessageBean message;

        public static class MessageBean {

            public String error_message;
            public String original_message;
        }
    }
}
