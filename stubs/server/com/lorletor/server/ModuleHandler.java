// Part of the stand-in for the platform server (see PlatformServer): the contract of one module's handler.
package com.lorletor.server;

/**
 * Answers the methods of one backend module ("userService", "systemService", ...).
 * PlatformServer keeps one handler per module name.
 */
public interface ModuleHandler {

    /** Does the work of call.method and says what to answer; an unknown method answers Reply.noMethod(call). */
    Reply handle(Call call);
}
