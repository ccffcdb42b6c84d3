/*
 * One column in the step strip: a date label over a StepView bar, fixed at one fifth of the screen
 * width. StepRecordActivity's adapter calls bind with the diagram and its adapter position, and
 * calls setSelected to highlight the centered column. The activity also uses formatDate for its
 * summary header.
 */
package com.lorletor.user.groupsport;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.groupsport.bean.StepDiagram;
import com.lorletor.user.record.util.DensityUtil;

import java.text.SimpleDateFormat;

public class StepRecordItemView extends LinearLayout
{

    private TextView dateText;

    private StepView stepView;

    private int selectedColor = Color.parseColor("#ffffff");
    private int unselectedColor = Color.parseColor("#50ffffff");

    private int itemWidth;
    private RelativeLayout contentLayout;

    public StepRecordItemView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_step_record, this);

        contentLayout = (RelativeLayout)findViewById(R.id.rel_content);
        dateText = (TextView)findViewById(R.id.tv_date);
        stepView = (StepView)findViewById(R.id.view_step);

        // Computed once here; both the inner content and the measured width use it, so five
        // columns fit a screen.
        itemWidth = DensityUtil.getScreenWidth(getContext()) / 5;
        contentLayout.getLayoutParams().width = itemWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height comes from the parent's measure spec; only the width is forced.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(itemWidth, height);
    }

    @Override
    public void setSelected(boolean selected)
    {
        // Selection is forwarded to the bar, which picks its color in onDraw, and the date text
        // switches between full and translucent white.
        stepView.setSelected(selected);
        if (selected)
        {
            dateText.setTextColor(selectedColor);
        }
        else
        {
            dateText.setTextColor(unselectedColor);
        }
    }

    public void bind(StepDiagram diagram, int position, String periodType)
    {
        dateText.setText(formatDate(diagram, position, periodType));

        int stepCount = diagram.getStepCount();
        if (stepCount == 0)
        {
            // INVISIBLE rather than GONE, so a zero-step column keeps its layout space and its
            // date position.
            stepView.setVisibility(INVISIBLE);
        }
        else
        {
            stepView.setVisibility(VISIBLE);
            stepView.setData(stepCount);
        }
    }

    public static String formatDate(StepDiagram stepDiagram, int position, String periodType)
    {
        long timeStamp = stepDiagram.getUpTimeStamp();

        String ret;
        if ("day".equals(periodType))
        {
            SimpleDateFormat format = new SimpleDateFormat("MM.dd");
            // Position 2, the first data column, gets a fixed label; other positions format
            // upTimeStamp as a number of milliseconds. The "weak" key uses the same MM.dd form as
            // days.
            ret = position == 2 ? "今日" : format.format(timeStamp);
        }
        else if ("weak".equals(periodType))
        {
            SimpleDateFormat format = new SimpleDateFormat("MM.dd");
            ret = position == 2 ? "本周" : format.format(timeStamp);
        }
        else
        {
            SimpleDateFormat format = new SimpleDateFormat("MM月");
            ret = position == 2 ? "本月" : format.format(timeStamp);
        }
        return ret;
    }
}
