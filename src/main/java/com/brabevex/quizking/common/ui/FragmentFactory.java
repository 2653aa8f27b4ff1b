/*
 * Turns a screen identifier into a new Fragment plus the string resource used as that screen's
 * header title. Each WOKFragment constant carries its title resource id, and getTitle resolves it
 * through a Context. getInstence switches on the constant and builds a fresh fragment on every
 * call, so callers never share instances. Several constants share one title; for example LOGIN,
 * SIGN_IN and LANGUAGE all show the menu_home string.
 */
package com.brabevex.quizking.common.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.brabevex.quizking.R;
import com.brabevex.quizking.ui.fragment.AppLanguageFragment;
import com.brabevex.quizking.ui.fragment.BattleLanguageFragment;
import com.brabevex.quizking.ui.fragment.ChangePasswordFragment;
import com.brabevex.quizking.ui.fragment.ChatFragment;
import com.brabevex.quizking.ui.fragment.EditUserProfileFragment;
import com.brabevex.quizking.ui.fragment.HelpFragment;
import com.brabevex.quizking.ui.fragment.HelpLoveAppFragment;
import com.brabevex.quizking.ui.fragment.INeedHelpFragment;
import com.brabevex.quizking.ui.fragment.InstructionsFragment;
import com.brabevex.quizking.ui.fragment.InviteFriendsFragment;
import com.brabevex.quizking.ui.fragment.LanguageFragment;
import com.brabevex.quizking.ui.fragment.LoginFragment;
import com.brabevex.quizking.ui.fragment.MainScreenFragment;
import com.brabevex.quizking.ui.fragment.NearByMapFragment;
import com.brabevex.quizking.ui.fragment.ScoreBoardFragment;
import com.brabevex.quizking.ui.fragment.SearchWOKerFragment;
import com.brabevex.quizking.ui.fragment.SettingHelpFragment;
import com.brabevex.quizking.ui.fragment.SettingsFragment;
import com.brabevex.quizking.ui.fragment.SignInFragment;
import com.brabevex.quizking.ui.fragment.SignUpFragment;
import com.brabevex.quizking.ui.fragment.StartBattleFragment;
import com.brabevex.quizking.ui.fragment.WikipediaArticleFragment;
import com.brabevex.quizking.ui.fragment.question.ConfirmQuestionStep_2_Fragment;
import com.brabevex.quizking.ui.fragment.question.CreateQuestionStep_1_Fragment;
import com.brabevex.quizking.ui.fragment.question.QuestionUpdateFragment;
import com.brabevex.quizking.ui.fragment.question.WikiCreateQuestionStep_1_Fragment;
import com.brabevex.quizking.ui.fragment.question.WikipediaSearchFragment;

public class FragmentFactory {
    /**
     * Screen identifiers, each bound to the string resource shown as its title; the switch in
     * getInstence decides which fragment class a constant opens.
     */
    public enum WOKFragment{
        MAIN_SCREEN(R.string.menu_home),
        LOGIN(R.string.menu_home),
        SIGN_IN(R.string.menu_home),
        SIGN_UP(R.string.menu_home),
        SETTING(R.string.menu_settings),
        EDIT_USER_PROFILE(R.string.edit_profile),
        LANGUAGE(R.string.menu_home),
        APP_LANGUAGE(R.string.menu_home),
        QUESTION_LANGUAGE(R.string.menu_home),
        CREATE_QUESTION(R.string.create_question),
        SCOREBOARD(R.string.menu_scoreboard),
        CHANGE_PASSWORD(R.string.change_password_btn),
        SETTINGS_HELP(R.string.help_btn),
        HELP(R.string.help_btn),
        START_BATTLE(R.string.menu_start_battle),
        I_NEED_HELP(R.string.setting_help_help_btn),
        HELP_LOVE(R.string.setting_help_love_btn),
        INVITE_FRIENDS(R.string.invite_friends),
        SEARCH_WOKERS(R.string.search_friends),
        BATTLE_FRAGMENT(R.string.battle),
        NEARBY_WOKERS(R.string.nearby_wokers),
        WIKI_CREATE_QUESTION(R.string.create_question),
        CHAT_FRAGMENT(R.string.chat),
        CONFIRM_CREATE_QUESTION(R.string.create_question),
        INSTRUCTIONS(R.string.setting_help_instructions_btn),
        WIKIPEDIA_ARTICLE(R.string.wikipedia_article_title),
        WIKIPEDIA_SEARCH(R.string.add_tag),
        UPDATE_QUESTION(R.string.add_image);
        /**
         * String resource id set by the constructor; -1 is handled in getTitle as "no title".
         */
        private int title;
        WOKFragment(int title) {
            this.title = title;
        }
        /**
         * Resolves the title through the given Context so the text follows the current locale. A
         * value of -1 short-circuits to an empty string and skips the resource lookup.
         */
        public String getTitle(Context context) {
            if(title == -1){
                return "";
            }
            return context.getString(title);
        }
    };
    /**
     * Returns a new fragment for the given screen. Most branches call a constructor, while LOGIN,
     * SIGN_IN, SIGN_UP and SETTING go through their classes' newInstance methods. A null type
     * throws NullPointerException at the switch, as Java does for any switch on a null enum.
     */
    public static Fragment getInstence(WOKFragment type) {
        Fragment fragment;
        switch(type) {
            case MAIN_SCREEN: fragment = new MainScreenFragment(); break;
            case LOGIN: fragment = LoginFragment.newInstance(); break;
            case SIGN_IN: fragment = SignInFragment.newInstance();break;
            case SIGN_UP: fragment = SignUpFragment.newInstance();break;
            case SETTING: fragment = SettingsFragment.newInstance();break;
            case LANGUAGE: fragment = new LanguageFragment();break;
            case APP_LANGUAGE: fragment = new AppLanguageFragment();break;
            // QUESTION_LANGUAGE opens the battle language screen.
            case QUESTION_LANGUAGE: fragment = new BattleLanguageFragment();break;
            case CREATE_QUESTION: fragment = new CreateQuestionStep_1_Fragment();break;
            case CONFIRM_CREATE_QUESTION: fragment = new ConfirmQuestionStep_2_Fragment();break;
            case SCOREBOARD: fragment = new ScoreBoardFragment();break;
            case START_BATTLE:fragment = new StartBattleFragment();break;
            case HELP: fragment = new HelpFragment();break;
            case SETTINGS_HELP: fragment = new SettingHelpFragment();break;
            case CHANGE_PASSWORD:fragment = new ChangePasswordFragment();break;
            case I_NEED_HELP: fragment = new INeedHelpFragment();break;
            case INSTRUCTIONS: fragment = new InstructionsFragment();break;
            case HELP_LOVE: fragment = new HelpLoveAppFragment();break;
            case INVITE_FRIENDS: fragment = new InviteFriendsFragment();break;
            case SEARCH_WOKERS: fragment = new SearchWOKerFragment();break;
            case NEARBY_WOKERS: fragment = new NearByMapFragment();break;
            case WIKI_CREATE_QUESTION: fragment = new WikiCreateQuestionStep_1_Fragment();break;
            case CHAT_FRAGMENT: fragment = new ChatFragment();break;
            case EDIT_USER_PROFILE: fragment = new EditUserProfileFragment(); break;
            case WIKIPEDIA_ARTICLE: fragment = new WikipediaArticleFragment(); break;
            case WIKIPEDIA_SEARCH: fragment = new WikipediaSearchFragment(); break;
            case UPDATE_QUESTION: fragment = new QuestionUpdateFragment(); break;
            // BATTLE_FRAGMENT has no case of its own, so it lands here and yields a
            // MainScreenFragment. Any constant added to the enum without a matching case gets the
            // same result.
            default: fragment = new MainScreenFragment();
        }
        return fragment;
    }
}
