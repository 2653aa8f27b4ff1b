/*
 * Supplies a sticky-header chat list from an ordered TreeSet of messages, with each message's
 * position taken from the set's iteration order. Each row uses the user layout or the opponent
 * layout depending on whether the message's uid matches the logged-in user's id. An avatar appears
 * only on the first message of a run from the same sender. Tapping a row toggles its timestamp,
 * and only one timestamp stays open at a time. Headers group rows by each message's sequence value
 * and are labelled with that message's chat date.
 */
package com.brabevex.quizking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.model.WOKerBaseInterface;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.util.DateUtil;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.ChatMessage;

import java.util.TreeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ChatMessagesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * The caller's set is stored as given, so getCount and getItem always read its current
	 * contents and order.
	 */
	private TreeSet<ChatMessage> chatMessages;
	private BaseActivity context;
	private LayoutInflater layoutInflater;
	/**
	 * Holder of the row tapped most recently, kept so that opening another row's timestamp can
	 * close this one.
	 */
	private ViewHolder wrapperViewHolder;
	private WOKerBaseInterface opp;
	/**
	 * Receives the position when the timestamp of the last message in the set is revealed; may be
	 * null.
	 */
	private SimpleTaskCallback<Integer> callback;

	public ChatMessagesAdapter(BaseActivity context, TreeSet<ChatMessage> chatMessages,
							   SimpleTaskCallback<Integer> callback, WOKerBaseInterface opp) {
		super();
		this.chatMessages = chatMessages;
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.callback = callback;
		this.opp = opp;
	}

	@Override
	public int getCount() {
		return chatMessages.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		// Walks the set in iteration order, counting until it reaches the position, so each lookup
		// costs time proportional to the position. For a set of three messages, position 2 yields
		// the third message and position 3 yields null.
		int index = 0;
		for (ChatMessage message : chatMessages) {
			if (index == position) {
				return message;
			}
			index++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ChatMessage prevChatMessage;
		// The previous message decides whether this row shows an avatar; the first row has no
		// predecessor, so it always shows one.
		if (position > 0) {
			prevChatMessage = getItem(position - 1);
		} else {
			prevChatMessage = null;
		}

		View rowView = null;
		final ChatMessage chatMessage = getItem(position);

		// The uid is a string, so the user's numeric id is converted before comparing: id 42
		// matches uid "42" and picks the user bubble.
		if (chatMessage.getUid().equals(String.valueOf(UserManager.getUser().getId()))) {
			rowView = layoutInflater.inflate(R.layout.list_item_user_chat_message, null);
		} else {
			rowView = layoutInflater.inflate(R.layout.list_item_opponent_chat_message,
					null);
		}

		// A new holder is built for every row and captured by the click lambda below, which is how
		// the lambda reaches this row's views.
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.etChatMessage = (TextView) rowView.findViewById(R.id.etUserChatMessage);
		viewHolder.avatarLayout = (FrameLayout) rowView.findViewById(R.id.avatar_layout);
		viewHolder.tvMessageDate = (TextView) (rowView.findViewById(R.id.tvMessageDate));

		// Save the state of the text view is going to be displaying the time of the message
		viewHolder.tvMessageDate.setTag(Boolean.valueOf(false));

		rowView.setOnClickListener((v)-> {
			// The tag records whether the timestamp is currently shown; it starts false above.
			boolean state = (Boolean) viewHolder.tvMessageDate.getTag();
			if (state == false) {
				viewHolder.tvMessageDate.setVisibility(View.VISIBLE);
				// Only the last row triggers the callback: with five messages, only a tap
				// revealing position 4 calls onSuccess(4).
				if(callback != null && position == (chatMessages.size()-1)){
					callback.onSuccess(position);
				}
				if (wrapperViewHolder != null) {
					// When a different row's timestamp was open, it is hidden and its tag reset so
					// that its next tap shows it again.
					if (!wrapperViewHolder.equals(viewHolder)) {
						wrapperViewHolder.tvMessageDate.setVisibility(View.GONE);
						wrapperViewHolder.tvMessageDate.setTag(Boolean.valueOf(false));
					}
				}
			} else {
				viewHolder.tvMessageDate.setVisibility(View.GONE);
			}
			// Flip the stored state, then remember this holder as the one that was touched last.
			viewHolder.tvMessageDate.setTag(Boolean.valueOf(!state));
			wrapperViewHolder = viewHolder;
		});

		// handle seen
		if (chatMessage.getSeen() == -1) {
			// A seen value of -1 shows the NOW text instead of a formatted time.
			viewHolder.tvMessageDate.setText(R.string.NOW);
		} else {
			viewHolder.tvMessageDate.setText(DateUtil.getFormatedTime(chatMessage.getDate()));
		}
		viewHolder.etChatMessage.setText(chatMessage.getMsg());

		//then previous message better not be the same id
		if (prevChatMessage == null || !prevChatMessage.getUid().equals(chatMessage.getUid())) {
			//need to update image
			UserBase user = UserManager.getUser();
			// The uid is parsed as a long to choose between the logged-in user's avatar and
			// profile and the opponent's avatar and profile.
			if (user.getId() == Long.parseLong(chatMessage.getUid())) {
				AvatarManager.loadAvatar(context, user, viewHolder.avatarLayout, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserManager.showUserProfile(context, user.getId());
					}
				}, context.getResources().getDimensionPixelSize(R.dimen.chat_user_avatar_width));
			} else {

				AvatarManager.loadAvatar(context, opp, viewHolder.avatarLayout, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserManager.showUserProfile(context, opp.getId());
					}
				}, context.getResources().getDimensionPixelSize(R.dimen.chat_user_avatar_width));
			}
			viewHolder.avatarLayout.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, unlike GONE, keeps the avatar's space in the layout for the later
			// messages of a run.
			viewHolder.avatarLayout.setVisibility(View.INVISIBLE);
		}

		return rowView;
	}

	/**
	 * Cached as the header view's tag so that recycled headers skip the findViewById lookup.
	 */
	public class HeaderViewHolder {
		public TextView dateHeader;
	}

	public class ViewHolder {
		public TextView etChatMessage;
		public FrameLayout avatarLayout;
		public TextView tvMessageDate;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder headerViewHolder;
		// A header view is inflated only when the list offers none to reuse.
		if (convertView == null) {
			headerViewHolder = new HeaderViewHolder();
			convertView = layoutInflater.inflate(R.layout.header_chat_list, parent, false);
			headerViewHolder.dateHeader = (TextView) convertView.findViewById(R.id.dateHeaderTV);
			convertView.setTag(headerViewHolder);
		} else {
			headerViewHolder = (HeaderViewHolder) convertView.getTag();
		}

		ChatMessage chatMessage = getItem(position);
		String date = DateUtil.getChatDate(chatMessage.getDate());
		headerViewHolder.dateHeader.setText(date);

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		ChatMessage chatMessage = getItem(position);
		// Consecutive rows that return the same sequence value share one header, labelled from the
		// first of those rows.
		return chatMessage.getSequence();
	}
}
