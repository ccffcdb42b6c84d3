package com.lorletor.user;

import com.lorletor.server.PlatformServer;

import java.net.URI;

/**
 * 测试用：整个测试进程共用一个平台服务替身，监听 lorletor.server 所指的端口(pom 为测试预留)
 */
public final class Backend {

    private static PlatformServer server;

    private Backend() {
    }

    public static synchronized PlatformServer get() {
        if (server == null) {
            try {
                URI uri = URI.create(System.getProperty("lorletor.server"));
                server = new PlatformServer(uri.getHost(), uri.getPort()).start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }
}
