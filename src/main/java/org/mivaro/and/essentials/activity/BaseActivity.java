/*
 * Base activity that configures itself from the ActivityMeta annotation on the subclass and fills
 * its annotated view fields. onCreate applies the meta in this order: layout, window flags,
 * toolbar, action bar. Only after that does it bind BindView fields and call Injector.inject, so
 * both see the inflated views. The helpers share the lazily created progressBar and wrap toasts,
 * launches, dialogs and logging under TAG.
 */
package org.mivaro.and.essentials.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;

import org.mivaro.and.essentials.Injector;
import org.mivaro.and.essentials.annotations.ActivityMeta;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.util.PropertyUtils;

public abstract class BaseActivity extends AppCompatActivity {
    protected final String TAG;

    /**
     * Uses the runtime subclass name, cut to its first 30 characters, so a 35-character name keeps
     * only the first 30.
     */
    protected BaseActivity(){
        String name=getClass().getSimpleName();
        if(name.length()>30)
            name = name.substring(0,30);
        TAG = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without ActivityMeta no layout is set here, so the binding below finds null views unless
        // content was already set.
        if(getClass().isAnnotationPresent(ActivityMeta.class)) {
            ActivityMeta meta = getClass().getAnnotation(ActivityMeta.class);
            // The layout must be set before the toolbar lookup and bindView, since findViewById
            // searches the current content.
            setContentView(meta.layoutRes());

            if(meta.fullscreen())
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Hiding navigation is skipped below Jelly Bean, and both flags are applied together
            // to the decor view.
            if(meta.hideNav() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }

            // -1 is the annotation's default and means no toolbar; otherwise the found view
            // becomes the support action bar that configureActionBar then adjusts.
            if(meta.toolbarId() != -1) {
                Toolbar toolbar = findViewById(meta.toolbarId());
                setSupportActionBar(toolbar);
            }
            configureActionBar(meta);
        }

        bindView();
        Injector.inject(this);


    }

    /**
     * Gives each BindView-annotated field returned by PropertyUtils.getFieldsUpTo the view with
     * the annotated id. A failure on one field, such as a type that does not match the view, is
     * printed and leaves that field unchanged.
     */
    protected void bindView(){
        Iterable<Field> declaredFields = PropertyUtils.getFieldsUpTo(getClass(), BaseActivity.class);
        for(Field field : declaredFields ){
            try {
                if(field.isAnnotationPresent(BindView.class)){
                    field.setAccessible(true);
                    BindView annotation = field.getAnnotation(BindView.class);
                    field.set(this,findViewById(annotation.value()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void configureActionBar(ActivityMeta meta){
        ActionBar actionBar = getSupportActionBar();
        // Does nothing when getSupportActionBar returns null, so no meta setting applies without
        // an action bar.
        if(actionBar !=null){
            if(meta.hideActionBar()){
                actionBar.hide();
            }
            if(meta.titleId() != -1){
                actionBar.setTitle(getString(meta.titleId()));
            }
            // actionHome defaults to true, so the up arrow shows unless turned off;
            // onOptionsItemSelected maps its click to onBackPressed.
            if(meta.actionHome()){
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    protected ProgressBar progressBar;

    public void showToast(String message, boolean isLong){
        Toast.makeText(this,message, isLong? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showToast(int message, boolean isLong){
        Toast.makeText(this,message, isLong ? Toast.LENGTH_LONG: Toast.LENGTH_SHORT).show();
    }



    /**
     * The bar is created once, 300 by 300 pixels and centred on the decor root, then reused. While
     * it shows, FLAG_NOT_TOUCHABLE blocks window touches until hideProgressBar clears it.
     */
    public void showProgressBar(){
        if(progressBar == null) {
            progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300,300);
            params.gravity = Gravity.CENTER;
            ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView().getRootView();
            viewGroup.addView(progressBar,params);
        }
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void hideProgressBar(){
        if(progressBar!=null) {
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void startActivity(Class<? extends Activity> actCls,boolean finishThis){
        Intent intent = new Intent(this,actCls);
        startActivity(intent );
        if(finishThis)
            finish();
    }

    public void startActivity(Class<? extends Activity> actCls){
        startActivity(actCls,false);
    }

    public void startActivityAndFinish(Class<? extends Activity> actCls){
        startActivity(actCls,true);
    }

    public Intent newIntent(Class<? extends Activity> activity){
        return new Intent(this,activity);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void v(Object o){
        if(o == null)
            Log.v(TAG,"null");
        else
            Log.v(TAG,o.toString());
    }

    public DialogFragment showDialog(DialogFragment dialogFragment){
        dialogFragment.show(getSupportFragmentManager(),dialogFragment.getClass().getSimpleName());
        return dialogFragment;
    }
    /**
     * Creates the dialog through its accessible no-argument constructor; on a reflection failure
     * the error is printed and null is returned, so callers must check.
     */
    public DialogFragment showDialog(Class<? extends DialogFragment> cls){
        try {
            DialogFragment dialogFragment = cls.newInstance();
            return showDialog(dialogFragment);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
