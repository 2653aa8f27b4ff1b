/*
 * Keeps chat-related state in one lazily created instance. It archives a conversation locally as
 * Gson JSON and reads it back, polls the server for new-message data, and opens the chat screen.
 * newChatList holds the last set of chats with new messages and is replaced only when the server's
 * answer differs. chatMsgTask holds the most recent background request so killChatMsgTask can
 * cancel it.
 */
package com.brabevex.quizking.controller;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.TaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.WOKerBaseInterface;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.model.ChatMessage;
import com.brabevex.quizking.realm.NewChat;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

import timber.log.Timber;

public class ChatManager {
    private static final String TAG = "Chat Manager";

    public static final int STATUS_NEW = -1;
    public static final int STATUS_EMPTY = -1;
    private static volatile ChatManager instance;
    /**
     * Public and mutable; updateNewChatMessageList replaces its contents, and getNewChatList
     * returns this same set, not a copy.
     */
    public final Set<NewChat> newChatList = new HashSet<>();
    /**
     * Each request overwrites this, so only the latest task can be cancelled.
     */
    private WOKAsyncTask chatMsgTask;

    public ChatManager() {

    }

    /**
     * Messages with a negative mid are removed from the caller's own set before saving, so the
     * caller sees them gone too. The set is wrapped as the data of a BaseHttpResponse so it has
     * the same shape that loadArchivedChat reads back.
     */
    public void archive(BaseActivity activity, TreeSet<ChatMessage> messages, long opUId) {

        Iterator<ChatMessage> iter = messages.iterator();
        while (iter.hasNext()) {
            ChatMessage cm = iter.next();
            if (cm.getMid() < 0) {
                iter.remove();
            }
        }
        // The full generic type is passed to Gson so the TreeSet of ChatMessage is written with
        // its element type.
        Type retType = new TypeToken<BaseHttpResponse<TreeSet<ChatMessage>, Void>>() {
        }.getType();

        Gson gson = new GsonBuilder().create();
        BaseHttpResponse<TreeSet<ChatMessage>, Void> bse = new BaseHttpResponse<>();
        bse.setData(messages);
        String json = gson.toJson(bse, retType);
        Timber.d("Json:" + json);
        UIUtil.archive(activity, getArchivedChatKey(activity, opUId), json);
    }

    /**
     * Runs synchronously and calls onSuccess directly. If the archive returns null, Gson's
     * fromJson gives null and the callback receives null.
     */
    public void loadArchivedChat(BaseActivity activity, long opUId, TaskCallback<BaseHttpResponse<TreeSet<ChatMessage>, Void>> callback) {
        String json = UIUtil.loadFromArchive(activity, getArchivedChatKey(activity, opUId));
        Timber.d("Json:" + json);
        Type retType = new TypeToken<BaseHttpResponse<TreeSet<ChatMessage>, Void>>() {
        }.getType();
        Gson gson = new GsonBuilder().create();
        BaseHttpResponse<TreeSet<ChatMessage>, Void> bse = gson.fromJson(json, retType);
        callback.onSuccess(bse);
    }

    /**
     * The key depends only on the opponent id; for example, opUId 17 gives "qka_archive_chatme17".
     */
    private String getArchivedChatKey(BaseActivity activity, long opUId) {
        return "qka_archive_chat" + "me" + opUId;
    }

    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }

        return instance;
    }


    /**
     * The raw JSON is parsed by hand: the chat_num view shows data.new_msg_count, or is emptied
     * when data is null. Parse or view errors are only logged.
     */
    public void showChatMsgNum(final BaseActivity ctx, long opUId) {
        APIManager manager = APIManager.build(ApiURL.CHAT_NEW_MESSAGES);
        URLUtil.setUrlParam(manager, "me", opUId);
        chatMsgTask = ctx.executeOnBackground(manager, new SimpleRequestResult<Void, Void>() {
            @Override
            public boolean onResult(String json) {
                if (json != null) {
                    try {
                        TextView chatNum = (TextView) ctx.findViewById(R.id.chat_num);
                        JSONObject jo = new JSONObject(json);
                        if (!jo.isNull("data")) {
                            jo = jo.getJSONObject("data");
                            chatNum.setText(String.valueOf(jo.getInt("new_msg_count")));
                        } else {
                            chatNum.setText("");
                        }
                    } catch (Exception e) {
                        Timber.d("NEW_MESSAGES exception%s", e.getMessage());
                    }
                }
                return true;
            }
        });
    }

    public void updateNewChatMessageList(final BaseActivity ctx, TaskCallback<Set<NewChat>> callback) {
        APIManager manager = APIManager.build(ApiURL.CHAT_NEW_MESSAGES);
        manager.setGsonType(new TypeToken<BaseHttpResponse<Set<NewChat>, Void>>() {
        }.getType());
        // No value is given for the "me" parameter here, unlike showChatMsgNum, which passes the
        // opponent id.
        URLUtil.setUrlParam(manager, "me");
        chatMsgTask = ctx.executeOnBackground(manager, new SimpleRequestResult<Set<NewChat>, Void>() {

            @Override
            public void onResult(BaseHttpResponse<Set<NewChat>, Void> response) {
                // Status 1 with data counts as success. The callback runs only when the set differs
                // from the one held.
                if (response != null && response.getHead() != null && response.getHead().getStatus() == 1 && response.getData() != null) {
                    if (!newChatList.equals(response.getData())) {
                        newChatList.clear();
                        newChatList.addAll(response.getData());
                        if (callback != null) {
                            callback.onSuccess(response.getData());
                        }
                    }
                } else {
                    // On failure or missing data, the held set is cleared and an error is reported
                    // only if it held something. Repeated failures therefore report once, until a
                    // later success fills the set again.
                    if (!newChatList.isEmpty()) {
                        newChatList.clear();
                        if (callback != null) {
                            callback.onError("No chat messages");
                        }
                    }

                }
            }
        });
    }

    public void killChatMsgTask() {
        // cancel(true) also interrupts a running task; a finished task is left alone.
        if (chatMsgTask != null && chatMsgTask.getStatus() != AsyncTask.Status.FINISHED) {
            chatMsgTask.cancel(true);
        }
    }

    public Set<NewChat> getNewChatList() {
        return newChatList;
    }

    /**
     * The opponent and the fragment type go in a Bundle, and MainActivitySubHeader uses them to
     * show the chat fragment.
     */
    public static void openChat(BaseActivity activity, WOKerBaseInterface opObj) {
        Bundle b = new Bundle();
        b.putSerializable("opp_obj", opObj);
        b.putSerializable("wok_fragment_type", FragmentFactory.WOKFragment.CHAT_FRAGMENT);
        activity.startActivity(MainActivitySubHeader.class, b);
    }
}
