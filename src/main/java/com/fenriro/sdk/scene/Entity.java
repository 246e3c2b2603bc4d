/*
 * Declares a scene-graph entity: a named node that can be switched on or off, holds components by
 * type, has a parent and children, and can belong to a layer. A proxy implements it by forwarding
 * every call with its handle to a native object, and the static create builds a new entity from a
 * name. Children and layers are themselves Entity and Layer objects passed across the native
 * boundary, so tree and layer edits happen on the native side. Each proxy call asserts the proxy
 * is alive, and the native object is freed at most once through an atomic flag.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Entity {

    @NonNull
    String getName();

    void setName(@NonNull String name);

    boolean isActive();

    void setActive(boolean enabled);

    /**
     * Checks by type alone; getComponent with the same type may return null when no such component
     * is present.
     */
    boolean hasComponent(@NonNull ComponentType type);

    @Nullable
    Component getComponent(@NonNull ComponentType type);

    /**
     * Components are added and removed as objects, while lookup is by ComponentType.
     */
    void addComponent(@NonNull Component component);

    void removeComponent(@NonNull Component component);

    /**
     * Returns null when no child matches the name; whether the search goes past direct children is
     * decided by native code.
     */
    @Nullable
    Entity findChildByName(@NonNull String name);

    /**
     * Declared never to return null, so an entity with no children gives a list rather than null.
     */
    @NonNull
    ArrayList<Entity> getChildren();

    void addChild(@NonNull Entity node);

    void removeChild(@NonNull Entity node);

    void clearChildren();

    /**
     * May return null, for example on an entity with no parent.
     */
    @Nullable
    Entity getParent();

    /**
     * Membership in a layer is changed through the entity itself: addIntoLayer joins one,
     * removeFromLayer leaves it, and getLayer may return null.
     */
    void removeFromLayer();

    @Nullable
    Layer getLayer();

    void addIntoLayer(@NonNull Layer layer);

    @Keep
    final class CppProxy implements Entity
    {
        /**
         * Handle of the native entity, set once in the constructor and passed to every native
         * method below.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private constructor, so proxies come from native code rather than from other Java
         * classes; a zero handle throws immediately.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the call that flips the flag from false to true frees the native entity, so an
            // explicit destroy followed by finalize is harmless.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Frees the native entity when the proxy is garbage collected and was not destroyed
         * explicitly.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @NonNull
        @Override
        public String getName()
        {
            // Each method asserts the proxy is alive before passing the handle on; with assertions
            // disabled that check is skipped.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public void setName(@NonNull String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setName(this.nativeRef, name);
        }
        private native void native_setName(long _nativeRef, String name);

        @Override
        public boolean isActive()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isActive(this.nativeRef);
        }
        private native boolean native_isActive(long _nativeRef);

        @Override
        public void setActive(boolean enabled)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setActive(this.nativeRef, enabled);
        }
        private native void native_setActive(long _nativeRef, boolean enabled);

        @Override
        public boolean hasComponent(@NonNull ComponentType type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_hasComponent(this.nativeRef, type);
        }
        private native boolean native_hasComponent(long _nativeRef, ComponentType type);

        @Nullable
        @Override
        public Component getComponent(@NonNull ComponentType type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getComponent(this.nativeRef, type);
        }
        private native Component native_getComponent(long _nativeRef, ComponentType type);

        @Override
        public void addComponent(@NonNull Component component)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addComponent(this.nativeRef, component);
        }
        private native void native_addComponent(long _nativeRef, Component component);

        @Override
        public void removeComponent(@NonNull Component component)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeComponent(this.nativeRef, component);
        }
        private native void native_removeComponent(long _nativeRef, Component component);

        @Nullable
        @Override
        public Entity findChildByName(@NonNull String name)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_findChildByName(this.nativeRef, name);
        }
        private native Entity native_findChildByName(long _nativeRef, String name);

        /**
         * The list is built and returned by native code, each element being an Entity for one
         * child.
         */
        @NonNull
        @Override
        public ArrayList<Entity> getChildren()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getChildren(this.nativeRef);
        }
        private native ArrayList<Entity> native_getChildren(long _nativeRef);

        /**
         * The child is passed to native code as an Entity; this proxy does not track the child on
         * the Java side.
         */
        @Override
        public void addChild(@NonNull Entity node)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addChild(this.nativeRef, node);
        }
        private native void native_addChild(long _nativeRef, Entity node);

        @Override
        public void removeChild(@NonNull Entity node)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeChild(this.nativeRef, node);
        }
        private native void native_removeChild(long _nativeRef, Entity node);

        @Override
        public void clearChildren()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_clearChildren(this.nativeRef);
        }
        private native void native_clearChildren(long _nativeRef);

        @Nullable
        @Override
        public Entity getParent()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getParent(this.nativeRef);
        }
        private native Entity native_getParent(long _nativeRef);

        @Override
        public void removeFromLayer()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeFromLayer(this.nativeRef);
        }
        private native void native_removeFromLayer(long _nativeRef);

        @Nullable
        @Override
        public Layer getLayer()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getLayer(this.nativeRef);
        }
        private native Layer native_getLayer(long _nativeRef);

        @Override
        public void addIntoLayer(@NonNull Layer layer)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addIntoLayer(this.nativeRef, layer);
        }
        private native void native_addIntoLayer(long _nativeRef, Layer layer);

        /**
         * Static native factory that builds a new entity with the given name.
         */
        public static native Entity create(@NonNull String name);
    }
}
