// Stand-in for xUtils' ViewUtils: sets each @ViewInject field of an activity, or of any object from
// a view tree, to the view found by the annotation's id (null when the tree has no such view).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View root) {
        for (Field field : handler.getClass().getDeclaredFields()) {
            ViewInject annotation = field.getAnnotation(ViewInject.class);
            if (annotation == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                // xUtils skips views that are not found and only logs failures; this stub stores
                // null and throws.
                field.set(handler, root.findViewById(annotation.value()));
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new RuntimeException("Cannot inject view into field " + field.getName(), e);
            }
        }
    }
}
