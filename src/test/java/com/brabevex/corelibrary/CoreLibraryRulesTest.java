/*
 * Exercises the shared UI library under Robolectric. It covers ShakeDetector timing with made-up
 * accelerometer events, FlowLayout wrapping, and the bars and limit lines of QuestionGraphManager.
 * It also covers LanguageManager fetching and defaults, the AlertManager report dialog,
 * LanguageDialogManager picks, link styling, dp conversion, SearchUtil clearing and
 * SnapPreviewActivity recreation. Tests that need a logged-in activity get one from
 * TestSupport.login. The private helpers feed sensor events, build fixed-size views, collect
 * callback results and search view trees.
 */
package com.brabevex.corelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.model.Language;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.controller.AlertManager;
import com.brabevex.corelibrary.controller.LanguageDialogManager;
import com.brabevex.corelibrary.controller.LanguageManager;
import com.brabevex.corelibrary.controller.QuestionGraphManager;
import com.brabevex.corelibrary.listener.ShakeDetector;
import com.brabevex.corelibrary.model.AlertReason;
import com.brabevex.corelibrary.model.QuestionGraphItem;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.util.SearchUtil;
import com.brabevex.corelibrary.widget.CustomXAxisRenderer;
import com.brabevex.corelibrary.widget.FlowLayout;
import com.brabevex.corelibrary.widget.SnapPreviewActivity;
import com.brabevex.quizking.TestSupport;
import com.brabevex.quizking.model.RoundQuestion;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Rules of the shared library the jobs rest on: shake, tag rows, the answer chart, languages, reports, links, search, previews. */
@RunWith(RobolectricTestRunner.class)
public class CoreLibraryRulesTest {

    @Test
    public void shakeNeedsThreeStrongReadingsWithinASecondThenRestsTwoSeconds() {
        // A one-element array, so the lambda can change the count.
        int[] shakes = {0};
        ShakeDetector detector = new ShakeDetector(() -> shakes[0]++);
        // Three 2.5 g readings within 200 ms fire nothing, so a reading must be stronger than 2.5
        // g to count.
        shake(detector, 2.5f, 0, 100, 200);
        // Of the readings at 300, 1400 and 1500 ms, only the last two fall within one second of
        // each other, so there is no shake yet.
        shake(detector, 3f, 300, 1400, 1500);
        assertEquals(0, shakes[0]);
        // 1600 makes three readings (1400, 1500, 1600) within a second and fires the first shake.
        shake(detector, 3f, 1600);
        assertEquals(1, shakes[0]);
        // All of these fall within two seconds of the shake at 1600, even 3500, so they are
        // ignored.
        shake(detector, 3f, 1700, 1800, 1900, 3500);
        assertEquals(1, shakes[0]);
        // After the rest ends, three readings within 200 ms fire the second shake.
        shake(detector, 3f, 3700, 3800, 3900);
        assertEquals(2, shakes[0]);
    }

    @Test
    public void flowLayoutWrapsAChildThatDoesNotFitAndSkipsGoneOnes() {
        Context context = RuntimeEnvironment.getApplication();
        // Each child is 40 wide, with heights 20 to 23. The 10 and 5 in its LayoutParams show up
        // as the horizontal and vertical gaps in the positions checked below.
        FlowLayout flow = new FlowLayout(context, null);
        View[] kids = new View[4];
        for (int k = 0; k < kids.length; k++) {
            kids[k] = box(context, 40, 20 + k);
            flow.addView(kids[k], new FlowLayout.LayoutParams(10, 5));
        }
        // A gone child must take no room, or kid 2 would not start at 50.
        kids[1].setVisibility(View.GONE);
        flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());
        // Kid 0 at 0, plus its width 40 and the gap 10, puts kid 2 at 50. Kid 3 would then end at
        // 140, past 100, so it wraps to 0 at the taller row height 22 plus 5, which is 27.
        assertEquals(Arrays.asList(50, 0, 0, 27), Arrays.asList(kids[2].getLeft(), kids[2].getTop(), kids[3].getLeft(), kids[3].getTop()));
        // 27 plus kid 3's height 23 plus a trailing 5 gives 55.
        assertEquals(55, flow.getMeasuredHeight());
    }

    @Test
    public void answerChartAddsMissingScoresAndDrawsAverageMedianAndMyLine() {
        Activity home = TestSupport.login(TestSupport.server(), "chart@players.test", "secret1");
        CoreInterface ci = (CoreInterface) home;
        BarChart chart = new BarChart(home, null);
        // initChart runs once; drawChart may then run repeatedly on the same chart.
        QuestionGraphManager.initChart(ci, chart);
        // Gson fills only the user and opp wokbits that the chart reads.
        RoundQuestion question = new Gson().fromJson("{\"user\":{\"wokbits\":100},\"opp\":{\"wokbits\":250}}", RoundQuestion.class);
        question.setGraphItems(new ArrayList<>(Arrays.asList(new QuestionGraphItem(0), new QuestionGraphItem(100),
                new QuestionGraphItem(200, 2))));
        // Drawing twice checks that a redraw replaces the bars rather than adding the missing
        // scores a second time.
        for (int draw = 0; draw < 2; draw++) {
            QuestionGraphManager.drawChart(ci, chart, question);
        }
        BarDataSet bars = chart.getData().getDataSets().get(0);
        List<Float> xs = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (int k = 0; k < bars.getEntryCount(); k++) {
            xs.add(bars.getEntryForIndex(k).getX());
            colors.add(bars.getColor(k));
        }
        // The opponent's 250, absent from the items, is added, while my 100 is already there and
        // appears once.
        assertEquals(Arrays.asList(0f, 100f, 200f, 250f), xs);
        // Expected colours by position: grey, green, gold, green.
        assertEquals(Arrays.asList(color(home, R.color.LightGrey), color(home, R.color.Green), color(home, R.color.Gold_Yellow),
                color(home, R.color.Green)), colors);
        List<Float> lines = new ArrayList<>();
        for (LimitLine line : chart.getXAxis().getLimitLines()) {
            lines.add(line.getLimit());
        }
        // The lines are average, median and my score. Counting 200 twice, 0, 100, 200, 200, 250
        // average 750 / 5 = 150 with median 200, and mine is 100.
        assertEquals(Arrays.asList(150f, 200f, 100f), lines);
        assertEquals(color(home, R.color.Green), ((CustomXAxisRenderer) chart.getRendererXAxis()).getLimitLineLabelBackgroundColor());

        // My missing score below the top one takes its place in order: median 150 of 0,100,200,200, label not gold.
        question = new Gson().fromJson("{\"user\":{\"wokbits\":100}}", RoundQuestion.class);
        question.setGraphItems(new ArrayList<>(Arrays.asList(new QuestionGraphItem(0), new QuestionGraphItem(200, 2))));
        QuestionGraphManager.drawChart(ci, chart, question);
        assertEquals(100f, chart.getData().getDataSets().get(0).getEntryForIndex(1).getX(), 0);
        assertEquals(150f, chart.getXAxis().getLimitLines().get(1).getLimit(), 0);
        assertEquals(color(home, R.color.Green), ((CustomXAxisRenderer) chart.getRendererXAxis()).getLimitLineLabelBackgroundColor());
    }

    @Test
    public void languagesAreFetchedOnceForWaitingCallersArchivedAndFilteredByActive() {
        CoreInterface home = (CoreInterface) TestSupport.login(TestSupport.server(), "lang@players.test", "secret1");
        List<Object> got = new ArrayList<>();
        // Both calls are made before any reply arrives, and each must still be answered: one with
        // the active list, one with the language of id 2910.
        LanguageManager.getLanguages(home, true, collect(got));
        LanguageManager.getLanguages(home, 2910, collect(got));
        TestSupport.waitFor("languages", () -> got.size() == 2);
        // The active list comes back in this order, and 2910 resolves to Swedish.
        assertEquals("[Arabic, English, German, Portuguese, Swedish]", got.get(0).toString());
        assertEquals("Swedish", got.get(1).toString());
        // The fetched list is also archived under wok_languages.
        assertNotNull(WOKUtils.getArchivedString(home.getContext(), "wok_languages"));

        // Asking for all languages gives six entries, the last of them a separator.
        LanguageManager.getLanguages(home, false, collect(got));
        List<?> all = (List<?>) got.get(2);
        assertEquals(6, all.size());
        assertTrue(((Language) all.get(5)).isSeparator());

        // Defaults come back directly: the active set has five names, and the full set has 17
        // entries with a separator at index 5.
        assertEquals("[English, Español, Français (France), Svenska, العربية]", LanguageManager.getDefaultLanguages(true).toString());
        List<Language> defaults = LanguageManager.getDefaultLanguages(false);
        assertTrue(defaults.get(5).isSeparator());
        assertEquals(17, defaults.size());
    }

    @Test
    public void reportDialogOffersEveryReasonAndSendsTheTypedComment() {
        Activity home = TestSupport.login(TestSupport.server(), "report@players.test", "secret1");
        List<Object> results = new ArrayList<>();
        AlertManager alerts = new AlertManager(new AlertManager.AlertCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onError(String error) {
                results.add(error);
            }

            @Override
            public CoreInterface getCoreInterface() {
                return (CoreInterface) home;
            }

            @Override
            public void onClick(View v) {
            }
        });
        // Each report outcome arrives twice: once through the AlertCallback and once through this
        // collector, which prefixes errors with error:.
        SimpleTaskCallback<String> reported = collect(results);

        alerts.showQuestionAlert(1007, reported);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> reasons = new ArrayList<>();
        // The label of every AlertReason must appear among the dialog's buttons.
        for (AlertReason reason : AlertReason.values()) {
            reasons.add(home.getString(reason.getReasonText()));
        }
        List<String> buttons = new ArrayList<>();
        for (View button : views(dialog.getWindow().getDecorView(), Button.class)) {
            buttons.add(((Button) button).getText().toString());
        }
        assertTrue(buttons.containsAll(reasons));
        EditText comment = (EditText) views(dialog.getWindow().getDecorView(), EditText.class).get(0);
        comment.setText("dup");
        // The text sent is the reason's label, a space and the comment; the comment field is
        // emptied afterwards.
        reason(dialog, home.getString(R.string.offensive_content)).performClick();
        TestSupport.waitFor("report", () -> results.size() == 2);
        assertEquals(Arrays.asList("ok", home.getString(R.string.offensive_content) + " dup"), results);
        assertEquals("", comment.getText().toString());

        // Question id 1 ends in an error. The first dialog object is reused, so its buttons are
        // clicked directly.
        alerts.showQuestionAlert(1, reported);
        reason(dialog, reasons.get(0)).performClick();
        // The progress dialog shown while sending; it and the report dialog must both be closed
        // after the error.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor("refusal", () -> results.size() == 4);
        assertNotEquals("ok", results.get(2));
        // Both callbacks get the same message, the collector's with its error: prefix.
        assertEquals("error:" + results.get(2), results.get(3));
        assertFalse(dialog.isShowing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void languageDialogChangesTheCallersCounterAndForgetsACancelledPick() {
        CoreInterface home = (CoreInterface) TestSupport.login(TestSupport.server(), "pick@players.test", "secret1");
        List<Object> got = new ArrayList<>();
        View open = new View(home.getContext());
        LanguageDialogManager manager = LanguageDialogManager.build(home, new LanguageDialogManager.SimpleLanguageCallback() {
            @Override
            public void onChanged(Language selectedLang) {
                got.add(selectedLang.getId());
            }

            @Override
            public void onNothing() {
                got.add("nothing");
            }
        }, true, 0, open);
        // The manager writes the picked language id into this shared counter; -1 is the test's
        // marker for nothing picked.
        AtomicInteger shared = new AtomicInteger(-1);
        manager.setInitLang(shared);
        // The dialog exists only some time after build, so the test waits for it.
        TestSupport.waitFor("language dialog", () -> manager.getLanguageDialog() != null);
        AlertDialog dialog = manager.getLanguageDialog();
        open.performClick();
        dialog.getListView().performItemClick(null, 1, 1);
        // Cancel after a pick reports onNothing and drops the pick.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        open.performClick();
        // OK right after reopening has no pick left, so it also reports onNothing.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        open.performClick();
        dialog.getListView().performItemClick(null, 1, 1);
        // Only a pick confirmed with OK calls onChanged, with the id that shared now holds.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("nothing", "nothing", shared.get()), got);
        assertNotEquals(-1, shared.get());
    }

    @Test
    public void linksKeepTheirSpanDpFollowsDensityAndAClearDropsThePendingSearch() {
        Context context = RuntimeEnvironment.getApplication();
        TextView author = new TextView(context);
        author.setText(Html.fromHtml("by <a href=\"https://commons.example/Ann\">Ann</a>"));
        // Link spans are restyled to draw without underline while keeping their URL.
        CoreUtil.stripUnderlines(author);
        URLSpan link = ((Spanned) author.getText()).getSpans(0, author.length(), URLSpan.class)[0];
        TextPaint paint = new TextPaint();
        link.updateDrawState(paint);
        assertEquals("https://commons.example/Ann", link.getURL());
        assertFalse(paint.isUnderlineText());

        // Changing xdpi must not affect the result: dpToPx uses density, so 10 dp is 10 × density
        // rounded.
        context.getResources().getDisplayMetrics().xdpi = 400;
        assertEquals(Math.round(10 * context.getResources().getDisplayMetrics().density), CoreUtil.dpToPx(context, 10));

        List<Object> calls = new ArrayList<>();
        SearchUtil search = SearchUtil.build(new SearchUtil.SearchCallback() {
            @Override
            public void search() {
                calls.add("search");
            }

            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onSearchCleared() {
                calls.add("cleared");
            }
        });
        // Typing one letter and then clearing it: after a second of main-looper time only the
        // clear has been reported, so the search left pending by the first change never ran.
        search.onTextChanged("a", 0, 0, 1);
        search.onTextChanged("", 0, 1, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("cleared"), calls);
    }

    @Test
    public void snapPreviewKeepsOneCaptionOverARecreation() {
        Intent snap = new Intent(RuntimeEnvironment.getApplication(), SnapPreviewActivity.class)
                .putExtra(SnapPreviewActivity.SHOW_CAPTION, true).putExtra(SnapPreviewActivity.CAPTION_TEXT, "Caption");
        ActivityController<SnapPreviewActivity> preview = Robolectric.buildActivity(SnapPreviewActivity.class, snap).setup();
        // Recreating runs onCreate again; the caption must still read exactly Caption and not a
        // repeated text.
        preview.recreate();
        assertEquals("Caption", ((TextView) preview.get().findViewById(R.id.snapshot_text)).getText().toString());
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs posted work, so the dialog's click handlers and callbacks finish before the next
        // step.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends one reading per timestamp, in the order given, to the detector.
     */
    private static void shake(ShakeDetector detector, float g, long... millis) {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (long ms : millis) {
            // Acceleration is along x only, as g times Earth gravity; timestamps go from ms to the
            // nanoseconds SensorEvent uses.
            detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[]{g * SensorManager.GRAVITY_EARTH, 0, 0}).setTimestamp(ms * 1000000L).build());
        }
    }

    private static View box(Context context, int width, int height) {
        return new View(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // A fixed size whatever the specs, so layout positions can be worked out by hand.
                setMeasuredDimension(width, height);
            }
        };
    }

    private static int color(Context context, int id) {
        // Resolves a colour resource to its int, for comparing with the colours the chart stores.
        return context.getResources().getColor(id);
    }

    /**
     * Results go into the shared list in arrival order, so order assertions depend on the order in
     * which callbacks fire.
     */
    private static <T> SimpleTaskCallback<T> collect(List<Object> into) {
        return new SimpleTaskCallback<T>() {
            @Override
            public void onSuccess(T result) {
                into.add(result);
            }

            @Override
            public void onError(String msg) {
                // Errors get an error: prefix so they can be told apart from results.
                into.add("error:" + msg);
            }
        };
    }

    private static View reason(Dialog dialog, String text) {
        for (View button : views(dialog.getWindow().getDecorView(), Button.class)) {
            if (((Button) button).getText().toString().equals(text)) {
                return button;
            }
        }
        // Fails the test when no button has exactly that text.
        throw new AssertionError("no button " + text);
    }

    /**
     * Depth-first, root first, collecting every view of the type in child order.
     */
    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                found.addAll(views(((ViewGroup) root).getChildAt(k), type));
            }
        }
        return found;
    }
}
