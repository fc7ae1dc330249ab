// Stand-in for icepick.Icepick (Icepick instance-state library): saves and restores the
// @State fields of a target's class and superclasses by reflection, under the keys
// "<declaring class>.<field>". Field types: primitives, String, Parcelable (Bundle included) and
// Serializable. For Views the fields and the superclass state are wrapped in one Bundle.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Icepick {

    private static final String SUPER_STATE = "icepick.Icepick.superState";

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        saveFields(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        restoreFields(target, state);
    }

    public static <T extends View> Parcelable saveInstanceState(T target, Parcelable state) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SUPER_STATE, state);
        saveFields(target, bundle);
        return bundle;
    }

    public static <T extends View> Parcelable restoreInstanceState(T target, Parcelable state) {
        if (!(state instanceof Bundle)) {
            return state;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(target.getClass().getClassLoader());
        if (!bundle.containsKey(SUPER_STATE)) {
            return state;
        }
        restoreFields(target, bundle);
        return bundle.getParcelable(SUPER_STATE);
    }

    private static void saveFields(Object target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        for (Field field : stateFields(target.getClass())) {
            String key = key(field);
            Object value;
            try {
                value = field.get(target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot read " + key, e);
            }
            put(state, key, field.getType(), value);
        }
    }

    private static void restoreFields(Object target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        state.setClassLoader(target.getClass().getClassLoader());
        for (Field field : stateFields(target.getClass())) {
            String key = key(field);
            if (!state.containsKey(key)) {
                continue;
            }
            Object value = state.get(key);
            if (value == null && field.getType().isPrimitive()) {
                continue;
            }
            try {
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot write " + key, e);
            }
        }
    }

    private static String key(Field field) {
        return field.getDeclaringClass().getName() + "." + field.getName();
    }

    /** The @State fields of the class and its superclasses, stopping at framework classes. */
    private static List<Field> stateFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                // Private fields are read through setAccessible and static ones are skipped
                // silently, whereas the Icepick library works from generated code and rejects
                // private or static @State fields at build time.
                if (field.isAnnotationPresent(State.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static void put(Bundle state, String key, Class<?> type, Object value) {
        if (type == int.class) {
            state.putInt(key, (Integer) value);
        } else if (type == long.class) {
            state.putLong(key, (Long) value);
        } else if (type == boolean.class) {
            state.putBoolean(key, (Boolean) value);
        } else if (type == float.class) {
            state.putFloat(key, (Float) value);
        } else if (type == double.class) {
            state.putDouble(key, (Double) value);
        } else if (type == short.class) {
            state.putShort(key, (Short) value);
        } else if (type == byte.class) {
            state.putByte(key, (Byte) value);
        } else if (type == char.class) {
            state.putChar(key, (Character) value);
        } else if (value == null) {
            state.putString(key, null);
        } else if (value instanceof String) {
            state.putString(key, (String) value);
        } else if (value instanceof Bundle) {
            state.putBundle(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            state.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            state.putSerializable(key, (Serializable) value);
        } else {
            // This fails only at run time, when the field is saved, and it goes by the runtime
            // class of the value rather than the declared type, whereas the Icepick library's
            // annotation processor reports an unsupported @State type at build time.
            throw new IllegalArgumentException("Icepick cannot save " + key + " of " + value.getClass());
        }
    }
}
