package com.baidu.a.a;

/**
 * Stand-in for the Baidu native ad SDK's request (see f, the SDK's own short names): how many ads
 * it asks for; built by i.a_2 (c(count), a() builds).
 */
public class i {
    final int count;

    i(int count) {
        this.count = count;
    }

    public static class a_2 {
        private int count = 1;

        public a_2 c(int count) {
            this.count = count;
            return this;
        }

        public i a() {
            return new i(count);
        }
    }
}
