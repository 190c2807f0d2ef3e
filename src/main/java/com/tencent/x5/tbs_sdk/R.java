package com.tencent.x5.tbs_sdk;

final public class R {

    private R() {}

    final public static class string {

        private string() {}

        final public static int app_name = 0x7f0e0027;
    }
}
