/*
 * Keeps (maxScore, minScore) ranges for the current uid as UnfinishedSession rows. add() saves one
 * row, delete() removes rows with exactly that pair, and getList() returns every range stored for
 * the uid.
 */
package com.ixrelor.imkit.db.dao;

import com.ixrelor.imkit.entity.UnfinishedSession;
import com.ixrelor.imkit.util.IMUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 记录开始拉取但还没拉完的未读会话区间, 下次连接时补拉
 */
public class UnfinishedSessionDao extends BaseDao {

    private static UnfinishedSessionDao instance = null;

    private UnfinishedSessionDao() {

    }

    public static UnfinishedSessionDao getInstance() {
        if (instance == null) {
            instance = new UnfinishedSessionDao();
        }
        return instance;
    }

    public void add(long maxScore, long minScore) {
        UnfinishedSession session = new UnfinishedSession();
        session.setUserName(IMUtil.getInstance().getUid());
        session.setMaxScore(maxScore);
        session.setMinScore(minScore);
        // Each call inserts a new row, so adding the same pair twice leaves two rows; one delete()
        // call with that pair removes both.
        session.save();
    }

    public void delete(long maxScore, long minScore) {
        DataSupport.deleteAll(UnfinishedSession.class, "maxScore = ? and minScore = ? and userName = ?",
                maxScore + "", minScore + "", IMUtil.getInstance().getUid());
    }

    public List<UnfinishedSession> getList() {
        return DataSupport.where("userName = ?", IMUtil.getInstance().getUid()).find(UnfinishedSession.class);
    }

    @Override
    public void doOnStart() {

    }

    @Override
    public void reset() {
        instance = null;
    }
}
