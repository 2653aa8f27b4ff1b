/*
 * Feeds a RecyclerView with battle rows, taken either from the Realm cache or from the home API,
 * and keeps paging cursors for further pages and for updates. The one-argument constructor reads
 * cached battles and falls back to the network when none are cached. The two-argument constructor
 * always fetches from the network, filtered by that user's id. Each result replaces mBattles, is
 * appended to it, or is moved to its top; it is then written back to Realm, and its cursors are
 * stored in QKHeaderInfo. While loading, loadingOffset adds empty placeholder rows to the count.
 */
package com.brabevex.quizking.adapter;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.model.More;
import com.brabevex.connectionlayer.model.WOKerBaseInterface;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.DateUtil;
import com.brabevex.corelibrary.widget.CircularImageView;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.listener.QKAdapterCallback;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.controller.BattleManager;
import com.brabevex.quizking.controller.ChatManager;
import com.brabevex.quizking.controller.QKRealmHelper;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.realm.BattleStatus;
import com.brabevex.quizking.realm.QKHeaderInfo;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;
import com.brabevex.quizking.realm.WOKerInfo;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import io.realm.Realm;
import io.realm.Sort;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class BattleFeedsAdapter extends RecyclerView.Adapter<BattleFeedsAdapter.ViewHolder> {

    /**
     * Battles in display order. Positions below its size map straight to it, and positions from
     * its size up to getItemCount() are placeholders.
     */
    private final List<Battle> mBattles = new LinkedList<>();

    private final QKAdapterCallback callback;
    /**
     * The running or last home request, kept so that a new load can detect one still in flight and
     * onStop can cancel it.
     */
    private WOKAsyncTask homeTask;
    /**
     * Paging cursors from the last response's More page data, null when none is known. A null
     * nextUrl makes the next non-update result replace the list instead of appending to it.
     */
    private String nextUrl;
    private String updatesUrl;
    /**
     * User whose battles are listed, or null for the current user's own feed; only the own feed
     * persists its next-page cursor.
     */
    private WOKerBaseInterface wokerBase;
    /**
     * Extra empty rows counted by getItemCount(): 10 while placeholders are shown, 0 otherwise.
     */
    private int loadingOffset;
    private BaseActivity mActivity;
    private UserBase currentUser;
    /**
     * The cell currently swiped open, shared by all holders so that at most one stays open.
     */
    private SwipeLayout openedCell;

    /**
     * Starts from the cache path, which may itself fall back to the network.
     */
    public BattleFeedsAdapter(QKAdapterCallback callback) {
        this.mActivity = (BaseActivity) callback.getCoreInterface();
        this.callback = callback;
        this.currentUser = UserManager.getUser();
        loadBattleFeeds();

    }

    public BattleFeedsAdapter(QKAdapterCallback callback, WOKerBaseInterface wokerBase) {
        this.mActivity = (BaseActivity) callback.getCoreInterface();
        this.callback = callback;
        this.currentUser = UserManager.getUser();
        // Shows 10 placeholders; reload() then drops the old cursors and fetches the first page
        // for wokerBase.
        mBattles.clear();
        setOnLoading();
        reload(wokerBase);
    }

    /**
     * Empties the list and forgets the cursors without notifying the view or cancelling a running
     * request; onStop() does the cancelling.
     */
    public void onDestroy() {
        mBattles.clear();
        nextUrl = null;
        updatesUrl = null;
    }

    /**
     * Restores the cursors saved by setNextURL and setUpdateURL, so the cached feed continues
     * paging where it stopped.
     */
    private void getPageAndUpdateURL() {
        QKHeaderInfo extraData = WOKerDataRealmHelper.getInstance().getUserExtra();
        nextUrl = extraData.getHomeNextPage();
        updatesUrl = extraData.getHomeUpdatesPage();
    }

    private void loadBattleFeeds() {
        getPageAndUpdateURL();
        WOKerDataRealmHelper.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Cached battles with any status but -1, the user's turn first, then the most
                // recently updated, then by ascending status.
                List<Battle> battles = realm.where(Battle.class).notEqualTo("status", -1).
                        sort(new String[]{"userInfo.turn", "updateDate", "status"},
                                new Sort[]{Sort.DESCENDING, Sort.DESCENDING, Sort.ASCENDING}).
                        findAll();
                // With an empty cache, show placeholders and fetch the first page from the network
                // instead.
                if (battles.isEmpty()) {
                    // Clearing nextUrl passes null as the page URL and routes the result through
                    // setAll instead of addAll.
                    nextUrl = null;
                    setOnLoading();
                    loadBattleFeeds(false);
                } else {
                    setAll(battles);
                }
            }
        });
    }

    /************** Adapter Methods **************/

    public void setAll(List<Battle> battles) {
        // Dropping loadingOffset here removes the placeholder rows in the same
        // notifyDataSetChanged.
        resetLoading();
        mBattles.clear();
        mBattles.addAll(battles);
        notifyDataSetChanged();
    }

    /**
     * Only removes the placeholder rows; battles already shown stay.
     */
    private void clear() {
        resetLoading();
        notifyDataSetChanged();
    }

    public void addAll(List<Battle> battles) {
        int pos = mBattles.size();
        mBattles.addAll(battles);
        // Appended rows start at the old size: with 20 shown and 10 received, positions 20 to 29
        // are notified.
        notifyItemRangeInserted(pos, battles.size());
    }

    /**
     * Moves battles received as updates to the top. With [A, B, C] shown and [C] received, C is
     * removed from index 2 and reinserted at 0, giving [C, A, B].
     */
    private void addTurnBattles(List<Battle> battles) {
        removeUpdatedBattles(battles);
        mBattles.addAll(0, battles);
        notifyItemRangeInserted(0, battles.size());
    }

    /**
     * Matches through indexOf, that is Battle.equals. Each removal is notified at its index right
     * away, so later indexes refer to the already shortened list.
     */
    private void removeUpdatedBattles(List<Battle> battleList) {
        for (Battle b : battleList) {
            int index = mBattles.indexOf(b);
            if (index != -1) {
                mBattles.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    private void resetLoading() {
        loadingOffset = 0;
    }

    /**
     * Replaces the list with 10 empty rows, which stay until setAll or clear resets loadingOffset.
     */
    private void setOnLoading() {
        mBattles.clear();
        loadingOffset = 10;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_battles, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Placeholder positions give null and keep the inflated layout without data.
        final Battle battle = getBattle(position);
        if (battle == null)
            return;

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        final WOKerInfo opponent = battle.getOpponent();

        holder.oppFullName.setText(opponent.getName());

        holder.userShortName.setText(currentUser.getFirstName());

        if (battle.getUserInfo() != null)
            holder.userScore.setText(battle.getUserInfo().getWokbits() + "");

        holder.oppShortName.setText(opponent.getFirstName());

        holder.oppScore.setText("" + opponent.getWokbits());

        holder.lastUpdate.setText(getDisplayedDiffTime(battle));

        int flagRes = UIUtil.getLanguageFlag(battle.getLanguageId());
        if (flagRes != 0) {
            holder.flagImg.setImageResource(flagRes);
            holder.flagImg.setVisibility(View.VISIBLE);
        } else holder.flagImg.setVisibility(View.GONE);

        BattleStatus battleStatus = battle.getBattleStatus();

        // The drawable is stopped first because a recycled holder may still run the animation of
        // the battle it showed before. It restarts only for a running battle on the user's turn.
        AnimationDrawable animationDrawable = (AnimationDrawable) holder.arrowPlay.getBackground();
        animationDrawable.stop();
        // Colours are green with the play arrow on the user's turn, amber while waiting for the
        // opponent, and purple once the battle is finished.
        if (!battleStatus.isFinished()) {
            holder.battleStatus.setText(R.string.battle_running);

            if (battle.getUserInfo() != null && battle.getUserInfo().isTurn()) {
                holder.arrowPlay.setVisibility(View.VISIBLE);
                holder.oppFullName.setTextColor(Color.rgb(69, 137, 66));
                holder.avatarPic.setBorderColor(Color.rgb(69, 137, 66));
                animationDrawable.start();
            } else {
                holder.arrowPlay.setVisibility(View.GONE);
                holder.oppFullName.setTextColor(Color.rgb(228, 169, 35));
                holder.avatarPic.setBorderColor(Color.rgb(228, 169, 35));
            }
        } else {
            holder.battleStatus.setText(R.string.battle_finished);
            holder.arrowPlay.setVisibility(View.GONE);
            holder.avatarPic.setBorderColor(Color.rgb(109, 44, 155));
            holder.oppFullName.setTextColor(Color.rgb(109, 44, 155));
        }


        // Tapping the avatar opens the rounds when the user must play, otherwise the opponent's
        // profile.
        AvatarManager.loadAvatar(mActivity, battle.getOpponent(), holder.avatarLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (battle.getUserInfo() != null && battle.getUserInfo().isTurn())
                    showRounds(battle);
                else
                    UserManager.showUserProfile(mActivity, battle.getOpponent().getId());
            }
        }, mActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size_large));

        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        if (battle.getChat() != null && battle.getChat().getCount() != 0) {
            holder.chatNumTV.setVisibility(View.VISIBLE);
            holder.chatNumTV.setText(String.valueOf(battle.getChat().getCount()));
        } else {
            holder.chatNumTV.setVisibility(View.INVISIBLE);
            holder.chatNumTV.setText("");
        }

        // The name always opens the rounds or the graph, whoever's turn it is.
        holder.oppFullName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRounds(battle);
            }
        });
        holder.chatBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatClick(battle);
            }
        });
    }

    /**
     * Null for placeholder positions and for RecyclerView.NO_POSITION (-1), so callers skip those
     * rows.
     */
    private Battle getBattle(int pos) {
        if (pos >= 0 && pos < mBattles.size()) {
            return mBattles.get(pos);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // For example, with no battles and placeholders on, 0 + 10 = 10 rows.
        return mBattles.size() + loadingOffset;
    }

    /**
     * Does nothing when no request was made or the last one has finished.
     */
    public void onStop() {
        if (homeTask != null && homeTask.getStatus() != AsyncTask.Status.FINISHED)
            homeTask.cancelRequest();
    }

    /************** View Holder for Battle Cell **************/


    public class ViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        CircularImageView avatarPic;
        TextView battleStatus;
        TextView lastUpdate;
        TextView oppFullName;
        TextView userShortName;
        TextView userScore;
        TextView oppShortName;
        TextView oppScore;
        ImageView arrowPlay;
        View chatBox;
        TextView chatNumTV;
        FrameLayout avatarLayout;
        ImageView flagImg;

        public ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            avatarPic = (CircularImageView) itemView.findViewById(R.id.avatarPic);
            avatarLayout = (FrameLayout) itemView.findViewById(R.id.avatar_layout);
            battleStatus = (TextView) itemView.findViewById(R.id.battle_status_lbl);
            lastUpdate = (TextView) itemView.findViewById(R.id.battle_last_update);
            oppFullName = (TextView) itemView.findViewById(R.id.battle_opp_full_name);
            userShortName = (TextView) itemView.findViewById(R.id.battle_user_short_name);
            userScore = (TextView) itemView.findViewById(R.id.battle_user_score);
            oppShortName = (TextView) itemView.findViewById(R.id.battle_opp_short_name);
            oppScore = (TextView) itemView.findViewById(R.id.battle_opp_score);
            arrowPlay = (ImageView) itemView.findViewById(R.id.battle_arrow_play_img);
            flagImg = (ImageView) itemView.findViewById(R.id.flag_IV);
            chatNumTV = (TextView) itemView.findViewById(R.id.chat_num);
            chatBox = itemView.findViewById(R.id.chat_box);

            // Delete asks for confirmation first. The battle is looked up at tap time because the
            // holder's position may have changed since binding.
            View deleteBtn = itemView.findViewById(R.id.delete_battle_btn);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Battle battle = getBattle(getAdapterPosition());
                    if (battle != null)
                        BattleManager.getInstance().showDeleteBattleDialog(mActivity, new SimpleTaskCallback<Void>() {
                            @Override
                            public void onTaskStarted() {
                                // An unfinished battle is first given up on the server, and the
                                // outcome is only logged. The battle is hidden and its row removed
                                // whether or not that call succeeds.
                                if (!battle.isFinished())
                                    BattleManager.getInstance().giveupBattle(mActivity, battle, new SimpleTaskCallback<Battle>() {
                                        @Override
                                        public void onSuccess(Battle result) {
                                            Timber.d("Battle %d is deleted!", result.getId());
                                        }

                                        @Override
                                        public void onError(String message) {
                                            Timber.d("Battle not deleted, %s", message);
                                        }
                                    });

                                QKRealmHelper.hideBattle(battle.getId());
                                mBattles.remove(ViewHolder.this.getAdapterPosition());
                                notifyItemRemoved(ViewHolder.this.getAdapterPosition());
                            }
                        });
                }
            });


            // Starting to open any cell closes the one recorded in openedCell. Closing clears the
            // record only when the closed cell is that one.
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    openedCell = layout;
                    //when the SurfaceView totally cover the BottomView.
                }

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    super.onStartOpen(layout);
                    if (openedCell != null)
                        openedCell.close(true, false);
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    super.onClose(layout);
                    if (openedCell != null && openedCell.equals(layout)) {
                        openedCell = null;
                    }
                }
            });
        }
    }

    /************** Helping Methods **************/

    private String getDisplayedDiffTime(Battle battle) {
        DateUtil.TimeStamp timeStamp;
        // An updateDate of 0 is shown as now.
        if (battle.getUpdateDate() != 0)
            timeStamp = DateUtil.getDiffTime(new Date(battle.getUpdateDate()));
        else
            timeStamp = DateUtil.TimeStamp.NOW;

        // The TimeStamp constant's name is used as a string resource name. A diff of 5 gives "5"
        // followed by that string, while NOW shows the string alone.
        int strResPlacer = mActivity.getResources().getIdentifier(timeStamp.name(),
                "string", mActivity.getPackageName());
        String strTime = mActivity.getString(strResPlacer);

        if (timeStamp != DateUtil.TimeStamp.NOW)
            return String.valueOf(timeStamp.getDiffTime()) + strTime;
        else
            return strTime;
    }

    private void showRounds(Battle battle) {
        Bundle bundle = new Bundle();
        bundle.putLong("battle_obj", battle.getId());
        BattleStatus battleStatus = battle.getBattleStatus();
        // Ongoing and requested battles open the rounds screen and any other status opens the
        // graph; both get the battle id under "battle_obj".
        if (battleStatus == BattleStatus.ONGOING || battleStatus == BattleStatus.ONREQUEST)
            callback.openBattleRounds(bundle);
        else
            callback.openBattleGraph(bundle);
    }

    public void onChatClick(Battle battle) {
        // Passes a copy detached from Realm; an opponent loaded from the network is not managed and
        // goes as it is.
        WOKerInfo opponent = battle.getOpponent();
        ChatManager.openChat(mActivity, opponent.isManaged() ? WOKerDataRealmHelper.getInstance().getRealm().copyFromRealm(opponent) : opponent);
    }

    /************** Network Methods **************/

    public void reload(WOKerBaseInterface wokerBase) {
        // The current rows stay until the first page for the new user arrives.
        resetAdapter();
        this.wokerBase = wokerBase;
        loadBattleFeeds(false);
    }

    public void reload() {
        resetAdapter();
        // Goes back to the cache path, which also reloads the saved cursors.
        loadBattleFeeds();
    }

    /**
     * Cancels the running request and drops the user filter and both cursors.
     */
    private void resetAdapter() {
        onStop();
        this.wokerBase = null;

        nextUrl = null;
        updatesUrl = null;
    }

    public void loadBattleFeeds(boolean updates) {
        // Requests one page of battles, using the updatesUrl cursor for updates and nextUrl
        // otherwise, and passes null when that cursor is unknown.
        APIManager apiManager = APIManager.build(ApiURL.QK_HOME, APIVersion.API_2_7);

        // Only a feed for a given user sends uid.
        if (wokerBase != null)
            apiManager.addNamedPair("uid", wokerBase.getId());
        apiManager.setGsonType(new TypeToken<BaseHttpResponse<List<Battle>, More>>() {
        }.getType());
        apiManager.setNextPageUrl(updates ? updatesUrl : nextUrl);

        // While a request is in flight, only a plain page load with both cursors known replaces
        // it. Any other call returns and leaves the refresh indicator on if an updates cursor
        // exists.
        if (homeTask != null && homeTask.getStatus() != AsyncTask.Status.FINISHED) {
            if (!updates && nextUrl != null && updatesUrl != null) {
                homeTask.cancelRequest();
            }
            else {
                callback.setRefreshing(updatesUrl != null);
                return;
            }
        }
        homeTask = mActivity.executeAPI(apiManager, new SimpleRequestResult<List<Battle>, More>() {
            @Override
            public void onResult(BaseHttpResponse<List<Battle>, More> baseResult) {
                try {
                    // Updates go to the top and report their first battle. A page load appends
                    // when a next cursor existed and otherwise replaces the whole list.
                    if (baseResult.isDoneData()) {
                        if (updates) {
                            addTurnBattles(baseResult.getData());
                            if (!baseResult.getData().isEmpty())
                                callback.onNewUpdates(baseResult.getData().get(0));
                        } else {
                            if (nextUrl != null)
                                addAll(baseResult.getData());
                            else
                                setAll(baseResult.getData());
                        }
                        // Every received battle is written to Realm, also for another user's feed.
                        storeBattles(baseResult.getData());
                    } else {
                        // Without data, the placeholders are dropped only when no updates cursor
                        // is known.
                        if (updatesUrl == null) {
                            clear();
                        }
                    }

                    // New cursors overwrite old ones only when present. The next cursor is
                    // persisted for the own feed only, the updates cursor always.
                    if (baseResult.getMore() != null && baseResult.getMore().getPage() != null) {
                        if (baseResult.getMore().getPage().getNext() != null) {
                            nextUrl = baseResult.getMore().getPage().getNext();
                            if (wokerBase == null)
                                setNextURL(nextUrl);
                        }
                        if (baseResult.getMore().getPage().getUpdates() != null) {
                            updatesUrl = baseResult.getMore().getPage().getUpdates();
                            setUpdateURL(updatesUrl);
                        }
                    }
                } finally {
                    // The refresh indicator is turned off even if handling the result throws.
                    callback.setRefreshing(false);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // On failure only the placeholders go; the shown battles and the cursors are kept.
                clear();
            }
        });
    }

    /**
     * Adds or overwrites the received battles, in one transaction, in the cache that the
     * no-argument constructor reads from.
     */
    private void storeBattles(final List<Battle> battles) {
        WOKerDataRealmHelper.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(battles);
            }
        });
    }

    /**
     * The saved cursors are what getPageAndUpdateURL restores when the feed is rebuilt from cache.
     */
    private void setNextURL(final String nextURL) {
        WOKerDataRealmHelper.getInstance().executeExtraTransaction(new WOKerDataRealmHelper.SimpleModelUpdateUpdateCallback<QKHeaderInfo>() {
            @Override
            public void update(QKHeaderInfo extraData) {
                extraData.setHomeNextPage(nextURL);
            }
        });
    }

    private void setUpdateURL(final String updateURL) {
        WOKerDataRealmHelper.getInstance().executeExtraTransaction(new WOKerDataRealmHelper.SimpleModelUpdateUpdateCallback<QKHeaderInfo>() {
            @Override
            public void update(QKHeaderInfo extraData) {
                extraData.setHomeUpdatesPage(updateURL);
            }
        });
    }
}
