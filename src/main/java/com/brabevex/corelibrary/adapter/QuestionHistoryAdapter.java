/*
 * Shows the change history of a question as a RecyclerView list, with one line of text and a local
 * date per log entry. showQuestionHistory either reuses a history the QuestionHistoryInterface
 * already holds or fetches it page by page from the server, appending each page to that object's
 * own list. Only when the last page arrives is that list copied into the adapter, sorted and
 * redrawn. Log types become localized sentences, and tag entries get a clickable span that opens a
 * wiki link in the app. The interface's fetching and fetched flags carry the load state between
 * calls.
 */
package com.brabevex.corelibrary.adapter;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.More;
import com.brabevex.connectionlayer.model.QuestionHistoryInterface;
import com.brabevex.connectionlayer.model.QuestionLog;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.DateUtil;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.R;
import com.brabevex.corelibrary.style.WOKClickableSpan;
import com.brabevex.corelibrary.util.CoreUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class QuestionHistoryAdapter extends RecyclerView.Adapter<QuestionHistoryAdapter.MyViewHolder> {


    /**
     * The adapter's own sorted copy of the entries. The question's history list is filled
     * separately during paging and copied in by setAll.
     */
    private final List<QuestionLog> mData;
    private CoreInterface ctx;

    public QuestionHistoryAdapter(CoreInterface ctx) {
        this.ctx = ctx;
        this.mData = new ArrayList<>();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_question_history, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // getItem returns null for an out-of-range position, and the row is then left unbound.
        QuestionLog log = getItem(position);
        if (log == null)
            return;

        formatLogText(log, holder.msgTV);
        holder.dateTV.setText(DateUtil.getLocalDate(log.getDate()));
    }

    /**
     * The bounds check returns null instead of throwing. With 3 entries, for example, positions -1
     * and 3 both give null.
     */
    private QuestionLog getItem(int position) {
        if (mData.isEmpty() || position < 0 || position >= mData.size())
            return null;
        return mData.get(position);
    }

    private void formatLogText(QuestionLog questionLog, TextView textView) {
        // A log without a user gets a copy of the base user from the CoreInterface, and the log
        // keeps it, so this branch runs only once per entry.
        if (questionLog.getUser() == null)
            questionLog.setUser(ctx.getWOKerBaseCopy());
        String name = questionLog.getUser().getName();
        // Each type from 0 to 14 picks a format string filled with the user name. Types 8 and 9
        // also link the tag name, and type 13 adds the comment, both through HTML-rendering
        // helpers. A type outside this range sets no text.
        switch (questionLog.getType()) {
            case 0:
                textView.setText(String.format(ctx.getContext().getString(R.string.question_history_created), name));
                break;
            case 1:
                textView.setText(String.format(ctx.getContext().getString(R.string.question_history_alerted), name));
                break;
            case 2:
                textView.setText(String.format(ctx.getContext().getString(R.string.question_history_updated_question), name));
                break;
            case 3:
                textView.setText(String.format(ctx.getContext().getString(R.string.question_history_updated_answer), name));
                break;
            case 4:
                textView.setText(String.format(ctx.getContext().getString(R.string.question_history_updated_class), name));
                break;
            case 5:
                textView.setText(String.format(ctx.getContext().getString(R.string.question_history_add_pic), name));
                break;
            case 6:
                textView.setText(String.format(ctx.getContext().getString(R.string.question_history_update_pic), name));
                break;
            case 7:
                textView.setText(String.format(ctx.getContext().getString(R.string.question_history_updated_category), name));
                break;
            case 8:
                textView.setText(getSpannableTag(R.string.question_history_add_tag, name, questionLog.getInfo().getTagName(), questionLog.getLngAbbreviation()));
                break;
            case 9:
                textView.setText(getSpannableTag(R.string.question_history_delete_tag, name, questionLog.getInfo().getTagName(), questionLog.getLngAbbreviation()));
                break;
            case 10:
                textView.setText(String.format(ctx.getContext().getString(R.string.question_history_added_to_quiz), name));
                break;

            case 11:
                textView.setText(String.format(ctx.getContext().getString(R.string.question_history_remove_from_quiz), name));
                break;

            case 12:
                textView.setText(String.format(ctx.getContext().getString(R.string.question_history_get_ownership), name));
                break;

            case 13:
                textView.setText(getSpannableComment(name, questionLog.getInfo().getComment()));
                break;

            case 14:
                textView.setText(String.format(ctx.getContext().getString(R.string.question_history_add_extra_info), name));
                break;
        }

    }

    /**
     * Both values are HTML-escaped before going into the format string, so markup typed by a user
     * shows as literal text while the resource's own tags still render.
     */
    private SpannableString getSpannableComment(String name, String comment) {
        name = htmlEncode(name);
        comment = htmlEncode(comment);
        Spanned htmlTag;
        // API 24 and later take the flags argument; older levels only have the single-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlTag = Html.fromHtml(String.format(ctx.getContext().getString(R.string.question_history_added_comment), name, comment), Html.FROM_HTML_MODE_LEGACY);
        } else {
            htmlTag = Html.fromHtml(String.format(ctx.getContext().getString(R.string.question_history_added_comment), name, comment));
        }
        return new SpannableString(htmlTag);
    }

    private SpannableString getSpannableTag(int strignId, String name, final String tag, final String lngAbbreviation) {

        Spanned text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(String.format(ctx.getContext().getString(strignId), htmlEncode(name), htmlEncode(tag)), Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(String.format(ctx.getContext().getString(strignId), htmlEncode(name), htmlEncode(tag)));
        }

        SpannableString spannableString = new SpannableString(text);

        try {
            // The span goes on the first occurrence of the raw tag in the rendered text. fromHtml
            // has turned the escaped entities back into plain characters, so the displayed text
            // contains the tag as given.
            int startIndex = text.toString().indexOf(tag);

            WOKClickableSpan click = new WOKClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WOKUtils.openWOKApp(ctx.getContext(), new Uri.Builder().scheme("wikimaster").authority("wiki")
                            .appendQueryParameter("tagName", tag)
                            .appendQueryParameter("lngAbbreviation", lngAbbreviation)
                            .appendQueryParameter("back_home", String.valueOf(false))
                            .build());
                }

            };
            // A null tag, or a tag that is not found (indexOf gives -1), makes this block throw.
            // The exception is logged and the text is returned without a clickable span.
            spannableString.setSpan(click, startIndex, startIndex + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Timber.e("Make tag clickable exception %s", e.getMessage());
        }

        return spannableString;
    }

    /**
     * Passes null through unchanged instead of handing it to TextUtils.htmlEncode.
     */
    private static String htmlEncode(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns at once while a fetch is running, so pages are not requested twice. A fetched
     * history is shown from memory; otherwise the list and any pages kept from a failed fetch are
     * cleared before paging starts.
     */
    public void showQuestionHistory(QuestionHistoryInterface questionHistory, final SimpleTaskCallback<String> callback) {
        if (questionHistory.isFetching())
            return;
        if (questionHistory.isFetched()) {
            callback.onSuccess("Question history Loaded successfully!");
            setAll(questionHistory.getHistory());
        } else {
            // The fetching flag is set before any request, so a second call during paging returns
            // early. Every end of the paging chain below clears it again.
            questionHistory.setFetching(true);
            questionHistory.getHistory().clear();
            mData.clear();
            notifyDataSetChanged();
            getQuestionHistory(questionHistory, callback, null);
        }
    }

    /**
     * Replaces the contents, sorts them by QuestionLog's own natural ordering, and then redraws
     * everything. Only mData is sorted; the source list keeps the server order.
     */
    private void setAll(List<QuestionLog> questionLogList) {
        mData.clear();
        mData.addAll(questionLogList);
        Collections.sort(mData);
        notifyDataSetChanged();
    }

    /**
     * Requests one page of history for the question id; nextPage is null for the first page and
     * the server's next URL afterwards. Each successful page is added to question.getHistory(),
     * and the method calls itself until no next URL comes back. For example, three pages run as
     * null, then url2, then url3, and only the third response marks the history fetched and copies
     * all three pages into mData.
     */
    private void getQuestionHistory(final QuestionHistoryInterface question, final SimpleTaskCallback<String> callback, @Nullable final String nextPage) {
        long qid = question.getId();
        final APIManager manager = APIManager.build(CommonAPI.QUESTION_HISTORY, APIVersion.API_2_7);
        manager.setNextPageUrl(nextPage);
        URLUtil.setUrlParam(manager, qid);

        // The anonymous TypeToken keeps the generic types, so Gson can parse data as a list of
        // QuestionLog and more as More.
        manager.setGsonType(new TypeToken<BaseHttpResponse<List<QuestionLog>, More>>() {
        }.getType());

        new WOKAsyncTask.WOKAsyncTaskHandler<List<QuestionLog>, More>(ctx, manager, new SimpleRequestResult<List<QuestionLog>, More>() {

            @Override
            public void onResult(BaseHttpResponse<List<QuestionLog>, More> response) {
                if (response.isSuccess()) {
                    if (response.getData() != null)
                        question.getHistory().addAll(response.getData());
                    String followingPage = null;
                    // A missing more or page object counts as the last page.
                    if (response.getMore() != null && response.getMore().getPage() != null)
                        followingPage = response.getMore().getPage().getNext();
                    if (followingPage == null) {
                        question.setFetched();
                        question.setFetching(false);
                        callback.onSuccess("Question history Loaded successfully!");
                        setAll(question.getHistory());

                    } else
                        getQuestionHistory(question, callback, followingPage);
                } else {
                    // On a failed page, the entries from earlier pages stay in the question's
                    // history. showQuestionHistory clears them before the next attempt, because
                    // the fetched flag was not set.
                    question.setFetching(false);
                    callback.onError("Request failed");
                }
                // The server's head message is toasted only for the first page's response, and
                // only when that response is done with no body and asks for printing.
                if (nextPage == null && response.isDoneNoBody() && response.getHead().isPrint())
                    CoreUtil.makeToast(ctx.getContext(), response.getHead().getMessage(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(String errorMessage) {
                // On a transport-level failure, the error is reported and the flag is cleared so a
                // later showQuestionHistory can retry.
                callback.onError(errorMessage);
                question.setFetching(false);
            }
        });
    }

    /**
     * Appends at the end without sorting and notifies only the inserted position, so the rest of
     * the list is not rebound.
     */
    public void addItem(QuestionLog questionLog) {
        mData.add(questionLog);
        notifyItemInserted(mData.size() - 1);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        final TextView msgTV, dateTV;

        public MyViewHolder(View itemView) {
            super(itemView);
            msgTV = (TextView) itemView.findViewById(R.id.history_msg);
            // LinkMovementMethod lets the clickable tag spans in the message receive taps; without
            // it the spans are only styled text.
            msgTV.setMovementMethod(LinkMovementMethod.getInstance());
            dateTV = (TextView) itemView.findViewById(R.id.history_date);

        }
    }
}
