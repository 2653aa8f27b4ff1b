/*
 * Shows the user's battles in a RecyclerView backed by BattleFeedsAdapter, which loads pages and
 * reports back through the QKAdapterCallback methods (refresh state, new updates, opening the
 * rounds or graph screen). Feeds are requested from several places: a pull at the top reloads the
 * adapter and calls loadBattleFeeds(true); a pull at the bottom and endless scrolling call
 * loadBattleFeeds(false); a timer started in onResume calls loadBattleFeeds(true) every 10 s after
 * a 1 s delay, posting through the main handler. onPause stops the timer and the adapter's work
 * and saves the scroll position in the BattleManager singleton, and onCreateView restores it
 * shortly after building the list. A result from the battle rounds screen reloads the list.
 */
package com.brabevex.quizking.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.model.WOKerBaseInterface;
import com.brabevex.corelibrary.listener.EndlessListener;
import com.brabevex.corelibrary.widget.Dialogs;
import com.brabevex.quizking.R;
import com.brabevex.quizking.adapter.BattleFeedsAdapter;
import com.brabevex.quizking.common.listener.QKAdapterCallback;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.controller.BattleManager;
import com.brabevex.quizking.controller.QKRealmHelper;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.ui.activity.BattleGraphActivity;
import com.brabevex.quizking.ui.activity.BattleRoundsActivity;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class MainScreenFragment extends BaseFragment
    implements QKAdapterCallback<BattleFeedsAdapter.ViewHolder, Battle>,
        View.OnClickListener
{
    private static final String TAG = "Main Screen Battles";
    private LinearLayoutManager mLayoutManager;
    /**
     * Period between the periodic feed checks.
     */
    private final int CHECK_TIME_LOOPER = 10000; // in ms
    /**
     * Delay before the first periodic check after resume.
     */
    private final int CHECK_TIME_DELAY = 1000; //in ms
    /**
     * Replaced on each resume and cancelled on pause, so only one periodic check runs at a time.
     */
    private Timer timer;

    private RecyclerView mRecyclerView;
    private BattleFeedsAdapter mAdapter;
    private TextView updatesTV;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    /**
     * Created in onCreateView on the main thread, which runs before onResume starts the timer that
     * posts through it.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
    {
        View view =  inflater.inflate(R.layout.fragment_main, container,
            false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        updatesTV = (TextView) view.findViewById(R.id.updatesTV);
        updatesTV.setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(baseActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // If the launching intent carries an "opp_obj" extra, the adapter is built with that
        // object cast to WOKerBaseInterface; otherwise the plain adapter is used.
        if(baseActivity.getIntent() != null){
            if( baseActivity.getIntent().getSerializableExtra("opp_obj") != null) {
                mAdapter = new BattleFeedsAdapter(this, (WOKerBaseInterface) baseActivity.getIntent().getSerializableExtra("opp_obj"));
            }else{
                mAdapter = new BattleFeedsAdapter(this);
            }
        }else {
            mAdapter = new BattleFeedsAdapter(this);
        }
        mRecyclerView.setAdapter(mAdapter);
        EndlessListener scrollListener = new EndlessListener(mLayoutManager){

            @Override
            public void onLoadMore() {
                // Requests the next page with the same call that a bottom pull makes.
                mAdapter.loadBattleFeeds(false);
            }
        };

        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        // Both edges can be pulled: the top pull reloads and loads with true, the bottom pull
        // loads with false.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Timber.d("Refresh triggered at%s", direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom");
                if(direction == SwipyRefreshLayoutDirection.TOP){
                    reload();
                    mAdapter.loadBattleFeeds(true);
                }else{
                    mAdapter.loadBattleFeeds(false);
                }
            }
        });
        mRecyclerView.addOnScrollListener(scrollListener);
        Button startBattleBtn =  (Button)
            view.findViewById(R.id.main_startBattle_btn);
        startBattleBtn.setOnClickListener(this);

        handler = new Handler();

        // Show Battle list in correct position
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLayoutManager.scrollToPositionWithOffset(BattleManager.getInstance().getmCurrentIndex(), BattleManager.getInstance().getmCurrentTop());
            }
        }, 500);
        return view;
    }

    @Override
    public void onSwipeRight(){
        reload();
    }

    public void reload(){
        mAdapter.reload();
    }

    @Override
    public void onPause()
    {
        // Stops the timer and the adapter's work before saving the list position.
        stopTasks();
        showPageLoading(false);
        storeListPosition();
        super.onPause();
    }

    private void storeListPosition() {
        // On an empty list this returns RecyclerView.NO_POSITION (-1), and the top offset falls
        // back to 0.
        int index = mLayoutManager.findFirstVisibleItemPosition();
        View v = mRecyclerView.getChildAt(0);
        // Offset of the first visible row from the list's padded top. For example, row 5 scrolled
        // so its top is at -40 with 8 px padding is saved as (5, -48) and restored with
        // scrollToPositionWithOffset(5, -48).
        int top = (v == null) ? 0 : (v.getTop() - mRecyclerView.getPaddingTop());
        BattleManager.getInstance().setmCurrentXY(index, top);
    }

    private void stopTasks(){
        if(timer != null) {
            timer.cancel();
            timer.purge();
        }
        mAdapter.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The loading indicator goes on before the first periodic check is scheduled.
        showPageLoading(true);
        startTurnCheckPeriodically();
    }

    @Override
    public void onClick(View view)
    {
        if(view == null)
            return;
        switch(view.getId())
        {
            case R.id.main_startBattle_btn:
                baseActivity.updateCurrentFragment(FragmentFactory.WOKFragment.START_BATTLE, R.animator.push_left_in,
                    R.animator.push_left_out);
                break;
            case R.id.updatesTV:
                // Jumps to the top, where new updates appear, and hides the banner.
                mRecyclerView.smoothScrollToPosition(0);
                updatesTV.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Check if user turn is pending.
     */
    private void startTurnCheckPeriodically(){
        // Cancels a previous timer, so repeated resumes keep a single periodic check.
        if(timer != null){
            timer.cancel();
            timer.purge();
        }
        timer = new Timer();
        TimerTask turnCheckTask = new TimerTask(){
            @Override
            public void run()
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.loadBattleFeeds(true);
                    }
                });
            }
        };

        // Timer.schedule with a period uses fixed delay, so each run comes about 10 s after the
        // one before, starting 1 s from now.
        timer.schedule(turnCheckTask, CHECK_TIME_DELAY, CHECK_TIME_LOOPER);
    }

    @Override
    public CoreInterface getCoreInterface()
    {
        // The host activity is the CoreInterface the adapter works through.
        return baseActivity;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The flag only drives the page loading indicator; the swipe spinner is switched off here
        // but never switched on.
        showPageLoading(refreshing);
        if(!refreshing)
            mSwipyRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onEnableLoadMore() {
        mSwipyRefreshLayout.setEnabled(true);;
    }

    @Override
    public void onNoMorePages() {
        showPageLoading(false);
        mSwipyRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean isComputingLayout() {
        return mRecyclerView.isComputingLayout();
    }

    @Override
    public void onNewUpdates(Battle battle) {
        //If user is on top then smooth scroll to top.
        if(mLayoutManager.findFirstCompletelyVisibleItemPosition()==0){
            mRecyclerView.smoothScrollToPosition(0);
            mLayoutManager.scrollToPositionWithOffset(0, 0);
        }
        // New updated battle.
        if(battle != null && battle.getUserInfo() != null ){
            // The prompt is shown only when it is the user's turn and no battle with this id is
            // stored locally yet; for example, a battle already saved in Realm gets no dialog.
            if(!battle.getUserInfo().isTurn())
                return;
            Battle battleObj = QKRealmHelper.findBattleById(battle.getId());
            if(battleObj != null)
                return;
            final Battle finalBattle = battle;
            // Shows the opponent's name and avatar; the play button opens the rounds screen with
            // the battle id as the long extra "battle_obj", and the later button has no listener.
            Dialogs.showDialog(baseActivity, String.format(
                getString(R.string.play_your_turn_with_opp),
                battle.getOpponent().getName()),
                R.string.round_play_btn, R.string.later, new
                    DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle b = new Bundle();
                    b.putLong("battle_obj", finalBattle.getId());
                    openBattleRounds(b);
                }
            }, null, battle.getOpponent().getAvatar(), AvatarManager.getTextDrawable(baseActivity, battle.getOpponent(), R.dimen.popup_icon_size));
        }
    }

    @Override
    public void onViewItemClicked(BattleFeedsAdapter.ViewHolder holder, Battle data, int position) {

    }
    /**
     * Request codes for the two screens; only the rounds result triggers a reload in
     * onActivityResult.
     */
    private static final int BATTLE_ROUND_RESULT = 16;
    private static final int BATTLE_GRAPH_RESULT = 17;
    @Override
    public void openBattleRounds(Bundle b) {
        Intent i = new Intent(baseActivity, BattleRoundsActivity.class);
        i.putExtras(b);
        startActivityForResult(i, BATTLE_ROUND_RESULT);
    }

    @Override
    public void openBattleGraph(Bundle b) {
        Intent i = new Intent(baseActivity, BattleGraphActivity.class);
        i.putExtras(b);
        startActivityForResult(i, BATTLE_GRAPH_RESULT);
    }

    @Override
    public void onNoMorePages(boolean isEndReached) {
    }

    @Override
    public void onBackFragment(){
        mAdapter.reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == BATTLE_ROUND_RESULT){
            mAdapter.reload();;
        }
    }

    @Override
    public void onDestroy() {
        // Lets the adapter release its resources before the fragment is destroyed.
        mAdapter.onDestroy();
        super.onDestroy();
    }
}
