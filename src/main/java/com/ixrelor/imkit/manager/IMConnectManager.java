package com.ixrelor.imkit.manager;

import android.os.Handler;
import android.os.Message;

import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.broadcast.NetworkChangeReceiver;
import com.ixrelor.imkit.callback.MessageCallBack;
import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.db.dao.KeyValueDao;
import com.ixrelor.imkit.db.dao.UnfinishedSessionDao;
import com.ixrelor.imkit.entity.MessageInfoEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.Session;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.pojo.FriendLoadPOJO;
import com.ixrelor.imkit.pojo.UnReadSessionPOJO;
import com.ixrelor.imkit.updown.UploadFileTask;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 消息处理中心 1.重连 拉取消息等操作都是在这里进行 2.接收消息 并存入DB中 3.分发消息 根据消息类型进行分类
 * 4.消息超时机制
 */
public class IMConnectManager extends BaseManager implements
		OnResponseListener {

	@Override
	public void onResponse(Object response, String taskName, boolean resultFrom) {
		if (response == null || taskName == null)
			return;
		final BasePOJO basePOJO = TTJSONUtil.convertJsonToCommonObj(
				response.toString(), BasePOJO.class);
		// Code 4000 and the END status stop the flow. Only isConnecting is cleared, and no socket
		// connect follows.
		if (connectStatus != ConnectStatus.END && basePOJO.getCode() != 4000) {
			if (!basePOJO.isResultSuccess()) {
				isConnecting = false;
				TLog.d("http unreadsession_list getFailed,but socket connect").save();
				socketConnect();
				// 拉取失败则走原来流程
				return;
			}
			if (taskName.equals("task_url_unreadsession")) {
				final UnReadSessionPOJO unReadSessionPOJO = TTJSONUtil
						.convertJsonToCommonObj(response.toString(),
								UnReadSessionPOJO.class);
				TLog.d("http unreadsession_list getSuccess").save();
				// With RxJava, the database update runs on the io thread, and dealUnreadSession
				// runs on the main thread only after it finishes.
				if (IMUtil.getInstance().isRxJavaEnable()){
					Observable.just(unReadSessionPOJO).map(new Func1<UnReadSessionPOJO,Void>() {
						@Override
						public Void call(UnReadSessionPOJO unReadSessionPOJO) {
							TLog.i("use io thread update unreadsession");
							IMMessageSaveManager.getInstance().updateSessinList(unReadSessionPOJO,unreadSessionTime);
							return null;
						}
					}).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Void>() {
								@Override
						public void call(Void aVoid) {
                            dealUnreadSession(unReadSessionPOJO);
						}
					});
				}else {
					IMMessageSaveManager.getInstance().updateSessinList(
							unReadSessionPOJO, unreadSessionTime);
					dealUnreadSession(unReadSessionPOJO);
				}
			} else if (taskName.equals("task_load_friend_list")) {
				final FriendLoadPOJO loadPOJO = TTJSONUtil
						.convertJsonToCommonObj(response.toString(),
								FriendLoadPOJO.class);
				TLog.d("http friend_list getSuccess").save();
				// 更新数据库
				IMMessageSaveManager.getInstance().updateRelationInfo(
						loadPOJO);
				// 建立socket连接
				socketConnect();
			}
		}else{
			isConnecting = false;
		}
	}

	/**
	 * Removes the unfinished-session range that connect() recorded. The socket is only opened
	 * later, from the friend-list response, so a non-positive msgId leaves it unconnected here.
	 */
	private void dealUnreadSession(UnReadSessionPOJO unReadSessionPOJO){
		IMMessageSaveManager.getInstance().initData();
		UnfinishedSessionDao.getInstance().delete(0,firstSessionScore);
		if (unReadSessionPOJO.getMsgId()>0) {
			IMUtil.getInstance().saveMaxMsgId(  unReadSessionPOJO.getMsgId());
			// Stores the current millis minus msgId.
			KeyValueDao.getInstance().put("key_time_gap",System.currentTimeMillis()-unReadSessionPOJO.getMsgId());
			Long modifyTime = KeyValueDao.getInstance().findLong("key_friend_modify");
			FriendApi.getInstance().LoadFriendList(this,
					modifyTime);
			int count = unReadSessionPOJO.getSessions().size();
//            如果恰好单页为100，则继续拉取剩余会话
            if (count>=100){
                IMMessageSaveManager.getInstance().getLeftSession(unReadSessionPOJO.getSessions().get(count-1).getScore(),0);
            }else{
                IMMessageSaveManager.getInstance().getUnfinishedSession();
            }
		}
	}


	private static volatile IMConnectManager instance;

	/**
	 * Double-checked locking; volatile makes a fully built instance visible to other threads.
	 */
	public static IMConnectManager getInstance() {
		if (instance == null) {
			synchronized (IMConnectManager.class) {
				if (instance == null)
					instance = new IMConnectManager();
			}
		}

		return instance;
	}

	private ConnectStatus connectStatus;
	private IMSocketManager socketManager;
	private IMKeepLiveManager keepLiveManager;
	// 发送失败消息的队列
	private List<MessageItem> sendFailedMsg = new ArrayList<MessageItem>();

	public boolean isConnecting = false;

	// /////////////////////////定时器///////////////////////////////
	private final int TIME_BEET = 55 * 1000;
	/**
	 * Negative ids cannot clash with send-timeout ids, which are clientMsgId % 60000 and so
	 * 0..59999 for positive clientMsgIds.
	 */
	private final int TYPE_RECONNECT = -1;
	private final int TYPE_BEET = -2;

	/**
	 * Lazily restored from the persisted code, which defaults to 0 when nothing is stored.
	 */
	public ConnectStatus getConnectStatus() {
		if (connectStatus != null) {
			return connectStatus;
		} else {
			int connectCode = IMUtil.getInstance().getIntVaule(
					"key_connect_status", 0);
			this.connectStatus = ConnectStatus.getConnectStatus(connectCode);
		}
		return this.connectStatus;

	}

	public void setConnectStatus(ConnectStatus status) {

		connectStatus = status;

		// A null status deletes the persisted key rather than storing a code.
		if (status == null) {
			IMUtil.getInstance().removeValue(
					"key_connect_status");
		} else {
			IMUtil.getInstance().saveValue(
					"key_connect_status",
					ConnectStatus.getConnectCode(status));
		}
	}

	public void setIsConning(boolean isConnect) {
		isConnecting = isConnect;

	}
	
	public boolean isConnecting(){
		return isConnecting;
	}

	/**
	 * 发起网络重连
	 */
	public void connect() {
		TLog.d("IM connect start").save();
		TLog.d("UID = "+IMUtil.getInstance().getUid()).save();
		// Blocks re-entry. The flag is cleared on LoginIn, on a failed or stopped HTTP reply, by
		// the reconnect timer, and by reset.
		if (isConnecting) {
			TLog.d("isConnecting ,return").save();
			return;
		}
		isConnecting = true;
		socketManager.endConnect();
//		优先获取离线消息（未读消息）
		Long unreadSince = 	Math.max(IMUtil.getInstance().getMaxMsgId(),0);
		unreadSessionTime = unreadSince;
		firstSessionScore = unreadSessionTime;
		// The range is marked unfinished before the request; dealUnreadSession deletes it on
		// success.
		UnfinishedSessionDao.getInstance().add(0,firstSessionScore);
		IMNewApi.getInstance().getUnReadSession(this, 0,firstSessionScore);
	}

	/**
	 * socket重连
	 */
	public void socketConnect() {
		setConnectStatus(ConnectStatus.CONNECTING);
		//先强制关闭旧连接
		socketManager.endConnect();
		socketManager.connect();
	}


	public void doOnStart() {
		TLog.d("IMConnectManager doOnStart").save();
		socketManager.doOnStart();
		keepLiveManager.doOnStart();
		setConnectStatus(ConnectStatus.STARTED);
		connect();
	}

	public void reset() {
		// Timers are cancelled first so no heartbeat or reconnect fires into sockets being reset.
		stopBeet();
		getResponse();
		isConnecting = false;
		// 待重发的消息不带到下一次登录(可能是另一个账号), 它们留在库中, 下次启动时标为发送失败
		sendFailedMsg.clear();
		socketManager.reset();
		keepLiveManager.reset();
		setConnectStatus(null);
	}

	public void logout() {
		TLog.d("you have been logout").save();
		reset();
		// Must follow reset(), which sets the status to null.
		setConnectStatus(ConnectStatus.END);
		MessageCallBack.getInstance().notifyStatusChanged("LoginOut");;
	}

	private IMConnectManager() {
		socketManager = IMSocketManager.getInstance();
		keepLiveManager = IMKeepLiveManager.getInstance();
	}

	@Override
	public boolean isDisable() {
		return false;
	}

	public void onConnect() {
		TLog.i("======onConnect=======").save();
		sendLogin();
	}
	public long unreadSessionTime;
	public long firstSessionScore;

	/**
	 * 接收消息的处理
	 * 
	 * @param json
	 */
	public void onMessage(String json) {
        TLog.json(json);
		IMUtil util = IMUtil.getInstance();
		MessageItem item = MessageItem.createMessageItem(json);
		String tagType = item.getType();

		// LoginIn and LoginOut do not advance the saved max msgId; every other type does.
		if (tagType.equals("LoginIn")) {
			TLog.i("======LOGIN_SUCCESS=======").save();
			isConnecting = false;
            startBeet();
			setConnectStatus(ConnectStatus.CONNECTED);
			MessageCallBack.getInstance().notifyStatusChanged("LoginIn");;
			// Queued failures are resent only once the login is confirmed.
			IMMessageManager.getInstance().resendFailedMsg();
		} else if (tagType.equals("LoginOut")) {
			logout();
		} else if (tagType.equals("Rev")) {
			// 消息回执 将消息设置为已接收
			util.saveMaxMsgId( item.getMsgId());
			// The receipt cancels this message's timeout and drops it from the retry queue.
			removeMsgFromFailQueue(item);
			item.setSent(1);
			// 收到回执消息 修改数据库的消息
			IMMessageSaveManager.getInstance().updateReceiveMsg(item);
		} else if (tagType.equals("Cmd")) {
			util.saveMaxMsgId( item.getMsgId());
			IMMessageSaveManager.getInstance().cmd(item);
		} else {
			util.saveMaxMsgId(item.getMsgId());

			if (tagType.equals("ReSend")) {
				IMMessageSaveManager.getInstance().resend(item);

			} else if (tagType.equals("Voip")) {
				IMMessageSaveManager.getInstance().voip(item);

			} else if (IMUtil.isAppEventUpdate(item)) {
				IMMessageSaveManager.getInstance().appEventUpdate(item);
			}else if (IMUtil.isNormalMessage(tagType)) {
				IMMessageSaveManager.getInstance().normalMsg(item);
			}
		}
	}

	/**
	 * 发送登录
	 */
	private void sendLogin() {
		// Login carries the next msgId after the saved maximum, with current millis as
		// clientMsgId.
		long msgId = IMUtil.getInstance().getMaxMsgId() + 1;
		long clientId = System.currentTimeMillis();
		MessageItem item = new MessageItem();
		item.setAppName(IMUtil.getInstance().getAppName());
		String userName = IMUtil.getInstance().getUid();
		item.setUserName(userName);
		item.setContent(IMUtil.getInstance().getToken());
		item.setMsgId(msgId);
		item.setClientMsgId(clientId);
		item.setType("Login");
		MessageInfoEntity infoEntity = item.getInfoEntity();
		infoEntity.setNickName(IMUtil.getInstance().getNickName());
		infoEntity.setUserName(userName);
		item.setInfo(TTJSONUtil.convertObjToJson(infoEntity));
		long modified = IMUtil.getInstance().getModified();
		item.setModified(modified);
		send(TTJSONUtil.convertObjToJson(item));
	}

	private void send(String json) {
		TLog.json(json);
		socketManager.sendText(json);
	}

	/**
	 * 发送消息(特属于第一次发送消息，才要进行持久化)
	 * 
	 * @param item
	 */
	public void sendNewMsg(MessageItem item) {
		setupMessageItem(item);
		send(item);
	}

	/**
	 * 发送消息（只是发送，并不更新数据库）
	 * 
	 * @param item
	 */
	public void sendFailedMsg(MessageItem item) {
		send(item);
	}

	private void send(final MessageItem item) {
		// After logout the message is stored as failed (sent -1), and nothing is written to the
		// socket.
		if (getConnectStatus() == ConnectStatus.END) {
			TLog.e("you have been logout");
			item.setUserName(IMUtil.getInstance().getUid());
			item.setFromLoginName(IMUtil.getInstance().getUid());
			item.setSent(-1);
			IMMessageSaveManager.getInstance().saveSendMessge(item);
			MessageCallBack.getInstance().notifyStatusChanged("LoginOut");
        }else {
			//文件消息走文件发送流程
			if (item.getFileName()!=null&&item.getActionSend()!=1){
				sendFile(item);
			}else {
				IMMessageSaveManager.getInstance().updateSession(item);
				String json = TTJSONUtil.convertObjToJson(item);
				// The timeout is armed before writing, so a receipt that arrives at once can still
				// cancel it.
				waiteForSetSendFail(item);
				send(json);
			}
		}
	}

	/**
	 * Persists the message. msgId is the saved max + 1, and clientMsgId and createDate share one
	 * millis value.
	 */
	public void setupMessageItem(MessageItem item) {
		long msgId = IMUtil.getInstance().getMaxMsgId() + 1;
		item.setMsgId(msgId);
		item.setUserName(IMUtil.getInstance().getUid());
		item.setFromLoginName(IMUtil.getInstance().getUid());
		item.setCmd(0);
		item.setSent(0);

		long clientMsgId = System.currentTimeMillis();
		item.setClientMsgId(clientMsgId);
		item.setCreateDate(clientMsgId);

		MessageInfoEntity info = item.getInfoEntity();
		info.setNickName(IMUtil.getInstance().getNickName());
		info.setUserName(IMUtil.getInstance().getUid());
		item.setInfo(TTJSONUtil.convertObjToJson(info));
		long modified = IMUtil.getInstance().getModified();
		item.setModified(modified);

		IMMessageSaveManager.getInstance().saveSendMessge(item);
	}

	private void sendFile(MessageItem item) {
		new UploadFileTask(item).execute();
	}

	/**
	 * 请求定时器
	 */

	Handler handler = new Handler(IMKitApplication.getContext().getMainLooper()) {
		// Runs on the main looper, so sendFailedMsg is touched from one thread here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_RECONNECT:
				if (getConnectStatus() != ConnectStatus.END) {
					TLog.d("message no rev").save();
					// Without network the reconnect is dropped, not rescheduled.
					if (!NetworkChangeReceiver.isNetworkConnected()) {
						TLog.d("network is not connected").save();
						return;
					}
					isConnecting = false;
					getResponse();
					setConnectStatus(ConnectStatus.CONNECTING);
					connect();
				}
				break;
			case TYPE_BEET:// 心跳
				// Removing first keeps at most one pending heartbeat; each beat schedules the next
				// 55 s later.
				removeMessages(TYPE_BEET);
				sendEmptyMessageDelayed(TYPE_BEET, TIME_BEET);
				sendPing();
				break;
			default:
				MessageItem item = (MessageItem) msg.obj;		
				// The first timeout queues the message for resend. A second timeout for a queued
				// message marks it failed.
				if (sendFailedMsg.contains(item)) {// 重发也失败
					item.setSent(-1);
					IMMessageSaveManager.getInstance().updateNotReceiveMsg(item);
				} else {
					sendFailedMsg.add(item);// 将消息放入重发队列
				}
				break;
			}
		}
	};

	public void waiteForResponse() {
		handler.removeMessages(TYPE_RECONNECT);
		// If nothing clears it within 10 s, a reconnect starts.
		handler.sendEmptyMessageDelayed(TYPE_RECONNECT, 10000);
	}

	public void getResponse() {
		handler.removeMessages(TYPE_RECONNECT);
	}

	public void startBeet() {
		TLog.i("startBeet!!!!!").save();
		handler.removeMessages(TYPE_BEET);
		handler.sendEmptyMessage(TYPE_BEET);
	}

	public void stopBeet() {
		TLog.i("stopBeet!!!!!!").save();
		handler.removeMessages(TYPE_BEET);
	}

	/**
	 * 启动等待超时计时器
	 * 
	 * @param item
	 */

	private void waiteForSetSendFail(MessageItem item) {
		Message msg = Message.obtain(handler);
		msg.obj = item;
		// 1234567890123 % 60000 = 30123. Ids that differ by a multiple of 60000 share one slot, so
		// one receipt cancels both timers.
		msg.what = (int) (item.getClientMsgId() % 60000);
		handler.sendMessageDelayed(msg, 10000);
	}

	/**
	 * 收到回执的时候，取消这个消息的超时计时
	 * 
	 * @param item
	 */
	private void removeMsgFromFailQueue(MessageItem item) {

		// Must use the same formula as waiteForSetSendFail to hit the same timer.
		int what = (int) (item.getClientMsgId() % 60000);

		handler.removeMessages(what);

		MessageItem needRemoveMsg = null;

		for (MessageItem msgItem : sendFailedMsg) {
			if (msgItem.getClientMsgId() == item.getClientMsgId()) {
				needRemoveMsg = msgItem;
				break;
			}
		}

		if (needRemoveMsg != null) {
			sendFailedMsg.remove(needRemoveMsg);
		}
	}

	/**
	 * Returns the live queue, not a copy.
	 */
	public List<MessageItem> getSendFailedMsg() {
		return sendFailedMsg;
	}

	public void sendPing(){
		socketManager.sendPing();
	}

}
