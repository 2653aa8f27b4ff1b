/*
 * Lets the user choose the category for a battle round and then starts that round. initCategories
 * fetches the categories for the battle language, and showCategoryList picks a layout from the
 * user's XFactor: without one, three random category tiles are shown along with a button that
 * opens a purchase dialog; with one, the full list is shown. Any tap on a tile or list row goes to
 * onSelectCategory, which builds the start parameters from the intent extras, starts the battle
 * and closes the screen. Back is ignored, so leaving happens only through a choice or a failed
 * load.
 */
package com.brabevex.quizking.ui.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabevex.connectionlayer.controller.CategoryManager;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.model.Category;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.corelibrary.controller.ImageLoader;
import com.brabevex.quizking.R;
import com.brabevex.quizking.adapter.CategoriesAdapter;
import com.brabevex.quizking.common.ui.BaseNavDrawer;
import com.brabevex.quizking.common.ui.dialogs.PurchaseDialog;
import com.brabevex.quizking.controller.BattleManager;
import com.brabevex.quizking.controller.InAppPurchaseManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.StartBattleParams;
import com.brabevex.quizking.model.XFactor;
import com.brabevex.quizking.realm.QKHeaderInfo;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;
import com.brabevex.quizking.realm.WOKerInfo;
import com.brabevex.quizking.util.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class CategoriesActivity extends BaseNavDrawer implements AdapterView.OnItemClickListener {
    /**
     * How many random tiles are offered when the full list is not available; the layout has
     * exactly three tile slots.
     */
    private final int RANDOM_CATEGORY_NUM = 3;
    private long bid;
    private ArrayList<Category> categories;
    private ListView lvCategories;
    private CategoriesAdapter categoriesAdapter;
    private ProgressBar loadingProgress;
    private Category selectedCategory;
    private int lngid, roundNum;
    private UserBase currentUser;
    private UserBase opp;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        // Battle id from the intent, or 0 when absent.
        bid = getIntent().getLongExtra("bid", 0);
        // Language used both to load the categories and to start the battle; it defaults to
        // English.
        lngid = getIntent().getIntExtra("battle_lng_id", WOKLanguages.EN.getId());

        categories = new ArrayList<>();
        lvCategories = (ListView) findViewById(R.id.lvCategories);
        categoriesAdapter = new CategoriesAdapter(CategoriesActivity.this, categories);
        lvCategories.setAdapter(categoriesAdapter);
        lvCategories.setOnItemClickListener(this);

        // Round number for the battle, defaulting to 1.
        roundNum = getIntent().getIntExtra("rnum", 1);
        currentUser = UserManager.getUser();
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        initCategories();
    }

    @Override
    public void showLoading(boolean show) {
        // The purple tint is applied only when showing, because hiding needs no colour.
        if (show) {
            loadingProgress.getIndeterminateDrawable()
                    .setColorFilter(getResources().getColor(R.color.Purple), PorterDuff.Mode.MULTIPLY);
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    private void displayAllCategory(List<Category> category) {
        categories.clear();
        // Fills the list the adapter holds and tells the adapter the data changed.
        categories.addAll(category);
        categoriesAdapter.notifyDataSetChanged();
    }

    private void displayRandomCategories(List<Category> category) {
        // A list shorter than RANDOM_CATEGORY_NUM fills only as many slots as it has categories.
        // Only the first three picks have slots.
        List<Category> randomCategories = pickNRandom(category, RANDOM_CATEGORY_NUM);
        int index = 0;
        for (final Category cat : randomCategories) {
            switch (index) {
                case 0:
                    showCategory(findViewById(R.id.category_1), cat);
                    break;
                case 1:
                    showCategory(findViewById(R.id.category_2), cat);
                    break;
                case 2:
                    showCategory(findViewById(R.id.category_3), cat);
                    break;
            }
            index++;
        }
    }

    /**
     * Binds one category tile: its name, its icon loaded with the app logo as the placeholder, and
     * a spinner that hides on either load result.
     */
    private void showCategory(final View convertView, final Category category) {
        ImageView imageView = (ImageView) convertView.findViewById(R.id.ivCategory);
        TextView textView = (TextView) convertView.findViewById(R.id.tvCategoryName);
        final ProgressBar loadingProgress = (ProgressBar) convertView.findViewById(R.id.loading_progress);
        textView.setText(category.getName());
        Timber.d(category.getIcon());
        loadingProgress.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(CategoriesActivity.this, category.getIcon(), imageView, new ImageLoader.OnLoadCallback() {
            @Override
            public void onSuccess() {
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                loadingProgress.setVisibility(View.GONE);
            }
        }, R.drawable.quizking_logo);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectCategory(category);
            }
        });
        // Highlights the tile while it is pressed; returning false lets the click listener still
        // fire on release.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        convertView.setBackgroundResource(R.drawable.selected_category_bg);
                        break;
                    case MotionEvent.ACTION_UP:
                        convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Shuffles a copy so the caller's list keeps its order. The returned list is a subList view of
     * that copy, of at most n categories. The picks are then sorted by name, so the choice is
     * random but the display order is alphabetical and case-sensitive.
     */
    public static List<Category> pickNRandom(List<Category> lst, int n) {
        List<Category> copy = new LinkedList<>(lst);
        Collections.shuffle(copy);
        // Math.min keeps subList in range: 2 categories with n = 3 give both, and an empty input
        // gives an empty list.
        List<Category> list = copy.subList(0, Math.min(n, copy.size()));
        Collections.sort(list, new Comparator<Category>() {
            @Override
            public int compare(Category lhs, Category rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }

        });
        return list;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAllCategories:
                // Purchase results come back through onActivityResult and are handed to
                // InAppPurchaseManager there.
                PurchaseDialog purchaseDialog = new PurchaseDialog(this);
                purchaseDialog.show();
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling.
        InAppPurchaseManager.getInstance(CategoriesActivity.this).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        view.setSelected(true);
        // The category is taken from the adapter's data at the tapped position, and a null row is
        // ignored.
        selectedCategory = (Category) lvCategories.getItemAtPosition(position);
        if (selectedCategory != null) {
            onSelectCategory(selectedCategory);
        }
    }

    private void onSelectCategory(Category category) {
        StartBattleParams params = new StartBattleParams();
        params.setBattleId(bid);
        params.setRoundNum(roundNum);
        params.setLanguageId(lngid);
        // The category id is narrowed to int for the start parameters.
        params.setCategoryId((int) category.getId());
        params.setUserId(currentUser.getId());
        BattleManager.getInstance().startBattle(CategoriesActivity.this
                , params
                , (WOKerInfo) getIntent().getSerializableExtra("opp_obj")
                , true);
        // The screen closes right after the start request so it is not left on the back stack.
        finish();
    }

    private void showCategoryList(List<Category> categories) {
        if (currentUser == null) {
            currentUser = UserManager.getUser();
        }
        QKHeaderInfo userExtra = WOKerDataRealmHelper.getInstance().getUserExtra();
        // With no XFactor, or one that maps to NONE, the list is hidden and three random tiles are
        // shown; otherwise the full list replaces the tiles, the all-categories button and the
        // bottom spacer.
        if (userExtra.getXfactor() == null || XFactor.valueOf(userExtra.getXfactor().floatValue()) == XFactor.NONE) {
            findViewById(R.id.lvCategories).setVisibility(View.GONE);
            displayRandomCategories(categories);
        } else {
            displayAllCategory(categories);
            findViewById(R.id.btnAllCategories).setVisibility(View.GONE);
            findViewById(R.id.categories_layout).setVisibility(View.GONE);
            findViewById(R.id.space_bottom).setVisibility(View.GONE);
        }
    }

    /**
     * Left empty so the back key cannot close the screen without a category being chosen.
     */
    @Override
    public void onBackPressed() {
        //Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getScreenName() {
        return "select_battle_category";
    }

    public void initCategories() {
        showLoading(true);
        // Only onSuccess is overridden, so the result is handled only through that callback.
        CategoryManager.getCategories(CategoriesActivity.this, lngid, new SimpleTaskCallback<List<Category>>() {
            @Override
            public void onSuccess(List<Category> categories) {
                // A null result counts as a connection failure: a toast is shown and the screen
                // closes.
                if (categories != null) {
                    showCategoryList(categories);
                } else {
                    UIUtil.showToast(CategoriesActivity.this, R.string.connection_error);
                    finish();
                }
                // Reached on both paths, so the spinner is hidden even after finish().
                showLoading(false);
            }
        });
    }
}
