/*
 * Copies values between objects by reflection, pairing public fields whose names match regardless
 * of case. Fields without a counterpart are left untouched.
 */
package com.draletor.utils;

import android.util.Log;
import android.util.Pair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class MiniAutoMapper {
    /**
     * Builds dest with its no-arg constructor and fills the matched fields. Failures are logged:
     * null comes back if construction failed, a partly filled object if a later set failed.
     */
    public static <T, T1> T1 map(T src, Class<T1> dest) {
        T1 result = null;
        try {
            List<Pair<Field, Field>> fields = getFields(src.getClass(), dest);
            result = dest.newInstance();
            for (Pair<Field, Field> it : fields) {
                Object v = it.first.get(src);
                it.second.set(result, v);
            }
        }
        catch (Exception ex) {
            Log.e("MiniAutoMapper", "Exception: ", ex);
        }

        return result;
    }

    /**
     * A null argument throws; other failures are logged and dest is returned as filled so far.
     */
    public static <T, T1> T1 map(T src, T1 dest) {
        if (src == null || dest == null)
            throw new NullPointerException();

        try {
            List<Pair<Field, Field>> fields = getFields(src.getClass(), dest.getClass());
            for (Pair<Field, Field> it : fields) {
                Object v = it.first.get(src);
                it.second.set(dest, v);
            }
        }
        catch (Exception ex) {
            Log.e("MiniAutoMapper", "Exception: ", ex);
        }

        return dest;
    }

    /**
     * Pairs each public source field, inherited ones included, with the first dest field whose
     * name matches ignoring case, e.g. Building with building.
     */
    private @NonNull static <T, T1> List<Pair<Field, Field>> getFields(Class<T> src, Class<T1> dest) {
        List<Pair<Field, Field>> result = new ArrayList<Pair<Field, Field>>();
        for (Field f : src.getFields()) {
            for (Field f1 : dest.getFields()) {
                if (f.getName().equalsIgnoreCase(f1.getName())) {
                    result.add(new Pair<Field, Field>(f, f1));
                    break;
                }
            }
        }
        return result;
    }
}
