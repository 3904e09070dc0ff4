/*
 * Lists the user's sub-accounts, each row with an enter-game button. A tap reads the saved session
 * id and reports login success with the tapped sub-account's uid. It then sets the shared polling
 * flag and starts PollingService with that uid and session id, then closes the sub-account screen.
 */
package com.tellerel.sdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tellerel.sdk.activites.Bjkyzh_SmallAccountNumber;
import com.tellerel.sdk.bean.XHInfo;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.core.Bjkyzh_InitSdk;
import com.tellerel.sdk.services.PollingService;
import com.tellerel.sdk.services.PollingState;
import com.tellerel.sdk.util.CPResourceUtil;

import java.util.List;

/**
 * 小号列表，点击进入游戏完成登录
 */
public class SmallAccountAdapter extends BaseAdapter {
    private Activity activity;
    private List<XHInfo> list;

    public SmallAccountAdapter(Activity activity, List<XHInfo> list) {
        this.activity = activity;
        this.list = list;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(CPResourceUtil.getLayoutId(activity, "bjkyzh_item_smallaccount"), parent, false);
        }
        TextView name = (TextView) convertView.findViewById(CPResourceUtil.getId(activity, "tv_name"));
        Button enter = (Button) convertView.findViewById(CPResourceUtil.getId(activity, "btn_enter"));
        final XHInfo xh = list.get(position);
        name.setText(xh.getUser_name());
        // 进入游戏
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the default preferences; when no session id was saved an empty string
                // is passed on.
                String sessionId = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString(AgreementConfig.KEY_SESSION_ID, "");
                Bjkyzh_InitSdk.getInstance().getmLoginListener().setLoginSuccess(xh.getUid(), sessionId);
                // 开启在线轮询
                PollingState.running = true;
                Intent intent = new Intent(activity, PollingService.class);
                // The service receives the same uid and session id as the login listener.
                intent.putExtra("uid", xh.getUid());
                intent.putExtra("sessionid", sessionId);
                activity.startService(intent);
                Bjkyzh_SmallAccountNumber.closeActivity(activity);
            }
        });
        return convertView;
    }
}
