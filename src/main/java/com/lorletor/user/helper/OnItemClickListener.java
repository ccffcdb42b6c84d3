package com.lorletor.user.helper;

public interface OnItemClickListener {

    void onItemClick(int position);
}
