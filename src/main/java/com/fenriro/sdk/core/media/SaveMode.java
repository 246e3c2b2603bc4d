/*
 * Four save policies: one disabled and three enabled variants.
 */
package com.fenriro.sdk.core.media;

public enum SaveMode {
  DISABLED,
  ENABLED_SAVE_BY_DEFAULT,
  ENABLED_ASK_TO_SAVE,
  ENABLED_ASK_IF_SAVE_NOT_EXPORT
}
