// Part of the stand-in for the platform server (see PlatformServer): module staffService (doctors of data/orgs.json).
package com.lorletor.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

/** getStaffInfo: one doctor (jujk model.Doctor) with the names of its hospital and department. */
public class StaffService implements ModuleHandler {
    private final Orgs orgs;

    public StaffService(Store store) {
        orgs = new Orgs(store);
    }

    @Override
    public Reply handle(Call call) {
        if (!"getStaffInfo".equals(call.method)) {
            return Reply.noMethod(call);
        }
        ObjectNode staff = orgs.staff(call.str("staffId"));
        return staff == null ? Reply.fail("STAFF_NOT_EXISTS", "医生不存在") : Reply.ok(staff);
    }
}
