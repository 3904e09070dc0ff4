/*
 * Shows saved accounts by user name in the login screen's drop-down, each row with a delete icon.
 * A delete first removes the account from the local database by name, then from the list shared
 * with the caller. It then refreshes the rows and passes the deleted name to the listener.
 */
package com.tellerel.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerel.sdk.bean.AccountNumber;
import com.tellerel.sdk.db.AccountDBDao;
import com.tellerel.sdk.util.CPResourceUtil;

import java.util.List;

/**
 * 登录界面下拉的已保存账号列表，可删除账号
 */
public class AccountListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Only the reference is stored, so removals made in getView also change the caller's list.
     */
    private List<AccountNumber> list;
    private OnAccountChangedListener listener;

    public interface OnAccountChangedListener {
        void onAccountChanged(String account);
    }

    public AccountListAdapter(Context context, List<AccountNumber> list, OnAccountChangedListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; the child views are looked up again on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(CPResourceUtil.getLayoutId(context, "bjkyzh_item_account"), parent, false);
        }
        TextView userName = (TextView) convertView.findViewById(CPResourceUtil.getId(context, "user_name"));
        ImageView delete = (ImageView) convertView.findViewById(CPResourceUtil.getId(context, "iv_delete"));
        final AccountNumber account = list.get(position);
        userName.setText(account.getUser_name());
        // 删除账号
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = account.getUser_name();
                AccountDBDao dao = new AccountDBDao(context);
                dao.openDataBase();
                dao.deleteOneData(name);
                // remove(Object) drops this exact entry; notifyDataSetChanged then redraws before
                // the listener is told.
                list.remove(account);
                notifyDataSetChanged();
                listener.onAccountChanged(name);
            }
        });
        return convertView;
    }
}
