package org.mivaro.and.essentials.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PropertyUtils {

    /**
     * Fields of the target's class and all its superclasses that carry the annotation.
     */
    public static Set<Field> getAnnotatedFields(Object target, Class<? extends Annotation> annotation) {
        Set<Field> fields = new HashSet<>();
        for (Field field : getFieldsUpTo(target.getClass(), null)) {
            if (field.isAnnotationPresent(annotation)) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Declared fields of startClass and its superclasses, stopping before exclusiveParent (or at
     * the top of the hierarchy when it is null or not an ancestor).
     */
    public static List<Field> getFieldsUpTo(Class<?> startClass, Class<?> exclusiveParent) {
        List<Field> fields = new ArrayList<>(Arrays.asList(startClass.getDeclaredFields()));
        Class<?> parent = startClass.getSuperclass();
        if (parent != null && !parent.equals(exclusiveParent)) {
            fields.addAll(getFieldsUpTo(parent, exclusiveParent));
        }
        return fields;
    }
}
