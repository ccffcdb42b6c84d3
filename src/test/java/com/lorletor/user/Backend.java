package com.lorletor.user;

import com.lorletor.im.ImServer;
import com.lorletor.server.PlatformServer;

import java.net.URI;

/**
 * 测试用：整个测试进程共用一个平台服务替身，监听 lorletor.server 所指的端口(pom 为测试预留)；
 * 旁边的 IM 服务替身监听系统给的空闲端口，地址写入 lorletor.im (REST) 和 lorletor.im.ws (websocket)，
 * 应用登录时从这两个设置保存 IM 的地址
 */
public final class Backend {

    private static PlatformServer server;
    private static ImServer im;

    private Backend() {
    }

    public static synchronized PlatformServer get() {
        if (server == null) {
            try {
                URI uri = URI.create(System.getProperty("lorletor.server"));
                server = new PlatformServer(uri.getHost(), uri.getPort()).start();
                im = new ImServer(uri.getHost()).start();
                System.setProperty("lorletor.im", im.httpUrl());
                System.setProperty("lorletor.im.ws", im.wsUrl());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The IM server's stand-in, started with the platform one. */
    public static ImServer im() {
        get();
        return im;
    }
}
