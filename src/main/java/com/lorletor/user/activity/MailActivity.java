/*
 * Shows the signed-in user's system messages in a list and lets the user open or delete them.
 * initData fetches the messages, stores them in mailList and attaches a fresh MailAdapter. Each
 * row opens the message's detail screen or deletes that one message, and the header's right button
 * deletes all of the user's messages after a confirmation. Both delete paths share one callback
 * that reloads the list, so mailList is replaced after every successful deletion.
 */
package com.lorletor.user.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.MessageApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.mine.bean.SystemMessage;
import com.talbetix.imdemo.view.LoadingDialogHelper;

import java.util.List;

public class MailActivity extends BaseActivity{
    /**
     * Set only by a successful load in initData and replaced whole on each reload. The adapter,
     * the row handlers and onClickRight all read it, and it stays null until the first list
     * arrives.
     */
    private List<SystemMessage> mailList;
    @ViewId(R.id.listView)
    private ListView listView;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_mail;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("");
    }

    // 删除后重新加载列表
    ResponseCallback callback = new ResponseCallback() {
        // Does not dismiss the loading dialog; the reload in initData shows it again and dismisses
        // it when its own response comes back.
        @Override
        public void OnSucess(String msg, String content, String code) {
            initData();
        }

        // Only the dialog is closed, and the list keeps its current rows.
        @Override
        public void OnFail(String content, String msg) {
            LoadingDialogHelper.getInstance().dismiss();
        }
    };
    @Override
    protected void onClickRight() {
        super.onClickRight();
        // An empty list skips the confirmation entirely; this dereferences mailList, so it expects
        // a list to have been loaded already.
        if (mailList.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MailActivity.this);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setMessage("");
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadingDialogHelper.getInstance().show(MailActivity.this);
                // Deletes every message of the current user id in one request; on success the
                // shared callback reloads the list.
                MessageApi.deleteMsgsByUser(callback,
                        UserInfoManager.getUserInfo().user.userId);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
        LoadingDialogHelper.getInstance().show(this);
        MessageApi.getMsgByPage(new ResponseCallback() {
            @Override
            public void OnSucess(String msg, String content, String code) {
                LoadingDialogHelper.getInstance().dismiss();
                // The status word arrives in content and the JSON body in msg: the list is read
                // only when content equals "SUCCESS" (any case) and msg is a JSON object.
                if ("SUCCESS".equalsIgnoreCase(content) && JsonUtil.isJsonObject(msg)) {
                    String mails = JsonUtil.getString(msg, "list");
                    // A missing or non-array "list" changes nothing and shows no toast.
                    if (mails != null && JsonUtil.isJsonArray(mails)) {
                        mailList = JsonUtil.fromJson(mails, new TypeReference<List<SystemMessage>>(){});
                        if (mailList.size() > 0) {
                            viewHeadBar.setRightTextView("");
                        } else {
                            viewHeadBar.setRightTextView("");
                        }
                        // A new adapter is set on every load so the list rebinds against the newly
                        // stored mailList.
                        listView.setAdapter(new MailAdapter());
                    }
                } else {
                    ToastUtil.show("");
                }
            }

            @Override
            public void OnFail(String content, String msg) {
                LoadingDialogHelper.getInstance().dismiss();
                ToastUtil.show(msg);
            }
        }, new String[]{"","","",""},0,100);
    }

    /**
     * Reads mailList directly rather than holding its own copy, so changes to a row's data show
     * after notifyDataSetChanged.
     */
    class MailAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getMessage(position);
        }
        @Override
        public int getCount() {
            // Before the first load, mailList is null and the list shows no rows.
            if (null == mailList) {
                return 0;
            } else {
                return mailList.size();
            }
        }

        public  SystemMessage getMessage(int position){
            return mailList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are recycled: a new view is inflated only when none is passed in, and its child
            // views are cached in a ViewHolder stored as the tag.
            if (null == convertView) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.item_mail, parent, false);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_name);
                holder.readMark = (ImageView) convertView.findViewById(R.id.iv_read_mark);
                holder.deleteButton = convertView.findViewById(R.id.llDelete);
                holder.content = convertView.findViewById(R.id.rel_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Listeners are set again on every bind so a recycled view acts on the message at its
            // current position.
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msgId = mailList.get(position).getMsgId() + "";
                    MessageApi.getMsgDetail(
                            new SimpleResponseCallback(){
                                // Left empty; the work is done in the overridden OnSucess below.
                                @Override
                                protected void handleSuccess(String msg, String content, String code) {

                                }

                                @Override
                                public void OnSucess(String msg, String content, String code) {
                                    // Marks the message locally with status "1" and redraws the
                                    // list before opening MailInfoActivity. Passing the message as
                                    // an extra requires SystemMessage to be Serializable or
                                    // Parcelable.
                                    mailList.get(position).setStatus("1");
                                    ((MailAdapter)listView.getAdapter()).notifyDataSetChanged();
                                    Intent intent = new Intent(MailActivity.this, MailInfoActivity.class);
                                    intent.putExtra("mail", mailList.get(position));
                                    startActivity(intent);
                                }
                            },
                            msgId+"");
                }
            });
            final SystemMessage mail = getMessage(position);
            holder.time.setText(mail.getCreateTime());
            holder.title.setText(mail.getMsgTitle());
            // Only status "4" gets news001; any other value, including the "1" set on open, gets
            // news002.
            if(mail.getStatus().equals("4")){
                holder.readMark.setBackgroundResource(R.drawable.news001);
            }else {
                holder.readMark.setBackgroundResource(R.drawable.news002);
            }

            // Unlike the bulk delete, no loading dialog is shown here; the shared callback still
            // reloads the list on success.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 请求删除消息
                    MessageApi.deleteMsg(callback,mail.getMsgId()+ "");
                }
            });
            return convertView;
        }


        class ViewHolder {
            TextView time, title;
            ImageView readMark;
            View deleteButton, content;
        }
    }
}
