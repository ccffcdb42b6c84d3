/*
 * Keeps the current user's friend list and friend groups in sync through LitePal. Friends are
 * RelationInfo rows keyed by userName and owner, and groups are RelationGroup rows keyed by
 * relationGroupId and a userName column that holds the owner's uid. updateRelation applies one
 * sync payload: it removes friends, upserts friends, removes groups and upserts groups, in that
 * order. The other methods read these rows or change single fields, and reset drops the shared
 * instance.
 */
package com.ixrelor.imkit.db.dao;

import android.content.ContentValues;

import com.ixrelor.imkit.entity.RelationGroup;
import com.ixrelor.imkit.entity.RelationInfo;
import com.ixrelor.imkit.pojo.FriendLoadPOJO;
import com.ixrelor.imkit.util.IMUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

public class RelationDao extends BaseDao {

    private static RelationDao instance = null;

    private RelationDao() {

    }

    public static RelationDao getInstance() {
        if (instance == null) {
            instance = new RelationDao();
        }
        return instance;
    }

    public String getRelationGroupName(long relationGroupId) {

        // Returns the first matching group's name, or null when the group is not stored for the
        // current user.
        List<RelationGroup> list = DataSupport.where("relationGroupId = ? and userName = ?", relationGroupId + "", IMUtil.getInstance().getUid())
                .find(RelationGroup.class);
        if (list.size() > 0) {
            return list.get(0).getRelationGroupName();
        }
        return null;
    }

    /**
     * 更新关系
     *
     * @param relationInfos
     */

    public void updateRelationInfo(List<RelationInfo> relationInfos) {
        // Upsert by userName and current owner. A new friend is saved with its owner set. For an
        // existing one, only tag, remark, nickName and mobile are copied into the first stored
        // row, and any other field keeps its stored value.
        for (RelationInfo relationInfo : relationInfos) {
            List<RelationInfo> infos = DataSupport.where("userName = ? and owner = ?", relationInfo.getUserName(), IMUtil.getInstance().getUid())
                    .find(RelationInfo.class);
            if (infos.size() == 0) {
                relationInfo.setOwner(IMUtil.getInstance().getUid());
                relationInfo.save();
            } else {
                RelationInfo ri = infos.get(0);
                ri.setTag(relationInfo.getTag());
                ri.setRemark(relationInfo.getRemark());
                ri.setNickName(relationInfo.getNickName());
                ri.setMobile(relationInfo.getMobile());
                ri.setOwner(IMUtil.getInstance().getUid());
                ri.save();
            }
        }
    }

    /**
     * 移除关系里面的人
     *
     * @param listUserName
     */

    public void removeRelation(List<String> listUserName) {

        // Deletes rows only under the current owner, so the same userName kept by another account
        // stays.
        for (String userName : listUserName) {
            DataSupport.deleteAll(RelationInfo.class, "userName = ? and owner = ?", userName, IMUtil.getInstance().getUid());
        }
    }

    /**
     * 更新关系分组
     *
     * @param relationGroups
     */

    public void updateRelationGroup(List<RelationGroup> relationGroups) {

        // Upsert keyed by relationGroupId for the current user. An existing group only gets its
        // name replaced.
        for (RelationGroup relationGroup : relationGroups) {

            List<RelationGroup> rgl = DataSupport.where("relationGroupId = ? and userName = ?", relationGroup.getRelationGroupId() + "", IMUtil.getInstance().getUid())
                    .find(RelationGroup.class);
            if (rgl.size() == 0) {
                relationGroup.setUserName(IMUtil.getInstance().getUid());
                relationGroup.save();
            } else {
                RelationGroup group = rgl.get(0);
                group.setRelationGroupName(relationGroup.getRelationGroupName());
                group.setUserName(IMUtil.getInstance().getUid());
                group.save();
            }
        }
    }

    /**
     * 移除关系分组
     *
     * @param list
     */
    public void removeRelationGroup(List<Long> list) {
        // Each id deletes that group for the current user only.
        for (Long id : list) {
            DataSupport.deleteAll(RelationGroup.class, "relationGroupId = ? and userName = ?", id.longValue() + "", IMUtil.getInstance().getUid());
        }
    }

    /**
     * 更新朋友
     *
     * @param friendLoadPOJO
     */

    public void updateRelation(FriendLoadPOJO friendLoadPOJO) {

        // getData() must not be null, though any of its four lists may be. Removals run before
        // upserts, so a user listed both as removed and in relations is deleted first and then
        // saved again, and ends up present.
        List<RelationInfo> relationInfos = friendLoadPOJO.getData().getRelations();
        List<String> listUserName = friendLoadPOJO.getData().getRemoveRelations();
        List<RelationGroup> relationGroups = friendLoadPOJO.getData().getRelationGroups();
        List<Long> group = friendLoadPOJO.getData().getRemoveRelationGroups();
        if (listUserName != null) {
            removeRelation(listUserName);
        }
        if (relationInfos != null) {
            updateRelationInfo(relationInfos);
        }
        if (group != null) {
            removeRelationGroup(group);
        }
        if (relationGroups != null) {
            updateRelationGroup(relationGroups);
        }
    }

    public boolean isFriend(String userName) {
        // True when at least one row for this user exists under the current owner.
        return DataSupport.where("userName = ? and owner = ?", userName, IMUtil.getInstance().getUid()).find(RelationInfo.class).size() > 0;
    }

    public RelationGroup getDefaultRelationGroup() {
        // The default group is the first row with defaultNameFlag 1, or null if there is none.
        List<RelationGroup> list = DataSupport.where("defaultNameFlag = 1 and userName = ?", IMUtil.getInstance().getUid()).find(RelationGroup.class);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public List<RelationGroup> getRelationGroup() {
        return DataSupport.where("userName = ?", IMUtil.getInstance().getUid()).find(RelationGroup.class);
    }

    public void updateRemark(String userName, String remark) {
        // A null name or remark leaves the stored remark as it is. An empty remark is still
        // written.
        if (userName == null || remark == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("remark", remark);

        DataSupport.updateAll(RelationInfo.class, values, "userName = ? and owner = ?", userName, IMUtil.getInstance().getUid());
    }

    public List<RelationInfo> searchRelation(String keyword) {
        // A keyword with a quote, a semicolon or a double dash becomes a single space, so the like
        // pattern then matches nicknames that contain a space.
        keyword = keyword.replaceAll(".*([';]+|(--)+).*", " ");
        List<RelationInfo> list = DataSupport.where("(owner = ?) and (nickName like ?)", IMUtil.getInstance().getUid(), "%" + keyword + "%").find(RelationInfo.class);
        return list;
    }

    /**
     * No start-up work is needed for relations.
     */
    @Override
    public void doOnStart() {

    }

    @Override
    public void reset() {
        instance = null;
    }
}
