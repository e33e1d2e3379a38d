// Stand-in for libnavi.so: clears the stand-in engine after each test. Robolectric calls reset()
// on every ShadowProvider listed in META-INF/services; it calls the @Resetter of custom shadows
// only through such a provider. It adds no shadows of its own (they are named in
// robolectric.properties).
package biz.garvoza.stubs.engine;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class EngineReset implements ShadowProvider {
    @Override
    public void reset(ClassTracker tracker) {
        Engine.reset();
        if (tracker.isClassLoaded(Engine.NATIVE_NAVI)) {
            Engine.resetNativeNavi(getClass().getClassLoader());
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
