/*
 * Shows which category and round a battle is about to use, then requests that round's questions
 * from the server and opens the battle screen. onCreate reads the battle parameters and the
 * opponent from the intent or from the stored battle, fills the caption and asks for the category
 * list. Once the category icon has loaded or failed, or no category matches,
 * startBattleWithLoading waits and then calls startBattle. A valid response starts image caching
 * and passes the questions to startBattleWithQuestions, which records the battle in Realm when it
 * is new and then starts BattleActivity. Any failure shows a dialog that can retry startBattle or
 * return to the main screen.
 */
package com.brabevex.quizking.ui.activity;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.controller.CategoryManager;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.Category;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.controller.ImageLoader;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.controller.AppManager;
import com.brabevex.quizking.controller.QKRealmHelper;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.BattleQuestion;
import com.brabevex.quizking.model.StartBattleMore;
import com.brabevex.quizking.model.StartBattleParams;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.realm.UserInfo;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;
import com.brabevex.quizking.realm.WOKerInfo;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import io.realm.Realm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ChosenCategoryActivity extends BaseActivity {

    private TextView chosenCategoryTV;
    /**
     * Delay in milliseconds that startBattleWithLoading waits before calling startBattle.
     */
    private final int LOADING_TIME = 2000;
    /**
     * Comes from the intent; startBattleWithQuestions overwrites its battle and round ids with the
     * server's values before passing it on.
     */
    private StartBattleParams startBattleParams;
    /**
     * True when the caption should name the signed-in user and false when it should name the
     * opponent; it defaults to true when the extra is missing.
     */
    private boolean usrCategoryTurn;
    /**
     * Kept so that onDestroy can cancel a start request that is still running.
     */
    private WOKAsyncTask task;
    private String userName;
    private ProgressBar pb;
    /**
     * Taken from the stored battle when one exists, otherwise from the intent; startBattle refuses
     * to send a request while it is null.
     */
    private WOKerInfo oppObj;
    /**
     * Exact number of questions that isValidate requires in a start response.
     */
    private final int ROUND_NUM = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_splash);
        startBattleParams = (StartBattleParams) getIntent().getSerializableExtra("StartBattleParams");
        usrCategoryTurn = getIntent().getBooleanExtra("chosen_category_turn", true);

        pb = (ProgressBar) findViewById(R.id.splash_progressBar);
        pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Purple), android.graphics.PorterDuff.Mode.MULTIPLY);
        chosenCategoryTV = (TextView) findViewById(R.id.category_format_TV);

        // A battle already saved in Realm takes priority, so its stored opponent wins over the
        // "opp_obj" extra.
        Battle battle = QKRealmHelper.findBattleById(startBattleParams.getBattleId());
        if (battle != null) {
            oppObj = battle.getOpponent();
        } else {
            oppObj = (WOKerInfo) getIntent().getSerializableExtra("opp_obj");
        }

        // The user's own first name is used on their turn, otherwise the opponent's, and the fixed
        // fallback is used when no opponent is known.
        if (usrCategoryTurn) {
            userName = UserManager.getUser().getFirstName();
        } else if (oppObj != null) {
            userName = oppObj.getFirstName();
        } else {
            userName = "Anonymous";
        }

        try {
            // The category name is not known yet, so an empty string fills its slot until
            // displayCategoryIcon rewrites the caption.
            chosenCategoryTV.setText(String.format(getString(R.string.chosen_category_format),
                    userName,
                    "",
                    startBattleParams.getRoundNum()));
            ImageView categoryIMG = (ImageView) findViewById(R.id.category_img);
            ImageView flagIV = (ImageView) findViewById(R.id.flag_IV);
            flagIV.setImageResource(UIUtil.getLanguageFlag(startBattleParams.getLanguageId()));
            displayCategoryIcon(categoryIMG, startBattleParams.getCategoryId());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the category by id in the list for the battle's language. On a match it loads the
     * icon and rewrites the caption with the real name, and the icon callback then starts the
     * battle. Without a match the battle is started at once with no icon.
     */
    private void displayCategoryIcon(final ImageView catImg, final int mcid) {
        CategoryManager.getCategories(this, startBattleParams.getLanguageId(),
                new SimpleTaskCallback<List<Category>>() {
                    @Override
                    public void onSuccess(List<Category> category) {
                        for (Category tmpCat : category) {
                            if (tmpCat.getId() == mcid) {
                                loadCategory(tmpCat, catImg);
                                chosenCategoryTV.setText(String.format(getString(R.string.chosen_category_format), userName, tmpCat.getName(), startBattleParams.getRoundNum()));
                                // Returning here keeps the fallback call below from scheduling a
                                // second start.
                                return;
                            }
                        }
                        startBattleWithLoading();
                    }
                });
    }

    /**
     * Both outcomes of the image load lead to startBattleWithLoading, so a missing or broken icon
     * does not block the battle. The logo is the placeholder image, and only success hides the
     * loading spinner.
     */
    private void loadCategory(Category category, ImageView catImg) {
        Timber.d(category.getIcon());
        ImageLoader.loadImage(this, category.getIcon(), catImg,
                new ImageLoader.OnLoadCallback() {
                    @Override
                    public void onSuccess() {
                        findViewById(R.id.loading_progress)
                                .setVisibility(View.GONE);

                        startBattleWithLoading();
                    }

                    @Override
                    public void onError() {
                        startBattleWithLoading();
                    }
                }, R.drawable.quizking_logo);
    }

    private void startBattle() {

        // Missing parameters, no network or no opponent show the connection error dialog, and its
        // retry button calls this method again.
        if (startBattleParams == null || !WOKUtils.isOnline(this) || oppObj == null) {
            Timber.e("Opp is Null!,%s", oppObj == null ? String.valueOf(true) : String.valueOf(false));

            showAlertDialog(getString(R.string.connection_error));
            return;
        }

        // The response type pairs the question list as data with StartBattleMore as the extra
        // block, which carries the battle and round ids.
        APIManager apiManager = APIManager.build(ApiURL.START_BATTLE, APIVersion.API_2_7);

        apiManager.setGsonType(new TypeToken<BaseHttpResponse<ArrayList<BattleQuestion>, StartBattleMore>>() {
        }.getType());
        // A round id of -1 leaves the round out of the URL, so only "me", the opponent id, the
        // language and the category are sent; any other value is appended as a fifth parameter.
        if (startBattleParams.getRoundId() != -1)
            URLUtil.setUrlParam(apiManager, "me", oppObj.getId(), startBattleParams.getLanguageId(), startBattleParams.getCategoryId(),
                    startBattleParams.getRoundId());
        else
            URLUtil.setUrlParam(apiManager, "me", oppObj.getId(), startBattleParams.getLanguageId(), startBattleParams.getCategoryId());

        task = executeAPI(apiManager, new SimpleRequestResult<List<BattleQuestion>, StartBattleMore>() {
            @Override
            public void onResult(BaseHttpResponse<List<BattleQuestion>, StartBattleMore> result) {

                // The response is used only if it has data and passes isValidate. The question
                // images are cached at the battle image size before the battle is opened.
                if (result.isDoneData() && isValidate(result.getData())) {
                    List<BattleQuestion> battleQuestions = result.getData();
                    int imageSize = getResources().getDimensionPixelSize(R.dimen.battle_image_size);
                    AppManager.startCachingService(ChosenCategoryActivity.this, battleQuestions, imageSize);

                    startBattleWithQuestions(result);

                } else {
                    // A head status of -1 shows the server's own message; any other failure shows
                    // the generic error text.
                    if (result.getHead().getStatus() == -1)
                        showAlertDialog(result.getHead().getMessage());
                    else
                        showAlertDialog(getString(R.string.something_goes_wrong));
                }
            }

            @Override
            public void onError(String errorTitle) {
                showAlertDialog(errorTitle);
            }
        });
    }

    /**
     * Copies the server-assigned battle and round ids into the parameters, bundles them with the
     * question list and opens BattleActivity. It finishes this screen so that back does not return
     * here.
     */
    private void startBattleWithQuestions(BaseHttpResponse<List<BattleQuestion>, StartBattleMore> result) {
        startBattleParams.setBattleId(result.getMore().getBattleId());
        startBattleParams.setRoundId(result.getMore().getRoundId());

        final Bundle extra = new Bundle();
        // The list is cast to Serializable so it fits in the bundle, so the list object held by
        // the response must be serializable.
        extra.putSerializable("round_question_list", (Serializable) result.getData());
        extra.putSerializable("StartBattleParams", startBattleParams);


        // Only a battle that is not yet in Realm is written; an existing one is opened right away.
        if (QKRealmHelper.findBattleById(startBattleParams.getBattleId()) == null) {
            final Battle battleModel = new Battle(startBattleParams.getBattleId());
            battleModel.setLanguageId(startBattleParams.getLanguageId());

            WOKerDataRealmHelper.getInstance().executeTransaction(battleModel, new WOKerDataRealmHelper
                    .SimpleModelUpdateUpdateCallback<Battle>() {
                @Override
                public void update(Realm realm, Battle model) {
                    // Inside the transaction the battle gets a fresh UserInfo. The opponent reuses
                    // a stored WOKerInfo with the same id when there is one, instead of copying
                    // oppObj again.
                    realm.copyToRealm(model);
                    UserInfo userInfo = realm.copyToRealm(new UserInfo());
                    model.setUserInfo(userInfo);
                    WOKerInfo oldOpp = WOKerDataRealmHelper.getInstance()
                            .queryFirst(WOKerInfo.class, "id", oppObj.getId());
                    if (oldOpp != null)
                        model.setOpponent(oldOpp);
                    else
                        model.setOpponent(realm.copyToRealm(oppObj));
                }

                @Override
                public void onFinished() {
                    startActivity(BattleActivity.class, extra, true);
                    finish();
                }


            });
        } else {
            startActivity(BattleActivity.class, extra, true);
            finish();
        }
    }

    private void startBattleWithLoading() {
        // The Handler is bound to the calling thread's looper and runs startBattle once, after
        // LOADING_TIME milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startBattle();
            }
        }, LOADING_TIME);
    }

    /**
     * Accepts a response only when it holds exactly ROUND_NUM questions and each one has a
     * non-empty name, a non-null answer list and exactly one correct answer. For example, four
     * questions where one has two correct answers fail, and so do three well-formed questions.
     */
    private boolean isValidate(List<BattleQuestion> battleQuestions) {

        if (battleQuestions != null && battleQuestions.size() == ROUND_NUM) {
            for (BattleQuestion model : battleQuestions) {
                if (model.getName() == null || model.getName().isEmpty())
                    return false;

                if (model.getAnswers() == null)
                    return false;

                if (!isOneRight(model.getAnswers()))
                    return false;

            }

        } else {
            return false;
        }
        return true;
    }

    /**
     * Counts the correct answers and requires the count to be exactly one; an empty list gives 0
     * and fails, and so does a list with two correct answers.
     */
    private boolean isOneRight(List<BattleQuestion.Answer> answers) {
        int i = 0;
        for (BattleQuestion.Answer ans : answers) {
            if (ans.isCorrect())
                ++i;
        }
        return i == 1;
    }

    /**
     * Shows the error with cancel and try-again buttons. One listener calls startBattle again
     * without the loading delay, and the other opens the main screen.
     */
    private void showAlertDialog(String msg) {
        QKDialogs.showAlertDialog(this, R.string.Oops_msg, msg, R.string.cancel_btn, R.string
                        .try_again_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startBattle();

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Open Menu
                        AppManager.openMainScreen(ChosenCategoryActivity.this,true);
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // A start request that is still running is cancelled with interruption; a cancelled
        // AsyncTask reports through onCancelled rather than onPostExecute.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
            task = null;
        }
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "category_selected";
    }

    @Override
    public void onBackPressed() {//Do nothing
    }
}
