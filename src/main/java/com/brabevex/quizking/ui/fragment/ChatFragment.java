/*
 * Shows a two-party chat with the opponent passed in the activity's intent, keeping messages in a
 * sorted TreeSet that the list adapter reads directly. On view creation it loads the archived
 * conversation, and while resumed a Timer polls the server every three seconds for messages after
 * lastMid, handing each request to the main thread through a Handler; a swipe refresh from the top
 * fetches messages older than the first one shown. A sent message is shown at once with a
 * provisional id, queued, and submitted one at a time, and each server reply swaps in the real id.
 * Pausing stops the timer, stopping cancels running requests, and destruction archives the set.
 */
package com.brabevex.quizking.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.WOKerBaseInterface;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.DateUtil;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.quizking.R;
import com.brabevex.quizking.adapter.ChatMessagesAdapter;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.controller.ChatManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.ChatMessage;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import timber.log.Timber;

public class ChatFragment extends BaseFragment implements View.OnClickListener {

    private EditText etChatMessage;
    private StickyListHeadersListView chatListView;
    private Button btnSendMessage;

    /**
     * Sorted by ChatMessage's own ordering; the code treats first() as the oldest and last() as
     * the newest message. The same set is given to the adapter, so every change is followed by
     * notifyDataSetChanged.
     */
    private TreeSet<ChatMessage> chatMessages = new TreeSet<ChatMessage>();

    private WOKerBaseInterface opp;// opponent of conversation

    private View rootView;

    private ChatMessagesAdapter chatMessagesAdapter;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    private WOKAsyncTask conversationTask;

    private WOKAsyncTask submitMsgTask;

    private Timer conversationTimer;

    /**
     * Checked by each timer tick and by getConversationPeriodically; true makes ticks skip their
     * request without cancelling the timer.
     */
    private boolean stopTimer;

    private static final int SCROLL_DELAY_TIME = 500;
    /**
     * True while a chat fetch is in flight, so timer ticks don't stack a second request on top of
     * it.
     */
    protected boolean isGetConversationRequestRunning;

    private Handler handler;

    /**
     * FIFO of messages already shown locally but not yet accepted by the server; the head is
     * removed only after a successful submit.
     */
    private Queue<ChatMessage> sentMessages;

    /**
     * Newest mid known from the server; -1 means none yet, and polls then ask without a mid.
     */
    private long lastMid = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread in onCreate, so runnables posted from the Timer thread run on
        // the main thread.
        handler = new Handler();
        // opp comes from the hosting activity's intent extra "opp_obj"; later code calls
        // opp.getId() without a null check, so the extra has to be present.
        Bundle bundle = baseActivity.getIntent().getExtras();

        if (bundle != null) {
            opp = (WOKerBaseInterface) bundle.getSerializable("opp_obj");
        }
    }

    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        // The loading indicator is turned off again in loadChat on a result, an error, or when the
        // device is offline.
        if (baseActivity instanceof MainActivitySubHeader) {
            ((MainActivitySubHeader) baseActivity).showLoading(true);
        }

        rootView = inflater.inflate(R.layout.fragment_chat, null);

        chatListView = (StickyListHeadersListView) rootView.findViewById(R.id.chatList);
        mSwipyRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final SwipyRefreshLayoutDirection direction) {

                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // load older messages before the first one shown
                    APIManager manager = APIManager.build(ApiURL.CHAT);
                    // Asks for messages before the oldest one shown; e.g. if the first mid is 120
                    // the request carries 120 and 1. With an empty set it falls back to a plain
                    // fetch.
                    if (!chatMessages.isEmpty()) {
                        URLUtil.setUrlParam(manager, "me", opp.getId(), chatMessages.first().getMid(), 1);
                    } else {
                        URLUtil.setUrlParam(manager, "me", opp.getId());
                    }

                    // false keeps the list position, so older messages appear above without a jump
                    // to the end.
                    loadChat(manager, false);

                }
            }
        });

        btnSendMessage = (Button) rootView.findViewById(R.id.btnSendMessage);
        btnSendMessage.setOnClickListener(this);

        etChatMessage = (EditText) rootView.findViewById(R.id.etChatMessage);

        // The adapter shares chatMessages; its success callback scrolls to the end and its error
        // callback shows the message as a toast.
        chatMessagesAdapter = new ChatMessagesAdapter(baseActivity, chatMessages,
                new SimpleTaskCallback<Integer>() {

                    @Override
                    public void onSuccess(Integer result) {
                        scrollToEnd();
                    }

                    @Override
                    public void onError(String errorMSG) {
                        UIUtil.showToast(baseActivity, errorMSG);
                    }
                }, opp);

        chatListView.setAdapter(chatMessagesAdapter);

        etChatMessage.setOnClickListener(this);

        baseActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Created here, not at the field, so each new view starts with an empty send queue.
        sentMessages = new ArrayDeque<ChatMessage>();

        init();

        return rootView;
    }

    private void init() {
        // Ticks skip while the archive loads; both callbacks reset the flag so polling can proceed
        // afterwards.
        stopTimer = true;
        ChatManager.getInstance().loadArchivedChat(baseActivity, opp.getId(),
                new SimpleTaskCallback<BaseHttpResponse<TreeSet<ChatMessage>, Void>>() {

                    public void onSuccess(
                            BaseHttpResponse<TreeSet<ChatMessage>, Void> response) {

                        if (response != null && response.getData() != null
                                && !response.getData().isEmpty()) {
                            chatMessages.addAll(response.getData());

                            // Polls after this ask only for messages newer than the last archived
                            // one.
                            lastMid = chatMessages.last().getMid();

                            chatMessagesAdapter.notifyDataSetChanged();

                            scrollToEnd();
                        } else {
                            getConversationPeriodically();
                        }

                        stopTimer = false;
                    };

                    @Override
                    public void onError(String errorMSG) {
                        UIUtil.showToast(baseActivity, errorMSG);
                        stopTimer = false;
                    };
                });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop, which blocks touches on the whole window; touches come back once the
        // fragment starts again.
        baseActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared first so getConversationPeriodically does not bail out after onPause set it.
        stopTimer = false;
        getConversationPeriodically();
    }

    private void getConversationPeriodically() {

        // A non-null timer means polling is already running, so repeated calls never start a
        // second one.
        if (conversationTimer == null && !stopTimer) {

            conversationTimer = new Timer();

            // First tick at once, then every 3000 ms; ticks run on the Timer thread, so the
            // request itself is built on the main thread via handler.
            conversationTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    if (!isGetConversationRequestRunning && !stopTimer) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                APIManager manager = APIManager.build(ApiURL.CHAT);

                                // e.g. with lastMid 57 the request carries 57, so only later
                                // messages come back.
                                if (lastMid != -1) {
                                    URLUtil.setUrlParam(manager, "me", opp.getId(), lastMid);
                                } else {
                                    URLUtil.setUrlParam(manager, "me", opp.getId());
                                }

                                // true: scroll to the newest message once new ones arrive.
                                loadChat(manager, true);
                            }
                        });

                    }
                }
            }, 0, 3000L);
        }
    }

    @Override
    public void onPause() {
        stopPeriodicTimer();
        super.onPause();
    }

    private void stopPeriodicTimer() {
        // Set before cancelling so a tick already running sees it and posts nothing.
        stopTimer = true;
        if (conversationTimer != null) {
            // cancel stops further ticks and purge drops the cancelled task; nulling the field
            // lets onResume create a fresh timer.
            conversationTimer.cancel();
            conversationTimer.purge();
            conversationTimer = null;
        }
    }

    @Override
    public void onStop() {

        baseActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Unfinished tasks are cancelled with interruption; nulling the fields lets later calls
        // start new requests, while sentMessages keeps its entries.
        if (submitMsgTask != null && submitMsgTask.getStatus() != AsyncTask.Status.FINISHED) {
            submitMsgTask.cancel(true);
            submitMsgTask = null;
        }

        if (conversationTask != null && conversationTask.getStatus() != AsyncTask.Status.FINISHED) {
            conversationTask.cancel(true);
            conversationTask = null;
        }

        super.onStop();
    }

    /**
     * Shared by polling and top refresh: the caller sets the URL params, and scroll chooses
     * whether to move to the newest message after a merge.
     */
    private void loadChat(APIManager manager, final boolean scroll) {

        // This is set before sending so timer ticks skip while the request runs. onResult and
        // onError clear it, and so does an offline attempt, which sends nothing.
        isGetConversationRequestRunning = true;

        // The anonymous TypeToken subclass keeps the generic type past erasure, so the response
        // parses into a TreeSet of ChatMessage.
        Type gsonType = new TypeToken<BaseHttpResponse<TreeSet<ChatMessage>, Void>>() {
        }.getType();
        manager.setGsonType(gsonType);

        if (WOKUtils.isOnline(baseActivity)) {
            conversationTask = baseActivity.executeAPI(manager,
                    new SimpleRequestResult<TreeSet<ChatMessage>, Void>() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onResult(
                                BaseHttpResponse<TreeSet<ChatMessage>, Void> result) {

                            try {
                                int status = result.getHead().getStatus();
                                // A -1 status counts as failure: nothing is merged, but the
                                // indicator and running flag below are still reset.
                                if (status != -1) {

                                    TreeSet<ChatMessage> newMessages = result.getData();

                                    if (newMessages != null && !newMessages.isEmpty()) {
                                        // addAll merges into the sorted set, so entries equal
                                        // under ChatMessage's ordering are dropped and older pages
                                        // land at the front.
                                        chatMessages.addAll(newMessages);

                                        lastMid = chatMessages.last().getMid();

                                        // Posted to the list so the refresh and scroll run after
                                        // the current handling; the scroll targets the last row,
                                        // e.g. 30 messages scrolls to position 29.
                                        chatListView.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                chatMessagesAdapter.notifyDataSetChanged();

                                                if (scroll) {
                                                    chatListView
                                                            .smoothScrollToPosition(chatMessages
                                                                    .size() - 1);
                                                }
                                            }
                                        });

                                    }
                                }

                                if (baseActivity instanceof MainActivitySubHeader) {
                                    ((MainActivitySubHeader) baseActivity).showLoading(false);
                                }

                                isGetConversationRequestRunning = false;

                            } finally {
                                // Runs even if handling the result throws, so the refresh spinner
                                // does not stay on.
                                mSwipyRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            mSwipyRefreshLayout.setRefreshing(false);
                            if (baseActivity instanceof MainActivitySubHeader) {
                                ((MainActivitySubHeader) baseActivity).showLoading(false);
                            }
                            isGetConversationRequestRunning = false;
                        }
                    });
        } else {
            // Offline, nothing is sent, so the spinner, loading indicator and running flag are
            // reset at once.
            mSwipyRefreshLayout.setRefreshing(false);
            if (baseActivity instanceof MainActivitySubHeader) {
                ((MainActivitySubHeader) baseActivity).showLoading(false);
            }
            isGetConversationRequestRunning = false;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.sHeader_backBtn: {
            baseActivity.onBackPressed();
            break;
        }
        case R.id.btnSendMessage: {
            onSendMessageClick();
            break;
        }

        // Tapping the input field scrolls to the newest message.
        case R.id.etChatMessage: {
            scrollToEnd();
            break;
        }

        }
    }

    private void scrollToEnd() {
        // The size is read when the delayed runnable runs 500 ms later, so messages added
        // meanwhile are included.
        if (chatListView != null && chatMessages != null && !chatMessages.isEmpty()) {
            chatListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatListView.smoothScrollToPosition(chatMessages.size() - 1);
                }
            }, SCROLL_DELAY_TIME);
        }
    }

    private void onSendMessageClick() {

        String msg = etChatMessage.getText().toString().trim();

        // Whitespace-only input trims to empty and is ignored.
        if (msg.isEmpty()) {
            return;
        }

        final ChatMessage message = new ChatMessage();
        message.setMsg(msg);
        if (!chatMessages.isEmpty()) {
            // A provisional id one past the newest, e.g. 41 becomes 42, keeps the message last in
            // the set until updateChatMessage swaps in the server's id; with an empty set no mid
            // is set.
            message.setMid(chatMessages.last().getMid() + 1L);
        }
        // seen stays -1 until the server accepts the message and updateChatMessage sets it to 1.
        message.setSeen(-1);
        message.setDate(DateUtil.getCurrentUTCDate());

        message.setUid(String.valueOf(UserManager.getUser().getId()));

        chatMessages.add(message);

        // setSelection jumps straight to the new row rather than scrolling smoothly.
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                chatMessagesAdapter.notifyDataSetChanged();
                chatListView.setSelection(chatMessages.size() - 1);
            }
        });

        // Queued before sending, so a submit already in flight picks it up when it finishes.
        sentMessages.add(message);
        checkMessageQueueToServer();

        etChatMessage.setText("");
    }

    private void checkMessageQueueToServer() {

        // Peek, not poll: the message leaves the queue only after the server accepts it.
        final ChatMessage message = sentMessages.peek();

        // One submit at a time; the running one calls this method again when done, draining the
        // queue in order.
        if (submitMsgTask != null && submitMsgTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        if (message != null) {
            if (WOKUtils.isOnline(getActivity())) {
                APIManager manager = APIManager.build(ApiURL.CHAT_SUBMIT);

                Type gsonType = new TypeToken<BaseHttpResponse<ChatMessage, Void>>() {
                }.getType();
                manager.setGsonType(gsonType);

                URLUtil.setUrlParam(manager, "me", opp.getId());
                manager.setBodyJson(serializeChatMessage(message));
                submitMsgTask = baseActivity.executeAPI(manager,
                        new SimpleRequestResult<ChatMessage, Void>() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void onResult(BaseHttpResponse<ChatMessage, Void> result) {
                                int status = result.getHead().getStatus();
                                // On success the head is removed and its row takes the server's
                                // id; on -1 the head stays and the call below sends that same
                                // message again.
                                if (status != -1) {
                                    ChatMessage sentMessage = sentMessages.poll();
                                    if (sentMessage != null) {
                                        updateChatMessage(sentMessage, result.getData());
                                    }
                                } else {
                                    UIUtil.showToast(baseActivity, result.getHead()
                                            .getMessage());
                                }

                                submitMsgTask = null;
                                checkMessageQueueToServer();
                            }
                        });
            } else {
                // Offline, the message stays queued and goes out on the next call, such as the
                // next send.
                UIUtil.showToast(baseActivity, R.string.connection_error);
            }
        }
    }

    private void updateChatMessage(ChatMessage oldItem, ChatMessage newItem) {
        if (chatMessages != null && !chatMessages.isEmpty()) {
            for (ChatMessage chatMessage : chatMessages) {
                // Matches by the provisional mid from onSendMessageClick, then adopts the server's
                // mid and sets lastMid so polling resumes after it.
                if (chatMessage.getMid() == oldItem.getMid()) {
                    chatMessage.setMid(newItem.getMid());
                    chatMessage.setSeen(1);
                    chatMessage.setDate(DateUtil.getCurrentUTCDate());
                    lastMid = newItem.getMid();
                    chatMessagesAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private String serializeChatMessage(ChatMessage chatMessage) {
        JSONObject json = new JSONObject();

        try {
            // The body holds only the text, e.g. {"msg":"hi"}, while the recipient goes in the
            // URL; a JSONException is logged and the object is returned as built.
            json.put("msg", chatMessage.getMsg());
        } catch (JSONException e) {
            Timber.d("serialize message before send > " + e.getMessage());
        }

        return json.toString();
    }

    @Override
    public void onDestroy() {

        // Hands the whole set with opp's id to ChatManager, the counterpart of loadArchivedChat in
        // init.
        ChatManager.getInstance().archive(baseActivity, chatMessages, opp.getId());

        super.onDestroy();
    }

}
