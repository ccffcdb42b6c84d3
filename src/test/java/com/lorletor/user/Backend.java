package com.lorletor.user;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.im.ImServer;
import com.lorletor.server.PlatformServer;
import com.lorletor.server.Store;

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

    /**
     * Synchronized so concurrent first callers start only one pair of servers. Any start failure,
     * including a missing lorletor.server setting, is rethrown as IllegalStateException.
     */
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

    /** 平台的工作人员为用户开通一项服务 (团队 teamId 的, 可为 null; 含 kinds 的项各一次, 如 "ZX" 图文咨询)，权限由所持服务算出 */
    public static void holdService(String userId, String teamId, String... kinds) {
        Store store = get().store();
        // Locks the store so the account change and the new service row appear together to other
        // code that locks the same store.
        synchronized (store) {
            ObjectNode account = store.findAccount("userId", userId);
            account.put("hasService", "Y");
            if (teamId != null) {
                account.put("teamId", teamId);
            }
            // The row starts without dets; withArray creates that list for the first kind, so with
            // no kinds the service has no items.
            ObjectNode service = Store.JSON.createObjectNode().put("userId", userId).put("classify", "2")
                    .put("provideTeamId", teamId).put("status", "2").put("endTime", "2099-12-31 23:59:59");
            for (String kind : kinds) {
                service.withArray("dets").addObject().put("serviceProductType", kind).put("remainNum", "1");
            }
            store.table("userServices").add(service);
        }
    }

    /** The IM server's stand-in, started with the platform one. */
    public static ImServer im() {
        get();
        return im;
    }
}
