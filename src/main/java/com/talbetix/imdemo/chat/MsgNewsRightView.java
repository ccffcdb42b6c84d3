/*
 * Renders a sent article message as a card and binds the send-status views (read marker, failure
 * icon, progress bar) alongside the title, description and picture. setupView must run before
 * setData, which parses the message JSON into mNews. onClick then uses the URL in mNews to choose
 * between the article screen and the class detail screen. Unlike the received card, the
 * placeholder image here is fixed and is not chosen from the URL.
 */
package com.talbetix.imdemo.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.Navigator;
import com.ixrelor.imkit.entity.ArticlesEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MsgNewsRightView extends MsgBaseView {

    private ImageView ivCard;
    private TextView tvTitle;
    private TextView tvDescription;
    private ArticlesEntity mNews;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Never reassigned, so every sent card shows the same placeholder while its picture loads.
     */
    private DisplayImageOptions options = LoaderOption.getOptions(R.drawable.ic_xuanjiao);

    public MsgNewsRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupView() {
        super.setupView();
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvDescription = (TextView) view.findViewById(R.id.tv_msg);
        markView = (ImageView) view.findViewById(R.id.iv_mark_point);
        avatarView = (RoundImageView) view
                .findViewById(R.id.iv_avatar);
        readView = (TextView) view.findViewById(R.id.tv_read);
        failedView = (ImageView) view
                .findViewById(R.id.iv_failed);
        progressBar = (ProgressBar) view.findViewById(R.id.bar_sending);
        ivCard = (ImageView)view.findViewById(R.id.iv_card);
        // contentView is the whole item, so a tap anywhere on the card reaches onClick.
        contentView = view;
        contentView.setOnClickListener(this);
    }

    @Override
    public void setData(MessageItem item) {
        super.setData(item);
        mNews = TTJSONUtil.convertJsonToCommonObj(item.getContent(), ArticlesEntity.class);
        tvTitle.setText(mNews.getTitle());
        tvDescription.setText(mNews.getDescription().toString().trim().replace("\n",""));
        // A null picture URL becomes the string "null" through the concatenation.
        imageLoader.displayImage(mNews.getPicUrl() + "", ivCard,
                options);
    }

    @Override
    int getLayoutId() {
        return R.layout.item_msg_news_right;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == contentView) {
            // notesId takes precedence over classId; any other URL does nothing on tap.
            if (getJkxjNotesId(mNews.getUrl()) != null) {
                Navigator.openEduArticle(getContext(), mNews);
            } else if (getJkktClassId(mNews.getUrl()) != null) {
                Navigator.openHealthClassDetail(getContext(),
                        getJkktClassId(mNews.getUrl()));
            }
        }
    }

    /**
     * Returns all text after the first "classId=", trailing parameters included, or null when
     * absent. For example, "p?classId=42&s=1" gives "42&s=1", and that whole string is passed to
     * the class detail screen.
     */
    private String getJkktClassId(String url) {
        String id = null;
        if (url.contains("classId=")) {
            int index = url.indexOf("classId=");
            id = url.substring(index + "classId=".length());
        }
        return id;
    }

    /**
     * Applies the same rule to "notesId="; onClick only checks the result for null.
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
