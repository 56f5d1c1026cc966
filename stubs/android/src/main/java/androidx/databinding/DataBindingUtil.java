/*
 * Stand-in for androidx.databinding (databinding-runtime is not served here): binds a view to the
 * binding of its layout through the app's DataBinderMapperImpl (<app package>.DataBinderMapperImpl,
 * as a data-binding build names it) and the mappers it depends on.
 */
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DataBindingUtil {
    private static DataBindingComponent sDefaultComponent = null;

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        for (DataBinderMapper mapper : mappers(root)) {
            @SuppressWarnings("unchecked")
            T binding = (T) mapper.getDataBinder(component, root, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    private static List<DataBinderMapper> mappers(View view) {
        List<DataBinderMapper> result = new ArrayList<>();
        String name = view.getContext().getPackageName() + ".DataBinderMapperImpl";
        try {
            DataBinderMapper app = (DataBinderMapper) Class.forName(name).getDeclaredConstructor().newInstance();
            result.add(app);
            result.addAll(app.collectDependencies());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No data-binding mapper " + name, e);
        }
        return result;
    }
}
