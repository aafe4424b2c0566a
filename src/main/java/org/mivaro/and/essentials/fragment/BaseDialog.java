/*
 * Dialog fragment base that builds an AlertDialog for the subclass. onCreateDialog first runs
 * Injector.inject. If ADialog names a nonzero layout, it inflates that layout into rootView, binds
 * BindView fields against it and sets it as the builder's view. The subclass's build then finishes
 * the builder before create is called.
 */
package org.mivaro.and.essentials.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;

import org.mivaro.and.essentials.Injector;
import org.mivaro.and.essentials.activity.BaseActivity;
import org.mivaro.and.essentials.annotations.ADialog;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.util.PropertyUtils;

public abstract class BaseDialog extends DialogFragment {
    protected View rootView;
    public abstract AlertDialog.Builder build(AlertDialog.Builder builder);

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Injector.inject(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(getClass().isAnnotationPresent(ADialog.class)) {
            ADialog annotation = getClass().getAnnotation(ADialog.class);
            assert annotation != null;
            int layout = annotation.layout();
            if(layout!=0){
                // Inflated with a null parent because the view is handed to the builder; rootView
                // must be assigned before bindView reads it.
                builder.setView(rootView=requireActivity().getLayoutInflater().inflate(layout,null));
                bindView();
            }
        }

        return build(builder).create();
    }


    /**
     * Only called after rootView is inflated; each annotated field gets the matching view inside
     * it, and errors on one field are printed and skipped.
     */
    protected void bindView(){
        Iterable<Field> declaredFields = PropertyUtils.getFieldsUpTo(getClass(), BaseActivity.class);
        for(Field field : declaredFields ){
            try {
                if(field.isAnnotationPresent(BindView.class)){
                    field.setAccessible(true);
                    BindView annotation = field.getAnnotation(BindView.class);
                    field.set(this,rootView.findViewById(annotation.value()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
