/*
 * A bottom popup that lists the user's opened cards for quick payment. showWindow shows it and
 * starts loadCards, whose reply showCards parses into display names and a parallel cardOpenIds
 * list. A tap starts PAPayActivity with the card's openId, the order number and the goods. A long
 * press confirms, closes the card and reloads; the add row fetches sign-up parameters and opens
 * AddCardWebViewActivity. Each request sends the current user's id as a string as the customer id.
 */
package com.lorletor.user.payway.papay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平安快捷支付——选择已开通的银行卡：点卡进入短信验证支付，长按解绑，也可去添加新卡。
 * 弹窗关闭时通知 OnPayCompleteListener。
 */
public class SelectPayWayWindow extends PopupWindow {

	/**
	 * 去添加银行卡后为 true，宿主页面回到前台时据此调用 update() 刷新卡列表
	 */
	public static boolean needUpdate = false;

	private Activity activity;
	private GoodsInfo goodsInfo;
	private String orderNo;

	private ListView lvCard;
	private TextView tvEmpty;
	/**
	 * Index i holds the openId behind adapter row i; showCards refills both in one pass so taps
	 * map to the right card.
	 */
	private List<String> cardOpenIds = new ArrayList<>();
	private ArrayAdapter<String> cardAdapter;

	/**
	 * Called from the dismiss listener, so it fires on every close, whether by the close icon, a
	 * touch outside or any other dismiss.
	 */
	private OnPayCompleteListener onPayCompleteListener;

	public interface OnPayCompleteListener {
		void onPayComplete();
	}

	public SelectPayWayWindow(Activity activity, GoodsInfo goodsInfo, String orderNo) {
		super(activity);
		this.activity = activity;
		this.goodsInfo = goodsInfo;
		this.orderNo = orderNo;

		// Inflated with no parent because the popup sets its own width and height below.
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_select_pay_way, null);
		lvCard = (ListView) view.findViewById(R.id.PopSelectPayWay_lvCard);
		tvEmpty = (TextView) view.findViewById(R.id.PopSelectPayWay_tvEmpty);
		cardAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lvCard.setAdapter(cardAdapter);
		lvCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				payWithCard(cardOpenIds.get(position));
			}
		});
		lvCard.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmCloseCard(cardOpenIds.get(position));
				return true;
			}
		});
		view.findViewById(R.id.PopSelectPayWay_tvAddCard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCard();
			}
		});
		view.findViewById(R.id.PopSelectPayWay_ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Being focusable with outside touches enabled, plus having a background drawable, lets a
		// tap outside or the back key close the window.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (onPayCompleteListener != null) {
					onPayCompleteListener.onPayComplete();
				}
			}
		});
	}

	public void setOnPayCompleteListener(OnPayCompleteListener onPayCompleteListener) {
		this.onPayCompleteListener = onPayCompleteListener;
	}

	public void showWindow(Activity activity) {
		// Anchored at the bottom of the activity's decor view; the card list starts empty and
		// fills when loadCards replies.
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		loadCards();
	}

	/**
	 * 重新加载已开通的银行卡
	 */
	@Override
	public void update() {
		// The load is asynchronous, so super.update returns before the new cards arrive; showCards
		// refreshes the list later.
		loadCards();
		super.update();
	}

	private String customerId() {
		// Reads the user from UserInfoManager on each call and turns the id into a string by
		// concatenation.
		return "" + UserInfoManager.getUserInfo().user.userId;
	}

	private void loadCards() {
		ServiceApi.unionOpened(new ResponseCallback(activity) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if ("SUCCESS".equals(flag)) {
					showCards(result);
				} else {
					ToastUtil.show(desc);
				}
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		}, customerId());
	}

	private void showCards(String result) {
		cardOpenIds.clear();
		List<String> names = new ArrayList<>();
		try {
			JSONArray cards = new JSONArray(result);
			for (int i = 0; i < cards.length(); i++) {
				JSONObject card = cards.optJSONObject(i);
				cardOpenIds.add(card.optString("openId"));
				// Each row shows the bank name and account number separated by a space, e.g.
				// "BankA 1234".
				names.add(card.optString("bankName") + " " + card.optString("accNo"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter is emptied before refilling so repeated loads do not stack rows; the empty
		// view shows when no card was parsed.
		cardAdapter.clear();
		cardAdapter.addAll(names);
		tvEmpty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void payWithCard(String cardOpenId) {
		Intent intent = new Intent(activity, PAPayActivity.class);
		intent.putExtra("cardOpenId", cardOpenId);
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("goodsInfo", goodsInfo);
		activity.startActivity(intent);
	}

	private void openCard() {
		ServiceApi.unionOpen(new ResponseCallback(activity) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if (!"SUCCESS".equals(flag)) {
					ToastUtil.show(desc);
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					Intent intent = new Intent(activity, AddCardWebViewActivity.class);
					intent.putExtra("openCardUrl", json.optString("openCardUrl"));
					intent.putExtra("orig", json.optString("orig"));
					intent.putExtra("origSign", json.optString("origSign"));
					intent.putExtra("returnUrl", json.optString("returnUrl"));
					intent.putExtra("notifyUrl", json.optString("notifyUrl"));
					intent.putExtra("url", json.optString("url"));
					// Set before the web view starts so the host can call update when it returns
					// and pick up a newly added card.
					needUpdate = true;
					activity.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		}, customerId());
	}

	private void confirmCloseCard(final String openId) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.pay_card_close_confirm)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ServiceApi.unionOpnClose(new ResponseCallback(activity) {
							@Override
							public void OnSucess(String result, String flag, String desc) {
								if (!"SUCCESS".equals(flag)) {
									ToastUtil.show(desc);
								}
								// Reloads even when the flag is not SUCCESS, so the list reflects
								// the server's current cards; a failed request skips the reload.
								loadCards();
							}

							@Override
							public void OnFail(String code, String msg) {
								ToastUtil.show(msg);
							}
						}, customerId(), openId);
					}
				}).show();
	}
}
