/*
 * Supplies a fixed list of five aspect options: original first, then 16:9, 9:16, 4:3 and 4:5.
 * provide hands out the whole list with the first entry, original, as the default.
 */
package com.fenriro.sdk.veui.data;

import com.fenriro.sdk.veui.data.aspect.AspectRatioRepository;
import com.fenriro.sdk.veui.data.aspect.AspectSettings;

import java.util.List;

/**
 * Default implementation of the aspect ratio options.
 */
public final class DefaultAspectSettingsProvider implements AspectRatioRepository {

	/**
	 * Original is created anew for each provider, while the other four are shared singletons.
	 */
	private List<? extends AspectSettings> aspectSettings = kotlin.collections.CollectionsKt.listOf(new EditorAspectSettings[]{new EditorAspectSettings.Original(),
			EditorAspectSettings._16_9.INSTANCE,
			EditorAspectSettings._9_16.INSTANCE,
			EditorAspectSettings._4_3.INSTANCE,
            EditorAspectSettings._4_5.INSTANCE});

	public List<AspectSettings> getAspectSettings() {
		return (List<AspectSettings>) this.aspectSettings;
	}

	@Override
	public AspectRatioRepository.AspectsData provide() {
		// Kotlin's first throws on an empty list, but nothing reassigns this list, so it always
		// holds five entries.
		return new AspectRatioRepository.AspectsData(getAspectSettings(), kotlin.collections.CollectionsKt.first(getAspectSettings()));
	}
}
