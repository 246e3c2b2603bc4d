/*
 * Contract for a thumbnail generator: it runs on a config plus per-video params, can stop or be
 * destroyed, and reports activity and format support.
 */
package com.fenriro.sdk.ve.thumbs;

import java.util.List;

public interface ThumbsGenerator {
    void generate(ThumbRequestParams.ThumbsConfig thumbsConfig, List<ThumbSingleVideoParams> params);

    void destroy();

    void stop();

    boolean isActive();

    boolean isSupported(List<kotlin.ranges.IntRange> formats);
}
