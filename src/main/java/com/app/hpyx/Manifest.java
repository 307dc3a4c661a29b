/*
 * Exposes one string constant, nested as Manifest.permission, for the JPush message permission.
 */
package com.app.hpyx;

/**
 * 自定义权限订阅推送消息
 */

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.app.hpyx.permission.JPUSH_MESSAGE";
    }
}
