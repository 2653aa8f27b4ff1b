/*
 * Draws on a BarChart how many students reached each wokbits score for a question, with dashed
 * average and median lines and a labelled line for the user's own score. initChart sets up axes,
 * marker and renderer. showChart then either uses the items the QuestionGraph already holds or
 * loads them from the server first, and in both cases runs drawChart through the chart's post
 * queue. drawChart adds missing user or opponent bars to the question's own item list and keeps it
 * sorted by ascending wokbits. Later steps read the last item as the highest score.
 */
package com.brabevex.corelibrary.controller;

import android.app.Activity;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.RequestResult;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.corelibrary.R;
import com.brabevex.corelibrary.model.QuestionGraph;
import com.brabevex.corelibrary.model.QuestionGraphItem;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.widget.CustomMarkerViewBase;
import com.brabevex.corelibrary.widget.CustomXAxisRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionGraphManager {

    /**
     * The context must be an Activity, since the screen width passed to CustomXAxisRenderer comes
     * from casting it.
     */
    public static void initChart(final CoreInterface coreInterface, BarChart mChart) {
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setGranularity(1f);
        // Granularity 1 keeps x labels on whole wokbits, and the 315-degree rotation slants them.
        mChart.getXAxis().setLabelRotationAngle(315);

        mChart.setDrawGridBackground(false);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawBorders(false);

        // A zero minimum anchors bars at zero students.
        mChart.getAxisLeft().setAxisMinimum(0);
        mChart.getAxisLeft().setGranularity(1f);
        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisRight().setAxisMinimum(0);
        mChart.getAxisRight().setGranularity(1f);

        CustomMarkerViewBase mv = new CustomMarkerViewBase(coreInterface.getContext(), R.layout.graph_marker) {
            @Override
            protected void setupMarker() {
                tvContent.setMaxLines(2);
            }

            @Override
            public void refreshContent(Entry e, Highlight highlight) {
                // Marker reads "students/wokbits", e.g. 12 students at 150 shows "12/150".
                // Background colours follow the same 0 / 200 / other rule as the bars in drawChart.
                tvContent.setText((int) e.getY() + "/" + (int) e.getX());
                if (e.getX() == 0)
                    tvContent.setBackgroundResource(R.drawable.bg_circle_grey);
                else if (e.getX() == 200)
                    tvContent.setBackgroundResource(R.drawable.bg_circle_golden);
                else
                    tvContent.setBackgroundResource(R.drawable.bg_circle_green);
            }
        };

        mChart.setMarker(mv);

        mChart.setPinchZoom(true);

        mChart.getLegend().setEnabled(false);

        // The renderer receives half the marker size in pixels and the screen width.
        mChart.setXAxisRenderer(new CustomXAxisRenderer(mChart,
                (int) (coreInterface.getContext().getResources().getDimensionPixelSize(R.dimen.graph_marker_size) / 2f),
                CoreUtil.getSize((Activity) coreInterface.getContext()).x));
    }

    public static void showChart(final CoreInterface coreInterface, final BarChart mChart, final QuestionGraph question) {
        // Items already on the question are reused, so a question loaded once is redrawn without
        // another request.
        if (question.getGraphItems() != null) {
            mChart.post(new Runnable() {
                @Override
                public void run() {
                    drawChart(coreInterface, mChart, question);
                }
            });
        } else {
            loadQuestionGraph(coreInterface, question, new SimpleRequestResult<List<QuestionGraphItem>,
                    Void>() {
                @Override
                public void onResult(BaseHttpResponse<List<QuestionGraphItem>, Void> response) {
                    // A non-null response with head status 1 stores the items, schedules the draw
                    // and hides the central progress that loadQuestionGraph showed.
                    if (response != null && response.getHead().getStatus() == 1) {
                        question.setGraphItems(response.getData());
                        mChart.post(new Runnable() {
                            @Override
                            public void run() {
                                drawChart(coreInterface, mChart, question);
                            }
                        });
                        coreInterface.showCentralProgress(false);
                    }
                }
            });
        }
    }

    /**
     * Must run with graph items set, as showChart ensures. Later steps read the last item and
     * divide by the student total, relying on a non-empty list sorted by addMeOppWb.
     */
    public static void drawChart(CoreInterface coreInterface, BarChart mChart, QuestionGraph question) {
        question.setChartShown(true);
        mChart.setVisibility(View.VISIBLE);
        // The chart and its limit lines are reset because the same chart can be redrawn for
        // another question. Without this, old average, median and user lines would pile up.
        mChart.clear();
        mChart.getXAxis().getLimitLines().clear();
        mChart.getAxisLeft().getLimitLines().clear();
        mChart.getAxisRight().getLimitLines().clear();

        List<BarEntry> entries = new ArrayList<>();

        // Runs before the totals, so added bars count toward the average, median and bar width.
        addMeOppWb(question);

        // After sorting, the last item holds the highest wokbits, which sets the x-axis label
        // count and range.
        int maxWokbits = question.getGraphItems().get(question.getGraphItems().size() - 1).getWokbits();
        // Starts from the question's own score, where -1 means none, and is replaced by any item
        // flagged as the user's score.
        int meWb = question.getWOKerWb();
        // Weighted sum of wokbits times students per bar. studentsWb sums the student counts.
        int allStudentsWb = 0;
        int studentsWb = 0;
        int maxStudentsNum = 0;
        List<Integer> colors = new ArrayList<>();

        for (QuestionGraphItem item : question.getGraphItems()) {
            entries.add(new BarEntry(item.getWokbits(), item.getTotal()));
            allStudentsWb += (item.getWokbits() * item.getTotal());
            studentsWb += item.getTotal();
            if (maxStudentsNum < item.getTotal())
                maxStudentsNum = item.getTotal();

            // One colour per entry, in entry order, so setColors pairs colours with bars one by
            // one: grey for 0, gold for exactly 200, green otherwise.
            if (item.getWokbits() == 0)
                colors.add(coreInterface.getContext().getResources().getColor(R.color.LightGrey));
            else if (item.getWokbits() == 200)
                colors.add(coreInterface.getContext().getResources().getColor(R.color.Gold_Yellow));
            else
                colors.add(coreInterface.getContext().getResources().getColor(R.color.Green));

            if (item.isMeScore()){
                meWb = item.getWokbits();
            }
        }
        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColors(colors);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setDrawValues(false);
        dataSet.setBarBorderColor(coreInterface.getContext().getResources().getColor(R.color.transparent));
        dataSet.setBarShadowColor(coreInterface.getContext().getResources().getColor(R.color.colorPrimary));

        BarData barData = new BarData(dataSet);
        mChart.setData(barData);

        // Truncated integer mean. Example: items (0 wb, 2 students), (100, 3) and (200, 1) give
        // 500 / 6 = 83.
        int averageWb = allStudentsWb / studentsWb;
        addAverageLine(coreInterface, mChart, averageWb);
        addMedianLine(coreInterface, mChart, question);
        addMeLine(coreInterface,mChart, question, meWb);
        setCustomXLabels(mChart, maxWokbits);
        setCustomYLabels(mChart, maxStudentsNum);

        // Up to eight bars get a width of 2n²/100 in x units, so 5 bars give 0.5 and 8 give 1.28.
        // With more bars the chart's default width stays.
        if (entries.size() <= 8) {
            float barWidth = entries.size() / 100f;
            barWidth = barWidth * entries.size() * 2;
            mChart.getData().setBarWidth(barWidth);
        }

        // 50 ms per item on both axes, so 6 items animate for 300 ms.
        int duration = 50 * question.getGraphItems().size();
        mChart.animateXY(duration, duration);

    }

    /**
     * -1 means no score. A bar is added for the user's or opponent's score when the list does not
     * already contain an equal item. Equal missing scores share one item built with 2. Different
     * missing scores add only the user's bar. The list is then kept in ascending wokbits order.
     */
    private static void addMeOppWb(QuestionGraph question) {
        boolean showMeBar = question.getWOKerWb() != -1 &&
                !question.getGraphItems().contains(new QuestionGraphItem(question.getWOKerWb()));

        boolean showOppBar = question.getOppWb() != -1 &&
                !question.getGraphItems().contains(new QuestionGraphItem(question.getOppWb()));

        if (showMeBar && showOppBar && question.getWOKerWb() == question.getOppWb()) {
            question.getGraphItems().add(new QuestionGraphItem(question.getWOKerWb(), 2));
        } else if (showMeBar) {
            question.getGraphItems().add(new QuestionGraphItem(question.getWOKerWb()));
        } else if (showOppBar) {
            question.getGraphItems().add(new QuestionGraphItem(question.getOppWb()));
        }
        // Sorting runs even when nothing was added, so drawChart, addMeLine and getMedian can rely
        // on ascending wokbits.
        Collections.sort(question.getGraphItems(), (a, b) -> a.getWokbits() - b.getWokbits());
    }

    /**
     * The label count is at most 8, at most maxWokbits and at least 1. Forcing the count spreads
     * labels evenly from the axis minimum to the maximum.
     */
    private static void setCustomXLabels(BarChart mChart,int maxWokbits) {

        int labelCount = 8;
        if (labelCount > maxWokbits)
            labelCount = maxWokbits;

        if (labelCount == 0) {
            labelCount = 1;
        }

        mChart.getXAxis().setLabelCount(labelCount, true);
        // A small negative minimum leaves room left of the zero bar. maxWokbits 200 with 8 labels
        // gives 200 / -32 = -6 after integer truncation, while maxWokbits 3 gives 3 / -12 = 0.
        int threshold = (maxWokbits / (labelCount * -4));
        mChart.getXAxis().setAxisMinimum(threshold);
        mChart.getXAxis().setValueFormatter(new DefaultAxisValueFormatter(0) {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Labels below zero are blank, so the extra room shows no negative values.
                if (value < 0) {
                    return "";
                }
                return mFormat.format(value);
            }
        });
    }

    /**
     * Uses up to six evenly spaced y labels, fewer when the tallest bar has fewer students. Zero
     * and negative values print blank, so the baseline has no label, and both y axes share the
     * formatter.
     */
    private static void setCustomYLabels(BarChart mChart,int maxStudentsNum) {
        int yLabelCount = 6;
        if (6 > maxStudentsNum)
            yLabelCount = maxStudentsNum;

        DefaultAxisValueFormatter customYFormarmatter = new DefaultAxisValueFormatter(0) {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value > 0)
                    return mFormat.format(value);
                else
                    return "";
            }
        };
        mChart.getAxisLeft().setLabelCount(yLabelCount, true);
        mChart.getAxisLeft().setValueFormatter(customYFormarmatter);

        mChart.getAxisRight().setLabelCount(yLabelCount, true);
        mChart.getAxisRight().setValueFormatter(customYFormarmatter);
    }

    private static void addYMaxLine(CoreInterface coreInterface, BarChart mChart, int maxValue) {
        LimitLine ll = new LimitLine(maxValue, String.valueOf(maxValue));
        ll.setLineWidth(2f);
        ll.setTextSize(10f);
        ll.setLineColor(coreInterface.getContext().getResources().getColor(R.color.LightGrey));
        ll.setTextColor(coreInterface.getContext().getResources().getColor(R.color.LightGrey));
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        mChart.getAxisLeft().addLimitLine(ll);
    }

    /**
     * Draws a blue dashed vertical line, without a label, at the median student's wokbits.
     */
    private static void addMedianLine(CoreInterface coreInterface, BarChart mChart, QuestionGraph question) {
        float medianWb = getMedian(question);
        LimitLine ll = new LimitLine(medianWb, "");
        ll.setLineWidth(3);
        ll.enableDashedLine(10f, 10f, 0f);
        ll.setLineColor(coreInterface.getContext().getResources().getColor(R.color.Blue));
        ll.setTextSize(10f);
        mChart.getXAxis().addLimitLine(ll);
    }

    /**
     * -1 means the user has no score, so no line is drawn.
     */
    private static void addMeLine(CoreInterface coreInterface, BarChart mChart, QuestionGraph question, int wbMe) {
        if (wbMe == -1) {
            return;
        }
        LimitLine ll = new LimitLine(wbMe, String.valueOf(wbMe));
        ll.setLineWidth(5);
        ll.setTextColor(coreInterface.getContext().getResources().getColor(R.color.white));
        ll.setXOffset(Utils.convertPixelsToDp(coreInterface.getContext().getResources().
                getDimension(R.dimen.graph_marker_x_offset)));
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        // The line itself is transparent, so only the white label shows, on a background set
        // through CustomXAxisRenderer. The background is grey for 0, gold when the score equals
        // the highest wokbits in the list, and green otherwise. Example: a highest item of 150 and
        // wbMe 150 give gold, whereas bars turn gold only at 200.
        ll.setLineColor(coreInterface.getContext().getResources().getColor(R.color.transparent));
        if (wbMe == 0) {
            if (mChart.getRendererXAxis() instanceof CustomXAxisRenderer) {
                ((CustomXAxisRenderer) mChart.getRendererXAxis())
                        .setLimitLineLabelBackgroundColor(coreInterface.getContext().getResources().getColor(R.color.LightGrey));
            }
        } else if (question.getGraphItems().get(question.getGraphItems().size() - 1).getWokbits() == wbMe) {
            if (mChart.getRendererXAxis() instanceof CustomXAxisRenderer) {
                ((CustomXAxisRenderer) mChart.getRendererXAxis())
                        .setLimitLineLabelBackgroundColor(coreInterface.getContext().getResources().getColor(R.color.Gold_Yellow));
            }
        } else {
            if (mChart.getRendererXAxis() instanceof CustomXAxisRenderer) {
                ((CustomXAxisRenderer) mChart.getRendererXAxis())
                        .setLimitLineLabelBackgroundColor(coreInterface.getContext().getResources().getColor(R.color.Green));
            }
        }
        mChart.getXAxis().addLimitLine(ll);
    }

    /**
     * Draws a grey dashed vertical line at the truncated mean computed in drawChart.
     */
    private static void addAverageLine(CoreInterface coreInterface, BarChart mChart, float averageWb) {
        LimitLine ll = new LimitLine(averageWb, "");
        ll.setLineWidth(2f);
        ll.enableDashedLine(10f, 10f, 0f);
        ll.setLineColor(coreInterface.getContext().getResources().getColor(R.color.LightGrey));
        ll.setTextSize(10f);
        mChart.getXAxis().addLimitLine(ll);
    }

    /**
     * Expands each item into one value per student and takes the middle; because items are sorted
     * by wokbits, the expanded list is sorted too. Example: (0, 2), (100, 3) and (200, 1) expand
     * to [0,0,100,100,100,200], and six values average the 3rd and 4th, giving 100.
     */
    private static float getMedian(QuestionGraph question) {
        List<Integer> medianList = new ArrayList<>();

        for (QuestionGraphItem item : question.getGraphItems()) {
            for (int i = 0; i < item.getTotal(); i++) {
                medianList.add(item.getWokbits());
            }
        }
        if (medianList.size() % 2 == 0)
            return (float) (medianList.get(medianList.size() / 2) + medianList.get(medianList.size() / 2 -
                    1)) / 2;
        else
            return (float) medianList.get(medianList.size() / 2);
    }

    /**
     * A score of -1 selects QUESTION_GRAPH and any other score QUESTION_DISTRIBUTION_GRAPH. The
     * question id goes into the URL, and the Gson type lets the callback receive parsed items.
     */
    private static void loadQuestionGraph(CoreInterface coreInterface, QuestionGraph question,
                                          RequestResult<List<QuestionGraphItem>, Void> callback) {
        APIManager apiManager;
        if (question.getWOKerWb() == -1)
            apiManager = APIManager.build(CommonAPI.QUESTION_GRAPH, APIVersion.API_2_7);
        else
            apiManager = APIManager.build(CommonAPI.QUESTION_DISTRIBUTION_GRAPH, APIVersion.API_2_7);
        URLUtil.setUrlParam(apiManager, question.getId());
        apiManager.setGsonType(new TypeToken<BaseHttpResponse<List<QuestionGraphItem>, Void>>() {
        }.getType());
        // The progress shown here is hidden in showChart's result handler after a successful
        // response.
        coreInterface.showCentralProgress(true);
        coreInterface.executeAPI(apiManager, callback);
    }
}
