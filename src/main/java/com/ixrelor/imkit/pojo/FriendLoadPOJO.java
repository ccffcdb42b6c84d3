package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.RelationGroup;
import com.ixrelor.imkit.entity.RelationInfo;

import java.util.List;

/**
 * /api/loadRelationGroupInfo 的应答: 自 msgId 以来变化的好友和分组
 */
public class FriendLoadPOJO extends BasePOJO {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<RelationInfo> relations;
        private List<String> removeRelations;
        private List<RelationGroup> relationGroups;
        private List<Long> removeRelationGroups;

        public List<RelationInfo> getRelations() {
            return relations;
        }

        public List<String> getRemoveRelations() {
            return removeRelations;
        }

        public List<RelationGroup> getRelationGroups() {
            return relationGroups;
        }

        public List<Long> getRemoveRelationGroups() {
            return removeRelationGroups;
        }
    }
}
