/*
 * Fills one list row from a map of string keys to integers: a string resource id for the title, a
 * drawable id for the picture, and an isOpen flag that shows or hides a small indicator image;
 * JujkListAdapter creates one such holder for each row view.
 */
package com.lorletor.user.jujk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.helper.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

class JujkItemViewHolder extends BaseViewHolder<Map<String , Integer>>
{
    private Context context;

    public JujkItemViewHolder( View itemView , Context context )
    {
        super( itemView );
        this.context = context;
    }

    @Override
    public void bind( Map<String , Integer> obj )
    {
        try
        {
            // The cast needs a HashMap; any other Map type, or a missing title or picture entry
            // (null before intValue), throws and is caught below, leaving the row partly bound.
            HashMap<String , Integer> map = ( HashMap<String , Integer> ) obj;
            ImageView image = ( ImageView ) itemView.findViewById( R.id.item_pic );
            TextView title = ( TextView ) itemView.findViewById( R.id.item_name );
            ImageView iv_isOpen = ( ImageView ) itemView.findViewById( R.id.iv_isOpen );
            title.setText( map.get( "name" ).intValue() );
            image.setImageResource( map.get( "" ).intValue() );
            // Only an isOpen value of exactly 1 hides the indicator; a missing entry or any other
            // number shows it.
            if ( ( null != map.get( "isOpen" ) ) && ( 1 == map.get( "isOpen" ).intValue() ) )
            {
                iv_isOpen.setVisibility( View.GONE );
            }
            else
            {
                iv_isOpen.setVisibility( View.VISIBLE );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
}
