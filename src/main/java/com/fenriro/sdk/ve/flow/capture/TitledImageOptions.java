/*
 * Offers a CameraModeSource whose mode list is always empty; getDefaultMode and hasAvailableModes
 * delegate to the shared implementations in CameraModeSource.DefaultImpls, passing this object.
 */
package com.fenriro.sdk.ve.flow.capture;

import com.fenriro.sdk.ar.handler.CameraModeSource;
import com.fenriro.sdk.ar.handler.TimerEntry;
import com.fenriro.sdk.core.ui.widget.TitledImageView;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class TitledImageOptions implements CameraModeSource {
    /**
     * One shared empty list, returned on every call rather than built anew.
     */
    private final List<TimerEntry> items = CollectionsKt.emptyList();

    @Override
    public TimerEntry getDefaultMode(final TitledImageView initiator) {
        return CameraModeSource.DefaultImpls.getDefaultMode(this, initiator);
    }

    @Override
    public boolean hasAvailableModes() {
        return CameraModeSource.DefaultImpls.hasAvailableModes(this);
    }

    /**
     * @return empty list
     */
    @Override
    public List<TimerEntry> getAvailableModes() {
        return items;
    }
}
