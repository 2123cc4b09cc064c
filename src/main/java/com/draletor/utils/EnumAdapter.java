/*
 * Adapter for enum values that shows each constant's localized label from its
 * EnumLocalizeAnnotation. Where there is no such label, the base adapter's default text stays.
 */
package com.draletor.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.List;

public class EnumAdapter<T extends Enum<?>> extends ArrayAdapter<T> {
	public EnumAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
    }
    
    /**
     * The base adapter builds the view and its text first. That text is overwritten only when the
     * view is a TextView and the constant carries a nonzero resource id; errors are printed and
     * the row keeps its default text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View v = super.getView(position, convertView, parent);
        if (v instanceof TextView) {
            try {
                EnumLocalizeAnnotation ann = getAnnotation(item, EnumLocalizeAnnotation.class);
                if (ann != null && ann.resId() != 0) {
                    ((TextView) v).setText(ann.resId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }
    
    /**
     * Enum constants are public static fields named by name(), so this lookup finds their
     * annotations. Any failure is printed and gives null.
     */
    public static <T extends Enum<?>, TR extends Annotation> TR getAnnotation(T en, Class<TR> annotationType) {
        TR result = null;
        try {
	        Field field = en.getClass().getField(en.name());
	        result = field.getAnnotation(annotationType);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
        return result;
    }
}
