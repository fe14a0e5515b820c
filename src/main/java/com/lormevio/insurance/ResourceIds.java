package com.lormevio.insurance;

/**
 * Styleable arrays of res/values/attrs.xml. The order of each array is the index order its view
 * reads from the TypedArray.
 */
public final class ResourceIds {

    public static final class Styleable {

        /**
         * 0 ring width, 1 text size, 2 text colour, 3 label offset, 4 radius ratio, 5 stroke ratio,
         * 6 progress.
         */
        public static final int[] FundFormPieView = new int[]{
                R.attr.ringWidth,
                R.attr.pieTextSize,
                R.attr.pieTextColor,
                R.attr.labelOffset,
                R.attr.radiusRatio,
                R.attr.strokeRatio,
                R.attr.pieProgress,
        };

        /**
         * 0 autoLoadMore, 1 loadMoreEnabled.
         */
        public static final int[] cxAutoLoadMoreLayout = new int[]{
                R.attr.autoLoadMore,
                R.attr.loadMoreEnabled,
        };
    }
}
