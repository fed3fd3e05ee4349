/*
 * Shows a list of ChatMessageVo as chat rows and picks one of two layouts for each item from its
 * flag. getItemViewType chooses the notice or message type, and onCreateViewHolder inflates the
 * matching layout into a MessageHolder. onBindViewHolder then fills whichever of the holder's
 * views that layout has. The adapter keeps the caller's list, so each bind reads its current
 * contents and the caller notifies the adapter after a change.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.data.ChatMessageVo;
import com.jalrenix.fo4book.util.PlayerViewUtil;

import java.util.List;

/**
 * Chat lines: a join or leave notice (flag "N") as one centred line, any other message with its
 * user name and time where the room shows them.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageHolder> {
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_NOTICE = 1;

    private final Activity activity;
    private final List<ChatMessageVo> items;

    public ChatMessageAdapter(Activity activity, List<ChatMessageVo> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Calling equals on the literal keeps a null flag from throwing, and such an item shows as
        // an ordinary message.
        return "N".equals(items.get(position).getFlag()) ? TYPE_NOTICE : TYPE_MESSAGE;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_NOTICE ? R.layout.item_chatnotice : R.layout.item_chatmessage;
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        ChatMessageVo vo = items.get(position);
        holder.message.setText(vo.getMessage());
        // findViewById leaves username null when the inflated layout has no such view, and then
        // only the message text is set. dt is used under the same check, so a layout that carries
        // a username view must carry a dt view too.
        if (holder.username != null) {
            holder.username.setText(vo.getUsername());
            // Visibility is set both ways on every bind because holders are recycled and would
            // otherwise keep the previous item's state.
            holder.username.setVisibility(vo.getUsernameVisible() ? View.VISIBLE : View.GONE);
            // The listener is replaced on each bind, so a reused holder opens the user info of the
            // item it now shows.
            holder.username.setOnClickListener(v -> PlayerViewUtil.showUserInfoDialog(activity, vo.getUserid()));
            holder.dt.setText(vo.getDt());
            holder.dt.setVisibility(vo.getDtVisible() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView username;
        final TextView message;
        final TextView dt;

        MessageHolder(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            message = itemView.findViewById(R.id.message);
            dt = itemView.findViewById(R.id.dt);
        }
    }
}
