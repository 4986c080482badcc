/*
 * Binds chat messages to rows that hold three preset layouts, showing the one that fits each
 * message's code: 0 for another user, 1 for a system message, 2 for the user's own message. The
 * screen width is read once from the activity and passed to every holder, which sets it as the
 * width of ll_base. Message text is bound in onBindViewHolder, and the adapter keeps the
 * application context for string lookups.
 */
package com.welmera.yeexm.map;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmera.yeexm.R;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    /**
     * Kept by reference; the adapter does not copy or sort it.
     */
    private List<MapMessage> messages;
    /**
     * Screen width in pixels, read once in the constructor.
     */
    private int width;
    private Context context;
    public MessageAdapter (List<MapMessage> messages, Activity aty) {
        this.messages = messages;
        DisplayMetrics metric = new DisplayMetrics();
        aty.getWindowManager().getDefaultDisplay().getMetrics(metric);
        this.width = metric.widthPixels;
        this.context = aty.getApplicationContext();
    }

    @Override
    public int getItemCount() {return messages.size();}

    @Override
    public void onBindViewHolder(MessageViewHolder viewHolder, int i) {
        MapMessage message = messages.get(i);
        int code = message.getCode();
        String info = message.getInfo();
        String name = message.getName();
        // A code other than 0, 1 or 2 changes no visibility, so a recycled row keeps the layout of
        // its previous message.
        if (code == 0) {
            //其他人信息
            viewHolder.ll_mymessage.setVisibility(View.GONE);
            viewHolder.ll_systemmessage.setVisibility(View.GONE);
            viewHolder.ll_othermessage.setVisibility(View.VISIBLE);
            viewHolder.tv_othermessage.setText(info);
            // A null sender name shows the not_share_user string instead.
            String user_alias = name != null ? name : context.getString(R.string.not_share_user);
            viewHolder.tv_senduser.setText(user_alias);
        } else if (code == 1) {
            //系统信息
            viewHolder.ll_mymessage.setVisibility(View.GONE);
            viewHolder.ll_othermessage.setVisibility(View.GONE);
            viewHolder.ll_systemmessage.setVisibility(View.VISIBLE);
            viewHolder.tv_systemmessage.setText(info);
        } else if (code == 2) {
            //自己信息
            viewHolder.ll_systemmessage.setVisibility(View.GONE);
            viewHolder.ll_othermessage.setVisibility(View.GONE);
            viewHolder.ll_mymessage.setVisibility(View.VISIBLE);
            viewHolder.tv_me.setText(context.getString(R.string.me));
            viewHolder.tv_mymessage.setText(info);
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_message, null);
        MessageViewHolder holder = new MessageViewHolder(v, this.width);
        return holder;
    }
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_base, ll_mymessage, ll_othermessage, ll_systemmessage;
        public TextView tv_me, tv_mymessage, tv_senduser, tv_othermessage,tv_systemmessage;
        public MessageViewHolder(View itemView, int screenWidth) {
            super(itemView);
            ll_base = (LinearLayout)itemView.findViewById(R.id.ll_base);
            ll_mymessage = (LinearLayout)itemView.findViewById(R.id.ll_mymessage);
            tv_me = (TextView)itemView.findViewById(R.id.tv_me);
            tv_mymessage = (TextView)itemView.findViewById(R.id.tv_mymessage);
            ll_othermessage = (LinearLayout)itemView.findViewById(R.id.ll_othermessage);
            tv_senduser = (TextView)itemView.findViewById(R.id.tv_senduser);
            tv_othermessage = (TextView)itemView.findViewById(R.id.tv_othermessage);
            ll_systemmessage = (LinearLayout)itemView.findViewById(R.id.ll_systemmessage);
            // The system message text goes into the view with id tv_msgcount.
            tv_systemmessage = (TextView)itemView.findViewById(R.id.tv_msgcount);

            // Forces ll_base to the full screen width, with height fitted to its content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_base.setLayoutParams(params);
        }
    }
}
