package com.example.amir.ncmpav.utils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A GPUImageFilter whose fragment shader is taken from MONOCHROME_FRAGMENT_SHADER when it is
 * built. The default maps brightness onto a blue, yellow, red ramp.
 */
public class GPUImageThermalFilter extends GPUImageFilter {

    public static String MONOCHROME_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\n\nvoid main()\n{\n    lowp vec3 tc = vec3(1.0, 0.0, 0.0);\n\n    lowp vec3 pixcol = texture2D(inputImageTexture, textureCoordinate).rgb;\n    lowp vec3 colors[3];\n    colors[0] = vec3(0.0, 0.0, 1.0);\n    colors[1] = vec3(1.0, 1.0, 0.0);\n    colors[2] = vec3(1.0, 0.0, 0.0);\n    mediump float lum = (pixcol.r + pixcol.g + pixcol.b) / 3.0;\n    int ix = (lum < 0.5)? 0:1;\n    tc = mix(colors[ix], colors[ix + 1], (lum - float(ix) * 0.5) / 0.5);\n\n    gl_FragColor = vec4(tc, 1.0);\n}";

    public GPUImageThermalFilter() {
        super(NO_FILTER_VERTEX_SHADER, MONOCHROME_FRAGMENT_SHADER);
    }

    /**
     * The colours are already written into MONOCHROME_FRAGMENT_SHADER by the caller.
     */
    public GPUImageThermalFilter(float red, float green, float blue, float alpha) {
        this();
    }
}
