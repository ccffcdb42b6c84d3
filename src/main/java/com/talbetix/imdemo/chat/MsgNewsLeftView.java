/*
 * Renders a received article message as a card with title, a one-line description and a picture,
 * and sends taps to the matching screen. setupView binds the child views and makes the whole item
 * the click target. setData parses the message JSON into mNews, fills the views and picks the
 * placeholder icon. onClick reads the URL held in mNews, so it relies on setData having run first.
 * The query parameters in that URL decide both the placeholder image and where a tap leads.
 */
package com.talbetix.imdemo.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.Navigator;
import com.ixrelor.imkit.entity.ArticlesEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.IMService;
import com.talbetix.imdemo.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MsgNewsLeftView extends MsgBaseView {

    private ImageView ivCard;
    private TextView tvTitle;
    private TextView tvDescription;
    private ArticlesEntity mNews;
    /**
     * Shared loader instance; options is replaced on every setData call, so its initial value only
     * holds until the first bind.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = LoaderOption.getOptions(R.drawable.ic_xuanjiao);

    public MsgNewsLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupView() {
        super.setupView();
        markView = (ImageView) view.findViewById(R.id.iv_mark_point);
        avatarView = (RoundImageView) view
                .findViewById(R.id.iv_avatar);
        nickNameView = (TextView) view.findViewById(R.id.tv_name);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvDescription = (TextView) view.findViewById(R.id.tv_msg);
        // The whole inflated item is the click target, and onClick compares the clicked view
        // against this reference.
        contentView = view;
        contentView.setOnClickListener(this);
    }

    @Override
    public void setData(MessageItem item) {
        super.setData(item);
        // The message content is a JSON article; the parsed object is kept in mNews because
        // onClick needs its URL later.
        mNews = TTJSONUtil.convertJsonToCommonObj(item.getContent(), ArticlesEntity.class);
        tvTitle.setText(mNews.getTitle());
        ivCard = (ImageView)view.findViewById(R.id.iv_card);
        // Trimming and then removing newlines keeps the description on one line; for example "
        // Line one\nLine two " becomes "Line oneLine two".
        tvDescription.setText(mNews.getDescription().toString().trim().replace("\n",""));

        // A URL from which IMService can extract an announcement id gets its own placeholder,
        // while other articles get the default one. This is chosen again on every bind because the
        // view may be reused for different messages.
        if (IMService.extractGgId(mNews.getUrl()) != null) {
            options = LoaderOption.getOptions(R.drawable.ic_gonggao);
        } else {
            options = LoaderOption.getOptions(R.drawable.ic_xuanjiao);
        }

        // Concatenating with "" turns a null picture URL into the string "null" rather than
        // passing null to the loader.
        imageLoader.displayImage(mNews.getPicUrl()+"", ivCard, options);
    }

    @Override
    int getLayoutId() {
        return R.layout.item_msg_news_left;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The order of checks sets precedence: a URL with notesId= opens the article screen even
        // if it also has classId=. Announcement links open in a web view, with a clientType
        // parameter appended, only when neither id is present.
        if (v == contentView) {
            if (getJkxjNotesId(mNews.getUrl()) != null) {
                Navigator.openEduArticle(getContext(), mNews);
            } else if (getJkktClassId(mNews.getUrl()) != null) {
                Navigator.openHealthClassDetail(getContext(),
                        getJkktClassId(mNews.getUrl()));
            } else if (IMService.extractGgId(mNews.getUrl()) != null) {
                Navigator.openWebViewWithTitle(getContext(),
                        mNews.getUrl()+"&clientType=HMClient","",false);
            }

        }
    }

    /**
     * Returns the value after the first "classId=" up to the next "&", or null if it is
     * absent. For example, "...?classId=42&shared=1" gives "42".
     */
    private String getJkktClassId(String url) {
        String id = null;
        if (url.contains("classId=")) {
            int index = url.indexOf("classId=");
            id = url.substring(index + "classId=".length()).split("&")[0];
        }
        return id;
    }

    /**
     * Returns everything after the first "notesId=", later parameters included, or null when
     * absent; "a?notesId=7&x=1" gives "7&x=1". onClick only tests the result for null.
     */
    private String getJkxjNotesId(String url) {
        String id = null;
        if (url.contains("notesId=")) {
            int index = url.indexOf("notesId=");
            id = url.substring(index + "notesId=".length());
        }
        return id;
    }

}
