/*
 * Keeps friend and group-chat records in the LitePal database as GroupInfo rows, and group members
 * as Member rows, behind one lazily created shared instance. Lookups by userName try the GroupInfo
 * table first and fall back to a Member row, copying its fields into a new, unsaved GroupInfo. put
 * replaces a stored record while carrying over its relation JSON, then syncs the member table.
 * updateRelation applies incoming relation changes onto the same rows. Nicknames are cached in
 * memory as records are stored or read, so getNickName reaches the database only on a cache miss.
 */
package com.ixrelor.imkit.db.dao;

import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.GroupInfo.Member;
import com.ixrelor.imkit.entity.RelationInfo;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.pojo.FriendLoadPOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 
 * <pre>
 * 数据访问对象
 * 主要用于好友和群聊会话数据存放处
 * <pre>
 *
 */
public class GroupInfoDao extends BaseDao{

	/**
	 * Cleared by reset, so the next getInstance call builds a fresh object with an empty nickname
	 * cache.
	 */
	private static GroupInfoDao instance = null;
	/**
	 * Maps userName to nickname. put fills it for every record with a userName, including the
	 * current user; getNickName adds only non-null names.
	 */
	private HashMap<String, String> nickNameMap = new HashMap<String, String>();
	
	private GroupInfoDao(){
		
	}
	
	public static GroupInfoDao getInstance(){
		if(null == instance) instance = new GroupInfoDao();
			return instance;
	}
	
	/**
	 * 
	 * 获取群聊会话或好友信息
	 * 
	 * @param userName
	 * @return
	 */
	public GroupInfo getGroupInfo(String userName){
		if(null != userName){
			// A table row wins over a member row; the member-based fallback below is never saved
			// by this method.
			GroupInfo groupInfo = DataSupport.where("userName = ?", userName).findFirst(GroupInfo.class);
			if(null != groupInfo){
				return groupInfo;
			}
			
			// 此条来源于群对象中成员属性
			Member member = getMember(userName);
			if(null != member){
				GroupInfo info = new GroupInfo();
				info.setNickName(member.getNickName());
				info.setUserName(member.getUserName());
				info.setTag(member.getTag());
				info.setType(member.getType());
				info.setAvatar(member.getAvatar());
				info.setExtension(member.getExtension());
				return info;
			}
		}
		return null;
	}
	
	/**
	 * 
	 * 获取群成员
	 * 
	 * @param userName
	 * @return Member
	 */
	public Member getMember(String userName){
		if(null != userName){
			return DataSupport.where("userName = ?", userName).findFirst(Member.class);
		}
		return null;
	}
	
	/**
	 * 
	 * 查询用户是否存在
	 * 
	 * @param userName
	 * @return
	 */
	public boolean exist(String userName){
		return null != DataSupport.where("userName = ?", userName).findFirst(GroupInfo.class);
	}
	
	/**
	 * 
	 * 存储群聊会话或好友信息
	 * 
	 * @param groupInfo
	 */
	public void put(GroupInfo groupInfo){
		if(null != groupInfo && null != groupInfo.getUserName()){
			String userName = groupInfo.getUserName();
			nickNameMap.put(userName, groupInfo.getNickName());
			// 过滤掉自己
			if(IMUtil.getInstance().getUid().equals(userName)){
				return;
			}
			GroupInfo fromDb = getGroupInfo(userName);
			// Copying the relation JSON first means relation data set by updateRelation survives
			// the replacement even when the incoming object carries none; the old row is then
			// deleted and the new one inserted.
			if(null != fromDb){
				groupInfo.setRelationInfoJson(fromDb.getRelationInfoJson());
				fromDb.delete();
			}
			groupInfo.save();
			
			/**
			 * <pre>
			 * 更新 群成员列表的信息
			 * 如果群成员列表没有这个用户就插入到成员列表
			 * <pre>
			 */
			if(!SessionDao.isGroupMsg(userName)){
				// 即是非群聊
				Member member = getMember(userName);
				// Only an existing member row is refreshed from the friend record; no member row
				// is created for a non-group user.
				if(null != member){
					member.setExtension(groupInfo.getExtension());
					member.setNickName(groupInfo.getNickName());
					member.setAvatar(groupInfo.getAvatar());
					member.setType(groupInfo.getType());
					member.setTag(groupInfo.getTag());
					member.save();
				}
			}else {
				List<Member> members = groupInfo.getMemberList();
				// Members already stored under the same userName are left unchanged; only unseen
				// ones are inserted.
				for(Member m : members){
					Member mem = getMember(m.getUserName());
					if(null == mem){
						m.save();
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * 存储会话持续过程中来自外部的RelationInfo
	 * 
	 * @param loadPOJO
	 */
	public void updateRelation(FriendLoadPOJO loadPOJO){
		if(null != loadPOJO.getData()){
			List<RelationInfo> relationInfoList = loadPOJO.getData().getRelations();
			List<String> removeRelationList = loadPOJO.getData().getRemoveRelations();
			if(null != removeRelationList){
				// Removals run before additions, so a userName found in both lists ends with the
				// new relation JSON.
				for(String userName : removeRelationList){
					GroupInfo groupInfo = getGroupInfo(userName);
					if(null != groupInfo){
						groupInfo.setRelationInfoJson(null);
						groupInfo.save();
					}
				}
			}
			if(null != relationInfoList){
				for(RelationInfo relationInfo : relationInfoList){
					String userName = relationInfo.getUserName();
					GroupInfo groupInfo = getGroupInfo(userName);
					// A name known only as a group member comes back as an unsaved GroupInfo. The
					// save below then inserts it as a new row, just as it does for a name not
					// found at all.
					if(null == groupInfo){
						groupInfo = new GroupInfo();
						groupInfo.setUserName(userName);
						groupInfo.setNickName(relationInfo.getNickName());
						groupInfo.setAvatar(relationInfo.getAvatar());
						groupInfo.setModified(relationInfo.getModified());
						groupInfo.setExtension(relationInfo.getExtension());
					}
					groupInfo.setRelationInfoJson(TTJSONUtil.convertObjToJson(relationInfo));
					groupInfo.save();
				}
			}
		}
	}
	
	/**
	 * 
	 * 根据userName获取extension并转换
	 * 
	 * @param userName
	 * @param clazz
	 * @return 
	 */
	public <T> T getExtensionEntity(String userName,Class<T> clazz){
		GroupInfo groupInfo = getGroupInfo(userName);
		T t = null;
		if(null != groupInfo){
			t = groupInfo.getExtensionEntity(clazz);
		}else {
			SessionItem item = SessionDao.getInstance().exist(userName);
			if(null != item && null != item.getExtension()){
				t = TTJSONUtil.convertJsonToCommonObj(item.getExtension(), clazz);
			}
		}
		return t;
	}
	
	/**
	 * 
	 * 根据用户ID，获取昵称
	 * 
	 * @param userName
	 * @return
	 */
	public String getNickName(String userName){
		String nickName = nickNameMap.get(userName);
		// Lookup order is cache, then GroupInfo, then Member. A null nickname is not cached, so it
		// is looked up again on the next call.
		if(null == nickName){
			GroupInfo groupInfo = getGroupInfo(userName);
			if(null != groupInfo){
				nickName = groupInfo.getNickName();
				if(null != nickName){
					nickNameMap.put(userName, nickName);
				}
			}
		}
		if(null == nickName){
			Member member = getMember(userName);
			if(null != member){
				nickName = member.getNickName();
				if(null != nickName) nickNameMap.put(userName, nickName);
			}
		}
		return nickName;
	}

	@Override
	public void doOnStart() {
		
	}

	@Override
	public void reset() {
		instance = null;
	}
}
