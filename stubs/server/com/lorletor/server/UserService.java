// Part of the stand-in for the platform server (see PlatformServer): module userService (accounts, login, passwords).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Accounts that the app registers, logs into and changes, kept in the store's table "users".
 * Answers: etLogin a model.UserInfo, getUserById / getUserByMobile / getUserMobileByIdCard /
 * bindIdCardCreateDocment a model.User, userRegister {"user": model.User}.
 */
public class UserService implements ModuleHandler {
    private final Store store;

    public UserService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getConfirmCode": return getConfirmCode(call);
            case "userRegister": return userRegister(call);
            case "etLogin": return login(call);
            case "getUserById": return user(store.findAccount("userId", call.str("userId")));
            case "getUserByMobile": return user(store.findAccount("mobile", call.str("mobile")));
            case "getUserMobileByIdCard": return user(store.findAccount("idCard", call.str("idCard")));
            case "loginOut": return loginOut(call);
            case "updateUserPwdNoConfirm": return updatePwdNoConfirm(call);
            case "modifyUserPwd": return modifyPwd(call);
            case "bindIdCardCreateDocment": return bindIdCard(call);
            case "userInfoUpdate": return userInfoUpdate(call);
            case "userBindMobile": return bindMobile(call);
            case "getUserAuthenticationInfo": return authenticationInfo(call);
            case "addMsg": return addMsg(call);
            case "getMsgByPage": return Reply.ok(Services.page(msgs(call), call));
            case "getMsgByPageCount": return msgCount(call);
            case "getMsgDetById": return msg(call.str("msgId"));
            case "setMsgRead": return setMsgRead(call.str("msgId"));
            case "deleteMsg": return deleteMsg(call);
            case "getUserTeamImGroupId": return teamImGroupId(call);
            default: return Reply.noMethod(call);
        }
    }

    /** intent "1" = for registering, "2" = for a new password; the code goes out by the SMS stand-in (the log). */
    private Reply getConfirmCode(Call call) {
        String mobile = call.str("mobile");
        if (mobile == null) {
            return Reply.fail("PARAM_ERROR", "手机号码不能为空");
        }
        boolean registered = store.findAccount("mobile", mobile) != null;
        if ("1".equals(call.str("intent")) && registered) {
            return Reply.fail("MOBILE_EXISTS", "该手机号码已注册");
        }
        if ("2".equals(call.str("intent")) && !registered) {
            return Reply.fail("USER_NOT_EXISTS", "该手机号码未注册");
        }
        String code = store.issueConfirmCode(mobile);
        if (code == null) {
            return Reply.fail("MOBILE_VALID_NO_NUMBERS", "今日获取验证码次数已用完");
        }
        System.out.println("[platform] SMS to " + mobile + ": confirmation code " + code);
        return Reply.ok("验证码已发送", null);
    }

    private Reply userRegister(Call call) {
        String mobile = call.str("mobile");
        String idCard = call.str("idCard");
        String password = call.str("password");
        if (mobile == null || password == null) {
            return Reply.fail("PARAM_ERROR", "手机号码和密码不能为空");
        }
        if (store.findAccount("mobile", mobile) != null) {
            return Reply.fail("MOBILE_EXISTS", "该手机号码已注册");
        }
        if (idCard != null && store.findAccount("idCard", idCard) != null) {
            return Reply.fail("IDCARD_EXISTS", "该身份证号码已注册");
        }
        if (!store.useConfirmCode(mobile, call.str("confirm"))) {
            return Reply.fail("CONFIRM_ERROR", "验证码错误");
        }
        ObjectNode account = Store.JSON.createObjectNode();
        ObjectNode user = account.putObject("user");
        user.put("userId", store.nextId("users"));
        user.put("logonAcct", mobile);
        user.put("mobile", mobile);
        user.put("idCard", idCard);
        user.put("userName", "");
        user.put("createTime", Store.now());
        user.put("loginCount", "0");
        user.put("isOnline", "0");
        account.put("password", password);
        // 新注册用户没有购买服务, 没有服务权限
        ObjectNode permission = account.putObject("userPermission");
        for (String p : new String[]{"TWZX", "JKDA", "JKBG", "JKJH", "YZ"}) {
            permission.put(p, "");
        }
        account.put("hasService", "N");
        account.put("hasDispatchService", "N");
        store.table("users").add(account);
        ObjectNode result = Store.JSON.createObjectNode();
        result.set("user", user.deepCopy());
        return Reply.ok("注册成功", result);
    }

    /** logonAcct is the mobile or the ID card number. */
    private Reply login(Call call) {
        String acct = call.str("logonAcct");
        ObjectNode account = store.findAccount("mobile", acct);
        if (account == null) {
            account = store.findAccount("idCard", acct);
        }
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "账号不存在");
        }
        if (!account.path("password").asText().equals(call.str("password"))) {
            return Reply.fail("PASSWORD_ERROR", "密码错误");
        }
        ObjectNode user = (ObjectNode) account.get("user");
        user.put("loginCount", String.valueOf(user.path("loginCount").asInt() + 1));
        user.put("isOnline", "1");
        user.put("opTime", Store.now());
        new Services(store).permission(account);
        ObjectNode userInfo = account.deepCopy();
        userInfo.remove("password");
        return Reply.ok("登录成功", userInfo);
    }

    private Reply user(ObjectNode account) {
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        return Reply.ok(account.get("user").deepCopy());
    }

    private Reply loginOut(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        ((ObjectNode) account.get("user")).put("isOnline", "0");
        return Reply.ok("已退出登录", null);
    }

    private Reply updatePwdNoConfirm(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        if (!account.path("password").asText().equals(call.str("oldPassword"))) {
            return Reply.fail("PASSWORD_ERROR", "原密码错误");
        }
        return setPassword(account, call.str("newPassword"));
    }

    /** The new password needs the code last sent to the user's mobile. */
    private Reply modifyPwd(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        if (!store.useConfirmCode(account.at("/user/mobile").asText(), call.str("confirm"))) {
            return Reply.fail("CONFIRM_ERROR", "验证码错误");
        }
        return setPassword(account, call.str("password"));
    }

    private Reply setPassword(ObjectNode account, String password) {
        if (password == null) {
            return Reply.fail("PARAM_ERROR", "新密码不能为空");
        }
        account.put("password", password);
        return Reply.ok("密码修改成功", null);
    }

    /** Binds the ID card to the user and opens the user's health document (table "healthDocuments"). */
    private Reply bindIdCard(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        String idCard = call.str("idCard");
        if (idCard == null) {
            return Reply.fail("PARAM_ERROR", "身份证号码不能为空");
        }
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        ObjectNode holder = store.findAccount("idCard", idCard);
        if (holder != null && holder != account) {
            return Reply.fail("IDCARD_EXISTS", "该身份证号码已被绑定");
        }
        ObjectNode user = (ObjectNode) account.get("user");
        user.put("idCard", idCard);
        if (store.find("healthDocuments", "userId", user.get("userId").asText()) == null) {
            ObjectNode doc = Store.JSON.createObjectNode();
            doc.put("documentId", store.nextId("healthDocuments"));
            doc.put("userId", user.get("userId").asInt());
            doc.put("idCard", idCard);
            doc.put("createTime", Store.now());
            store.table("healthDocuments").add(doc);
        }
        return Reply.ok("绑定成功", user.deepCopy());
    }

    /**
     * The chat group of the user's service team. The IM stand-in (com.lorletor.im.ImServer) names a
     * team's group the same way from the team id, so neither stand-in asks the other.
     */
    private Reply teamImGroupId(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        String teamId = call.str("teamId");
        if (teamId == null || !teamId.equals(account.path("teamId").asText())) {
            return Reply.fail("NOT_TEAM_MEMBER", "您不是该团队的服务对象");
        }
        return Reply.ok(Store.JSON.getNodeFactory().textNode("team" + teamId + "@SuperGroup"));
    }

    /** The fields sent (height and weight as userHeight/userWeight) are stored on the user. */
    private Reply userInfoUpdate(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        ObjectNode user = (ObjectNode) account.get("user");
        for (java.util.Iterator<String> keys = call.params.fieldNames(); keys.hasNext(); ) {
            String key = keys.next();
            String field = "height".equals(key) ? "userHeight" : "weight".equals(key) ? "userWeight"
                    : "address".equals(key) ? "homeAddr" : key;
            if ("idCard".equals(key) && store.findAccount("idCard", call.str(key)) != null
                    && store.findAccount("idCard", call.str(key)) != account) {
                return Reply.fail("IDCARD_EXISTS", "该身份证号码已被绑定");
            }
            if (!"userId".equals(key) && !"mobile".equals(key)) {
                user.put(field, call.str(key));
            }
        }
        user.put("opTime", Store.now());
        return Reply.ok("修改成功", user.deepCopy());
    }

    /** A new mobile needs the code sent to it and must not be another account's. */
    private Reply bindMobile(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        String mobile = call.str("mobile");
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        if (mobile == null) {
            return Reply.fail("PARAM_ERROR", "手机号码不能为空");
        }
        ObjectNode holder = store.findAccount("mobile", mobile);
        if (holder != null && holder != account) {
            return Reply.fail("MOBILE_EXISTS", "该手机号码已注册");
        }
        if (!store.useConfirmCode(mobile, call.str("confirm"))) {
            return Reply.fail("CONFIRM_ERROR", "验证码错误");
        }
        ObjectNode user = (ObjectNode) account.get("user");
        if (user.path("logonAcct").asText().equals(user.path("mobile").asText())) {
            user.put("logonAcct", mobile);
        }
        user.put("mobile", mobile);
        return Reply.ok("修改成功", user.deepCopy());
    }

    /** Whether the user's real name is known from the ID card bound. */
    private Reply authenticationInfo(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        JsonNode user = account.get("user");
        ObjectNode result = Store.JSON.createObjectNode();
        boolean known = !user.path("idCard").asText().isEmpty();
        result.put("isAuthentication", known ? "Y" : "N");
        result.put("authenticationType", known ? "1" : "");
        result.put("userName", user.path("userName").asText());
        result.put("idCard", user.path("idCard").asText());
        return Reply.ok(result);
    }

    /** A message of the user ("YJFK": the user's advice to the platform), kept in the table "msgs". */
    private Reply addMsg(Call call) {
        String text = call.str("msg");
        if (store.findAccount("userId", call.str("userId")) == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        if (text == null || text.trim().isEmpty()) {
            return Reply.fail("PARAM_ERROR", "内容不能为空");
        }
        ObjectNode msg = Store.JSON.createObjectNode();
        msg.put("msgId", String.valueOf(store.nextId("msgs")));
        msg.put("userId", call.str("userId"));
        msg.put("msgTypeCode", call.str("msgType"));
        msg.put("msgTitle", text.trim().length() > 20 ? text.trim().substring(0, 20) : text.trim());
        msg.put("msgContent", text.trim());
        msg.put("status", "0");
        msg.put("createTime", Store.now());
        store.table("msgs").add(msg);
        return Reply.ok("提交成功", msg.deepCopy());
    }

    /** The user's messages of the types sent (empty codes filter nothing), newest first. */
    private java.util.List<ObjectNode> msgs(Call call) {
        java.util.Set<String> types = new java.util.HashSet<>();
        for (JsonNode t : call.params.path("msgTypeCode")) {
            if (!t.asText().isEmpty()) {
                types.add(t.asText());
            }
        }
        java.util.List<ObjectNode> rows = new java.util.ArrayList<>();
        for (ObjectNode msg : store.table("msgs")) {
            if (msg.path("userId").asText().equals(call.str("userId"))
                    && (types.isEmpty() || types.contains(msg.path("msgTypeCode").asText()))) {
                rows.add(0, msg);
            }
        }
        return rows;
    }

    /** {"count": all, "wdcount": unread}. */
    private Reply msgCount(Call call) {
        int unread = 0;
        java.util.List<ObjectNode> rows = msgs(call);
        for (ObjectNode msg : rows) {
            unread += "0".equals(msg.path("status").asText()) ? 1 : 0;
        }
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("count", String.valueOf(rows.size()));
        result.put("wdcount", String.valueOf(unread));
        return Reply.ok(result);
    }

    private Reply msg(String msgId) {
        ObjectNode msg = store.find("msgs", "msgId", msgId);
        if (msg == null) {
            return Reply.fail("MSG_NOT_EXISTS", "消息不存在");
        }
        msg.put("status", "1");
        return Reply.ok(msg.deepCopy());
    }

    private Reply setMsgRead(String msgId) {
        Reply reply = msg(msgId);
        return reply.result == null ? reply : Reply.ok(null);
    }

    /** One message (msgId), or all of a user's (userId). */
    private Reply deleteMsg(Call call) {
        boolean removed = store.table("msgs").removeIf(msg -> call.str("msgId") != null
                ? msg.path("msgId").asText().equals(call.str("msgId"))
                : msg.path("userId").asText().equals(call.str("userId")));
        return removed ? Reply.ok("删除成功", null) : Reply.fail("MSG_NOT_EXISTS", "消息不存在");
    }
}
