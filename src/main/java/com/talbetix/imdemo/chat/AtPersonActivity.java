/*
 * Lets the user pick one member of the current group or chat room and returns that member to the
 * calling screen. init reads the "sessionItem" extra and asks one of two group APIs for the member
 * list, and both answer into the same response listener. That listener parses the reply, drops the
 * logged-in user, and fills the list view through the inner adapter. Tapping a row puts the
 * member's string form into the result under "choose_person", sets RESULT_OK and closes the
 * screen.
 */
package com.talbetix.imdemo.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.base.BaseListAdapter2;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.msgcenter.im.util.DeviceInfo;
import com.ixrelor.imkit.api.DiscussionGroupApi;
import com.ixrelor.imkit.api.GroupApi;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.GroupInfoPOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.view.RoundImageView;

import java.util.Iterator;
import java.util.List;

public class AtPersonActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    @ViewId(R.id.lv_person)
    private ListView lvPerson;

    /**
     * Set from the server reply. The adapter is built on this same list, and bindView reads rows
     * from it directly.
     */
    private List<GroupInfo.Member> memberList;
    /**
     * Serves both member requests in init, and each reply is parsed as a GroupInfoPOJO whichever
     * API sent it. The error string and the fromDatabase flag are not read.
     */
    private OnResponseListener responseListener = new OnResponseListener()
    {


        @Override
        public void onResponse(Object response, String error, boolean fromDatabase)
        {
            GroupInfoPOJO pojo = TTJSONUtil.convertJsonToCommonObj(response.toString(), GroupInfoPOJO.class);
            // On a failed result no adapter is set, so the list stays empty.
            if (pojo.isResultSuccess())
            {
                memberList = pojo.getData().getMemberList();
                if (null != memberList)
                {
                    // Removes only the first member whose user name equals the logged-in uid, so
                    // the user cannot pick themselves. The break ends the loop once that member is
                    // gone.
                    Iterator<GroupInfo.Member> iterator = memberList.iterator();
                    while (iterator.hasNext())
                    {
                        GroupInfo.Member member = iterator.next();
                        if (member.getUserName().equals(IMUtil.getInstance().getUid()))
                        {
                            iterator.remove();
                            break;
                        }
                    }
                    AtPersonAdaper adaper = new AtPersonAdaper(memberList, thisContext);
                    lvPerson.setAdapter(adaper);
                }
            }
        }

        @Override
        public boolean isDisable()
        {
            return false;
        }
    };

    @Override
    protected void initData()
    {
        lvPerson.setOnItemClickListener(this);
        viewHeadBar.setTitle("选择群成员");

    }

    @Override
    protected int getContainerLayoutId()
    {
        return R.layout.activity_at_person;
    }

    @Override
    protected void init()
    {
        Intent intent = getIntent();
        SessionItem sessionItem = intent.getParcelableExtra("sessionItem");
        // Only super groups and chat rooms send a request. A chat room uses the discussion-group
        // info call. Any other session type sends nothing and leaves the list empty.
        if (DeviceInfo.isSuperGroup(sessionItem))
        {
            GroupApi.getInstance().getGroupMembers(responseListener, sessionItem.getOppositeName());
        } else if (DeviceInfo.isChatRoom(sessionItem))
        {
            DiscussionGroupApi.getInstance().getGroupInfo(responseListener, sessionItem.getOppositeName());
        }

    }

    @Override
    protected boolean getHasTitle()
    {
        return true;
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The item comes from the adapter, which holds the same list as memberList.
        GroupInfo.Member item = (GroupInfo.Member) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        // The caller receives the member's toString() text under "choose_person", not the member
        // object.
        intent.putExtra("choose_person", item.toString());
        setResult(RESULT_OK, intent);
        // The result is set before the screen closes, so the caller gets RESULT_OK together with
        // the extra.
        onBackPressed();
    }

    /**
     * Shows each member's nick name and avatar in the contact item layout. newView builds a row
     * and its holder, and bindView fills it.
     */
    class AtPersonAdaper extends BaseListAdapter2<GroupInfo.Member>
    {
        public AtPersonAdaper(List<GroupInfo.Member> datas, Context context)
        {
            super(datas, context);
        }

        @Override
        protected void bindView(int position, View convertView, ViewGroup parent)
        {
            // The holder comes from the tag that newView sets. A null view gets nothing bound.
            if (null != convertView)
            {
                GroupViewHold holder = (GroupViewHold) convertView.getTag();
                GroupInfo.Member member = memberList.get(position);
                if (null != member)
                {
                    holder.tvName.setText(member.getNickName());
                    holder.ivAvatar.setImHeadUrl(member.getAvatar());
                }

            }
        }

        @Override
        protected View newView(int position, ViewGroup parent)
        {
            // Inflated without attaching, so the list can add the row itself. The holder is stored
            // as the tag so bindView can skip the view lookups.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts, parent, false);
            GroupViewHold holder = new GroupViewHold();
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.ivAvatar = (RoundImageView) view.findViewById(R.id.iv_avatar);
            view.setTag(holder);
            return view;
        }

        class GroupViewHold
        {
            TextView tvName;
            RoundImageView ivAvatar;
        }
    }
}
