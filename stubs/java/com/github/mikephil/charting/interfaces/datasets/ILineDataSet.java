// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
// only LineDataSet implements it here and the code calls nothing on the interface itself.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
