/*
 * A group of alert items with label and icon resource ids and a PiPParamsComposition source;
 * addItem returns an AlertGroup.
 */
package com.fenriro.sdk.camera.domain;

import com.fenriro.sdk.core.pip.params.PiPParamsComposition;

import java.util.Set;

public interface AlertGroup {
    AlertGroup addItem(AlertItem alertItem);

    PiPParamsComposition getSource();

    Set<AlertItem> getItems();

    int getLabelRes();

    int getIconRes();
}
