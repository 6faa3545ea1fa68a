package com.example.amir.ncmpav.utils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Holder for filter helpers; the camera screen keeps a FilterAdjuster per adjustable filter.
 */
public class GPUImageFilterTools {

    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }
    }
}
