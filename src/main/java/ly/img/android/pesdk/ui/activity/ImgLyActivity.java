package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.IMGLYProduct;
import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Android Activity
 * <p>
 * These is the activity class that should be used if you want to implement you'r own editor.
 * It will give you some benefit's.
 * <p>
 * 1. It give's you the possibility to get a state handler instance easly.<br>
 * 2. This activity class will add caching for http connections<br>
 * 3. it will release resources and the GL render if activity finish
 */
@SuppressWarnings("PMD.ExcessivePublicCount")
public class ImgLyActivity extends Activity implements ImgLyContext {


    /**
     * This is the value size in MB for the http cache,
     * which will be installed when the activity is created.
     */
    public static int cacheSizeInMB = 12;
    /**
     * Once found, the preview is kept for the activity's lifetime. While none is found, every call
     * searches the hierarchy again.
     */
    private EditorPreview cachedEditorPreview;
    /**
     * Request code counter starting at 0. It is only incremented inside the main-thread runnable
     * in getActivityResult.
     */
    private int CURRENT_ACTIVITY_RESULT_ID = 0;
    /**
     * Maps request codes to pending listeners. An entry is removed when its result arrives.
     */
    private HashMap<Integer, OnActivityResult> activityResultHashMap = new HashMap<>();
    private ImgLyIntent imgLyIntent = null;
    private StateHandler stateHandler = null;
    protected String resultBroadcastAction = null;
    protected String resultBroadcastPermission = null;
    /**
     * A fair lock, so threads waiting on readStateHandler are served in arrival order.
     */
    private Lock stateHandlerLock = new ReentrantLock(true);

    private LayoutInflater defaultStyleInflater;
    private AsyncLayoutInflater defaultStyleAsyncInflater;
    private ImgLyContextThemeWrapper defaultStyleContext;


    /**
     * get a inflater from a context
     *
     * @param context the context to get the inflater from
     * @return a styled inflater if the context is styled else a normal inflater
     */
    public static LayoutInflater getStyledInflater(Context context, @StyleRes int theme) {
        // Every static helper below throws IllegalArgumentException for a context that is not an
        // ImgLyContext.
        if (!(context instanceof ImgLyContext)) {
            throw new IllegalArgumentException("Context needs to be an ImgLyContext");
        }

        return ((ImgLyContext) context).createStyledInflater(theme);
    }

    /**
     * get a inflater form a context
     *
     * @param context the context to to get the inflater from
     * @return a styled inflater if the context is styled else a normal inflater
     */
    public static LayoutInflater getInflater(Context context) {
        if (!(context instanceof ImgLyContext)) {
            throw new IllegalArgumentException("Context needs to be an ImgLyContext");
        }

        return ((ImgLyContext) context).getInflater();
    }

    /**
     * get a Async inflater form a context
     *
     * @param context the context to to get the inflater from
     * @return a styled inflater if the context is styled else a normal inflater
     */
    public static AsyncLayoutInflater getAsyncInflater(Context context) {
        if (!(context instanceof ImgLyContext)) {
            throw new IllegalArgumentException("Context needs to be an ImgLyContext");
        }

        return ((ImgLyContext) context).getAsyncInflater();
    }


    /**
     * get a inflater from a context
     *
     * @param context the context to get the inflater from
     * @return a styled inflater if the context is styled else throw
     * an {@link IllegalArgumentException}
     * if the context is not an instance of {@link ImgLyContext}
     */
    public static LayoutInflater createStyledInflater(Context context, @StyleRes int theme) {
        if (!(context instanceof ImgLyContext)) {
            throw new IllegalArgumentException("Context needs to be an ImgLyContext");
        }
        return ((ImgLyContext) context).createStyledInflater(theme);
    }

    /**
     * Same like the method {@link Context#createPackageContext(String, int)},
     * but return a nonstyled one if the theme id is 0
     *
     * @param context  the context to get the theme warped context from
     * @param styleRes the theme id that should be used
     * @return a new context if the style is not 0 else it return the nonstyled context
     */
    public static ImgLyContextThemeWrapper createStyledContext(Context context, @StyleRes int styleRes) {
        if (!(context instanceof ImgLyContext)) {
            throw new IllegalArgumentException("Context needs to be an ImgLyContext");
        }

        return ((ImgLyContext) context).createStyledContext(styleRes);
    }

    /**
     * Same like the method {@link Context#createPackageContext(String, int)},
     * but return a nonstyled one if the theme id is 0
     *
     * @param context the context to get the theme warped context from
     * @return a new context if the style is not 0 else it return the nonstyled context
     */
    public static ImgLyContextThemeWrapper getStyledContext(Context context) {
        if (!(context instanceof ImgLyContext)) {
            throw new IllegalArgumentException("Context needs to be an ImgLyContext");
        }

        // Style 0 returns the shared default context, not a new wrapper.
        return ((ImgLyContext) context).createStyledContext(0);
    }

    /**
     * Get the default inflater for the instance
     * its the same like LayoutInflater.create(this)
     * but cached
     * if the activity has a style set by the constructor
     * its the inflater with the styled context
     */
    @Override
    public LayoutInflater getInflater() {
        return defaultStyleInflater;
    }

    /**
     * Get the async inflater for the instance
     * if the activity has a style set by the constructor
     * its the async inflater with the styled context
     */
    @Override
    public AsyncLayoutInflater getAsyncInflater() {
        return defaultStyleAsyncInflater;
    }

    /**
     * Create a new inflater with a given id
     *
     * @param styleRes the new style id
     * @return a inflater with the given id
     */
    @Override
    public LayoutInflater createStyledInflater(@StyleRes int styleRes) {
        // 0 means the default inflater, which follows the last setTheme call.
        if (styleRes == 0) {
            return defaultStyleInflater;
        }
        return LayoutInflater.from(new ImgLyContextThemeWrapper(this, styleRes));
    }

    /**
     * Same like the method {@link Context#createPackageContext(String, int)},
     * but return a nonstyled one if the theme id is 0
     *
     * @param styleRes the theme id that should be used
     * @return a new context if the style is not 0 else it return the nonstyled context
     */
    @Override
    public ImgLyContextThemeWrapper createStyledContext(@StyleRes int styleRes) {
        if (styleRes == 0) {
            return defaultStyleContext;
        }
        return new ImgLyContextThemeWrapper(this, styleRes);
    }

    @Override
    public void setTheme(@StyleRes int resid) {
        // Rebuilds all three defaults, so views inflated earlier keep the old theme. ImageSource
        // receives the theme as well.
        super.setTheme(resid);
        defaultStyleInflater = LayoutInflater.from(new ImgLyContextThemeWrapper(this, resid));
        defaultStyleAsyncInflater = new AsyncLayoutInflater(new ImgLyContextThemeWrapper(this, resid));
        defaultStyleContext = new ImgLyContextThemeWrapper(this, resid);

        ImageSource.setTheme(resid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installCache();
        // Unstyled defaults until setTheme runs. A subclass calling setTheme before super.onCreate
        // would have its themed inflaters overwritten here.
        defaultStyleInflater = LayoutInflater.from(this);
        defaultStyleAsyncInflater = new AsyncLayoutInflater(this);
        defaultStyleContext = new ImgLyContextThemeWrapper(this, 0);
        // A null broadcast name means results are returned through setResult instead of a
        // broadcast.
        resultBroadcastAction = getImgLyIntent().getBroadcastName();
        resultBroadcastPermission = getImgLyIntent().getBroadcastPermissionName();
    }

    /**
     * This method will give you the {@link EditorPreview} view,
     * if it is attached to the current active activity view hierarchy
     *
     * @return the editor preview if its attached to the current activity
     */
    public EditorPreview getEditorPreview() {
        if (cachedEditorPreview == null) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView().getRootView();
            cachedEditorPreview = findEditorPreview(decorView);
        }
        return cachedEditorPreview;
    }

    /**
     * Searches the view hierarchy recursively for an {@link EditorPreview}.
     *
     * @param rootView the view group to search in
     * @return the first found editor preview or null
     */
    public EditorPreview findEditorPreview(ViewGroup rootView) {
        // Depth-first in child order; returns the first match found.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View view = rootView.getChildAt(i);
            if (view instanceof EditorPreview) {
                return (EditorPreview) view;
            } else if (view instanceof ViewGroup) {
                EditorPreview editorPreview = findEditorPreview((ViewGroup) view);
                if (editorPreview != null) {
                    return editorPreview;
                }
            }
        }
        return null;
    }

    /**
     * Install a HTTP cache
     */
    protected void installCache() {
        try {
            // Falls back to the internal cache dir when external storage is unavailable or
            // missing.
            File httpCacheDir = PESDK.getAppContext().getExternalCacheDir();
            if (httpCacheDir == null || !httpCacheDir.exists()) {
                httpCacheDir = PESDK.getAppContext().getCacheDir();
            }
            httpCacheDir = new File(httpCacheDir, "http");
            // Size is in bytes: 12 MB gives 12 * 1024 * 1024 = 12,582,912. Values of 2048 MB or
            // more overflow the int.
            HttpResponseCache.install(httpCacheDir, cacheSizeInMB * 1024 * 1024);
        } catch (IOException e) {
            // Install failures are only printed, and the activity continues without an HTTP cache.
            e.printStackTrace();
        }
    }

    /**
     * Flush the installed HTTP cache
     */
    protected void removeCache() {
        // Only flushes pending entries; the cache stays installed.
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            cache.flush();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EditorPreview previewView = getEditorPreview();
        if (previewView != null) {
            previewView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GL render is released on every stop and acquired again in onResume.
        ThreadUtils.saveReleaseGlRender();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EditorPreview previewView = getEditorPreview();
        if (previewView != null) {
            previewView.onResume();
        }
        ThreadUtils.acquireGlRender();
    }

    @Override
    protected void onDestroy() {
        // Skipped on recreation, such as a configuration change, so the preview and cache survive
        // it.
        if (isFinishing()) {
            EditorPreview previewView = getEditorPreview();
            if (previewView != null) {
                previewView.onShutdown();
            }

            removeCache();
            ThreadUtils.saveReleaseGlRender();
        }
        super.onDestroy();
    }

    /**
     * Deprecated to steer callers to getImgLyIntent. This class itself reads super.getIntent().
     */
    @Deprecated
    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    /**
     * Get the {@link ImgLyIntent} created from the own {@link Intent}, created on the first call
     *
     * @return the {@link ImgLyIntent} instance
     */
    @Override
    public ImgLyIntent getImgLyIntent() {
        if (imgLyIntent != null) {
            return imgLyIntent;
        }

        // Created lazily with the runtime class, so subclasses resolve their own activity class.
        imgLyIntent = ImgLyIntent.create(super.getIntent(), getClass());
        return imgLyIntent;
    }

    /**
     * Creates the state handler if it does not exist yet.
     *
     * @return true if the state handler was created by this call
     */
    public boolean readStateHandler() {
        // Returns true only when this call created the handler.
        boolean alreadyReaded = true;
        stateHandlerLock.lock();
        if (stateHandler == null) {
            alreadyReaded = false;
            IMGLYProduct product = getProduct();
            SettingsList settingsList = getImgLyIntent().internal_getSettingsList();
            // getProduct returns null by default, which selects the settings-only constructor.
            if (product == null) {
                stateHandler = new StateHandler(settingsList);
            } else {
                stateHandler = new StateHandler(product, settingsList);
            }
        }
        stateHandlerLock.unlock();

        return !alreadyReaded;
    }

    /**
     * getProduct
     *
     * @returns the Product
     */
    protected IMGLYProduct getProduct() {
        return null;
    }

    /**
     * getStateHandler
     *
     * @returns the stateHandler
     */
    public StateHandler getStateHandler() {
        // Checked without the lock. readStateHandler checks again while holding it.
        if (stateHandler == null) {
            readStateHandler();
        }

        return stateHandler;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * getConfig
     *
     * @return {@link AssetConfig}
     */
    @Override
    public AssetConfig getConfig() {
        return getStateHandler().getStateModel(AssetConfig.class);
    }

    /**
     * This method will call {@link View#findViewById(int)}
     * but will cast the return value to the method return
     * type.
     * <p>
     * So if you set the return type to {@link TextView} if
     * will
     * also cast the return view.
     * <p>
     * Attention: This will throw a exception if cast fails.
     *
     * @param stringId is the resource id of the view that you search
     * @return the searched view or null if the view dose not exists
     * @throws java.lang.ClassCastException
     */
    @SuppressWarnings("unchecked")
    public <ViewClass extends View> ViewClass findView(int stringId) {
        return (ViewClass) findViewById(stringId);
    }

    /**
     * Starts the given {@link Intent} with {@link Activity#startActivityForResult(Intent, int)} on the main thread
     * and calls the listener from {@link Activity#onActivityResult(int, int, Intent)} with the result.
     *
     * @param intent the intent to start the activity
     * @param listener the listener to receive the callback
     */
    public void getActivityResult(@NonNull final Intent intent, @NonNull final OnActivityResult listener) {
        // The id is assigned on the main thread, so the counter and map are only touched there.
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                final int ACTIVITY_RESULT_ID = CURRENT_ACTIVITY_RESULT_ID++;
                activityResultHashMap.put(ACTIVITY_RESULT_ID, listener);
                startActivityForResult(intent, ACTIVITY_RESULT_ID);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Removal makes each listener fire at most once. Codes not issued by getActivityResult are
        // logged.
        OnActivityResult onActivityResultCallback = activityResultHashMap.remove(requestCode);
        if (onActivityResultCallback != null) {
            onActivityResultCallback.onActivityResult(resultCode, data);
        } else {
            Log.e("IMGLY", "OnActivityResult callback is null");
        }
    }

    /**
     * When a new {@link ImgLyActivity} by the {@link #getActivityResult(Intent, OnActivityResult)} method.
     * This interface will give you a callback when the activity finished.
     */
    public interface OnActivityResult {
        /**
         * Callback called when an activity started by
         * {@link #getActivityResult(Intent, OnActivityResult)} returns a result.
         * The method signature is like {@link Activity#onActivityResult(int, int, Intent)} but without the
         * request code
         *
         * @param resultCode
         * @param data
         * @see Activity#onActivityResult(int, int, Intent)
         */
        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * Same like {@link android.view.ContextThemeWrapper}
     * wrapper context that holds a theme wrapper and a state handler
     */
    public class ImgLyContextThemeWrapper extends ContextThemeWrapper implements ImgLyContext {

        /**
         * same like {@link android.view.ContextThemeWrapper#ContextThemeWrapper(Context, int)}
         *
         * @param base
         * @param themeResId
         */
        @SuppressWarnings("unused")
        public ImgLyContextThemeWrapper(Context base, @StyleRes int themeResId) {
            super(base, themeResId);
        }

        @Override
        public ImgLyIntent getImgLyIntent() {
            return ImgLyActivity.this.getImgLyIntent();
        }

        /**
         * getStateHandler
         *
         * @returns StateHandler
         */
        @SuppressWarnings("unused")
        public StateHandler getStateHandler() {
            return ImgLyActivity.this.getStateHandler();
        }

        /**
         * getConfig.
         *
         * @return {@link AssetConfig}
         */
        @SuppressWarnings("unused")
        public AssetConfig getConfig() {
            return ImgLyActivity.this.getConfig();
        }

        @Override
        public LayoutInflater getInflater() {
            // Returns the activity's default inflaters, not ones built on this wrapper's own
            // theme.
            return ImgLyActivity.this.defaultStyleInflater;
        }

        @Override
        public AsyncLayoutInflater getAsyncInflater() {
            return ImgLyActivity.this.defaultStyleAsyncInflater;
        }

        @Override
        public LayoutInflater createStyledInflater(int styleRes) {
            // Styling is delegated to the activity, so style 0 yields the activity's default.
            return ImgLyActivity.this.createStyledInflater(styleRes);
        }

        @Override
        public ImgLyContextThemeWrapper createStyledContext(@StyleRes int styleId) {
            return ImgLyActivity.this.createStyledContext(styleId);
        }
    }
}
