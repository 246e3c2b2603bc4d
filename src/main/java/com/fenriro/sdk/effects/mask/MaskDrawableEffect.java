/*
 * Describes a mask effect backed by an image Uri, plus optional text that can be set and read
 * later. It reports effect type 4 and one fixed cache key, and its params provider yields null. It
 * cannot build its own renderer: asking it for one always throws, so rendering has to happen
 * outside this class.
 */
package com.fenriro.sdk.effects.mask;

import android.net.Uri;
import android.util.Size;

import com.fenriro.sdk.core.effect.EffectRenderer;
import com.fenriro.sdk.core.effect.RenderParamsProvider;
import com.fenriro.sdk.core.effect.UriEffect;
import com.fenriro.sdk.core.params.TextOnMaskInfo;

import java.util.UUID;

public class MaskDrawableEffect implements UriEffect {

    /**
     * A new random id per instance, so two masks with the same Uri still differ by id.
     */
    private final UUID uuid = UUID.randomUUID();
    private final Uri uri;
    // The text typed for this mask, in its text area; null while none is typed.
    private volatile TextOnMaskInfo text;

    public MaskDrawableEffect(Uri uri) {
        this.uri = uri;
    }

    @Override
    public EffectRenderer createEffectRenderer(Size previewSize) {
        // Always throws, so any code that asks effects for a renderer must handle this class some
        // other way.
        throw new RuntimeException(" For Mask Drawable use External render !!!");
    }

    @Override
    public String getCacheKey() {
        // The key is the same for every instance whatever its Uri, so a cache keyed on it treats
        // all masks as one entry.
        return "MASK_SHADER_KEY";
    }

    @Override
    public RenderParamsProvider getRenderParamsProvider() {
        // The provider returns null every time it is asked for params.
        return () -> null;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public TextOnMaskInfo getText() {
        return text;
    }

    public void setText(TextOnMaskInfo text) {
        this.text = text;
    }
}
