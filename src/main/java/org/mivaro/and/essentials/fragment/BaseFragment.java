/*
 * Fragment base that injects dependencies in onCreate, logs onStart and onStop under TAG, and
 * builds its view from FragmentMeta. onCreateView passes the annotated layout to createViews,
 * which inflates it and binds BindView fields before returning. Annotated fields are therefore
 * filled by the time onViewCreated runs.
 */
package org.mivaro.and.essentials.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

import org.mivaro.and.essentials.Injector;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.FragmentMeta;
import org.mivaro.and.essentials.util.PropertyUtils;

public class BaseFragment extends Fragment {

        /**
         * Holds the full simple class name, without the 30-character cut that BaseActivity
         * applies.
         */
        protected String TAG = getClass().getSimpleName();

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Injector.inject(this);
        }

        @Override
        public void onStart() {
                super.onStart();
                Log.v(TAG,"OnStart");
        }

	@Override
	public void onStop() {
		super.onStop();
                Log.v(TAG,"OnStop");
	}


	/**
	 * Inflates without attaching to container, since the fragment manager adds the returned view
	 * itself, then binds fields. Subclasses without FragmentMeta can call this from their own
	 * onCreateView.
	 */
	public View createViews(LayoutInflater inflater, @Nullable ViewGroup container, int layout){
                View view = inflater.inflate(layout,container,false);
                bindView(view);
                return view;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                if(getClass().isAnnotationPresent(FragmentMeta.class)) {
                        FragmentMeta meta = getClass().getAnnotation(FragmentMeta.class);
                        // The assert only runs when assertions are enabled; the annotation was
                        // already found to be present.
                        assert meta != null;
                        return createViews(inflater,container,meta.layoutRes());
                }
                else  return super.onCreateView(inflater, container, savedInstanceState);
        }



        /**
         * Binds annotated fields from those PropertyUtils.getFieldsUpTo returns and logs each
         * annotated name; a failing assignment is printed and the rest still bind.
         */
        protected void bindView(View view){
                Iterable<Field> declaredFields = PropertyUtils.getFieldsUpTo(getClass(), BaseFragment.class);

                for(Field field : declaredFields ){
                        try {
                                if(field.isAnnotationPresent(BindView.class)){
                                        Log.v(TAG,field.getName() +" annotated");
                                        field.setAccessible(true);
                                        BindView annotation = field.getAnnotation(BindView.class);
                                        field.set(this,view.findViewById(annotation.value()));
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }
        }
}
