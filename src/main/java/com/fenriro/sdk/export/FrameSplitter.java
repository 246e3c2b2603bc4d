package com.fenriro.sdk.export;

import com.fenriro.sdk.editor.info.VideoRangeList;
import com.fenriro.sdk.effect.track.TrackInfo;
import com.fenriro.sdk.effects.timeline.EffectStacks;

import java.util.List;

public interface FrameSplitter {
    /**
     * Builds the list of export parameter sets from effects, video ranges, tracks and the volume
     * of the videos' own sound.
     */
    List<ExportParams> splitFrames(EffectStacks effectStacks, VideoRangeList timelines,
                                                    List<? extends TrackInfo> tracks, float videoVolume);
}
