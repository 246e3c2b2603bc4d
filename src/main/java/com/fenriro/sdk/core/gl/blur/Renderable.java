/*
 * Empty interface: it declares no methods, so implementing it adds only a type.
 */
package com.fenriro.sdk.core.gl.blur;

public interface Renderable {
}
